/*
 * Ties the application's sound manager to a screen's life cycle: each resume loads and resumes it,
 * unless the subclass called disableAutoResume, and leaving the app releases it. The volume keys
 * act on the music stream while the screen is shown.
 */
package com.dorrevo.racingpenguin.activities;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

public abstract class BaseScreenActivity extends BaseActivity {

	private boolean autoResumeEnabled = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Call it in onCreate, before the first resume, as the interstitial screen does; nothing sets
	 * the flag back.
	 */
	protected void disableAutoResume() {
		this.autoResumeEnabled = false;
	}

	// ==================================================================================
	// Life cycle manipulation
	// ==================================================================================

	@Override
	protected View getRootView() {
		return null;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		RacingPenguinApplication application = (RacingPenguinApplication) getApplication();
		if (autoResumeEnabled) {
			application.getSoundManager().load();
			application.getSoundManager().resume();
		}
	}

	@Override
	protected void onLeavingApp() {
		super.onLeavingApp();
		unloadResources();
	}

	protected void unloadResources() {
		((RacingPenguinApplication) getApplication()).getSoundManager().release();
	}
}
