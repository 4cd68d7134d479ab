/*
 * Ties a Facebook SDK UiLifecycleHelper to the activity lifecycle: each Android callback first
 * runs the base class, then forwards to the helper. All forwards share one guard: an Exception is
 * printed only in debug builds, reported to the analytics tracker with the callback name, and then
 * swallowed, while an Error is reported the same way and rethrown.
 */
package com.dorrevo.racingpenguin.activities;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.UiLifecycleHelper;
import com.dorrevo.racingpenguin.MainConfig;
import com.dorrevo.topfacebook.manager.TopFacebookManager;

public abstract class FacebookActivity extends BaseScreenActivity {
	/**
	 * Created in onCreate; if that creation fails the field stays null, and each later forward
	 * then throws a NullPointerException that the Exception branch reports and swallows.
	 */
	private UiLifecycleHelper facebookHelper;

	// ==============================================================================================
	// LIFE CYCLE
	// ==============================================================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The status callback from the TopFacebookManager singleton is passed to the helper so it
		// can report session changes.
		try {
			facebookHelper = new UiLifecycleHelper(this, TopFacebookManager
					.getInstance().getStatusCallback());
		} catch (Exception e) {
			// Stack traces are printed only in debug builds; the analytics report below is sent in
			// every build.
			if (MainConfig.isDebugBuild()) {
				e.printStackTrace();
			}

			((RacingPenguinApplication) getApplication()).getAnalyticsTracker().trackError(
					getClass().getName(), "onCreate", e);
		} catch (Error err) {
			if (MainConfig.isDebugBuild()) {
				err.printStackTrace();
			}

			((RacingPenguinApplication) getApplication()).getAnalyticsTracker().trackError(
					getClass().getName(), "onCreate", err);
			// Errors are not swallowed: after reporting they reach the caller as before.
			throw err;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// The base onDestroy runs first, so a helper failure cannot stop the activity's own
			// teardown.
			facebookHelper.onDestroy();
		} catch (Exception e) {
			if (MainConfig.isDebugBuild()) {
				e.printStackTrace();
			}

			((RacingPenguinApplication) getApplication()).getAnalyticsTracker().trackError(
					getClass().getName(), "onDestroy", e);
		} catch (Error err) {
			if (MainConfig.isDebugBuild()) {
				err.printStackTrace();
			}

			((RacingPenguinApplication) getApplication()).getAnalyticsTracker().trackError(
					getClass().getName(), "onDestroy", err);
			throw err;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		try {
			// Same guard as onCreate, with "onPause" as the reported method name.
			facebookHelper.onPause();
		} catch (Exception e) {
			if (MainConfig.isDebugBuild()) {
				e.printStackTrace();
			}

			((RacingPenguinApplication) getApplication()).getAnalyticsTracker().trackError(
					getClass().getName(), "onPause", e);
		} catch (Error err) {
			if (MainConfig.isDebugBuild()) {
				err.printStackTrace();
			}

			((RacingPenguinApplication) getApplication()).getAnalyticsTracker().trackError(
					getClass().getName(), "onPause", err);
			throw err;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Forwarded after super.onResume with the same reporting.
			facebookHelper.onResume();
		} catch (Exception e) {
			if (MainConfig.isDebugBuild()) {
				e.printStackTrace();
			}

			((RacingPenguinApplication) getApplication()).getAnalyticsTracker().trackError(
					getClass().getName(), "onResume", e);
		} catch (Error err) {
			if (MainConfig.isDebugBuild()) {
				err.printStackTrace();
			}

			((RacingPenguinApplication) getApplication()).getAnalyticsTracker().trackError(
					getClass().getName(), "onResume", err);
			throw err;
		}
	}

	// ==============================================================================================
	// ACTIVITY RESULT
	// ==============================================================================================

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Lets the helper finish Facebook flows that came back as activity results; failures
			// are reported under "onActivityResult".
			facebookHelper.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			if (MainConfig.isDebugBuild()) {
				e.printStackTrace();
			}

			((RacingPenguinApplication) getApplication()).getAnalyticsTracker().trackError(
					getClass().getName(), "onActivityResult", e);
		} catch (Error err) {
			if (MainConfig.isDebugBuild()) {
				err.printStackTrace();
			}

			((RacingPenguinApplication) getApplication()).getAnalyticsTracker().trackError(
					getClass().getName(), "onActivityResult", err);
			throw err;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			// The helper adds its own state to the same bundle after the base class has saved into
			// it.
			facebookHelper.onSaveInstanceState(outState);
		} catch (Exception e) {
			if (MainConfig.isDebugBuild()) {
				e.printStackTrace();
			}

			((RacingPenguinApplication) getApplication()).getAnalyticsTracker().trackError(
					getClass().getName(), "onSaveInstanceState", e);
		} catch (Error err) {
			if (MainConfig.isDebugBuild()) {
				err.printStackTrace();
			}

			((RacingPenguinApplication) getApplication()).getAnalyticsTracker().trackError(
					getClass().getName(), "onSaveInstanceState", err);
			throw err;
		}
	}

}
