/*
 * Adapts an external ad library to AdProvider: attach hands it the app id, the activity and the
 * inner callback object, and show, load and isReady pass the placement straight to static calls
 * into that library. The callback object is the only route from the library back to the manager's
 * listener.
 */
package com.eldatec.libs.ads.mediation.networks;

import android.app.Activity;

import com.eldatec.libs.ads.interstitial.AdProvider;
import com.eldatec.libs.ads.interstitial.AdProviderListener;

/**
 * Only three SDK callbacks are forwarded, to onShown, onHidden and onClicked; this class never
 * reports onLoadRequested or onFailed.
 */
public class HeyzapProvider implements AdProvider {
	private AdProviderListener listener;
	private String appId;
	private String name;
	private Activity activity;
	
	/**
	 * Each forwarding method checks listener for null, so events arriving before setListener are
	 * dropped instead of throwing.
	 */
	private final com.heyzap.sdk.ads.a_2.b adListener = new com.heyzap.sdk.ads.a_2.b() {

		@Override
		public void b() {
		}

		@Override
		public void a(final String placement) {
			if (listener != null) {
				listener.onShown(HeyzapProvider.this, placement);
			}
		}

		@Override
		public void a() {
		}

		@Override
		public void b(final String placement) {
			if (listener != null) {
				listener.onHidden(HeyzapProvider.this, placement);
			}
		}

		@Override
		public void c(final String placement) {
			
		}

		@Override
		public void d(final String placement) {
			
		}

		@Override
		public void e(final String placement) {
			if (listener != null) {
				listener.onClicked(HeyzapProvider.this, placement);
			}
		}

		@Override
		public void f(final String placement) {
			
		}
		
	};
	
	/**
	 * Only stores values; nothing reaches the library until attach.
	 */
	public HeyzapProvider(final String appId, final String name) {
		super();
		this.appId = appId;
		this.name = name;
	}

	@Override
	public void attach(final Activity activity) {
		if (activity == null)
			throw new IllegalArgumentException("Activity cannot be null!");
		else {
			// Starts the SDK with the constructor's app id; show, load and isReady use the placement
			// passed to them.
			com.heyzap.sdk.ads.a_2.a(appId, activity, 1, adListener);
			com.heyzap.sdk.ads.c.a(adListener);
			// Stored after the library calls, so if they throw, show keeps skipping its call.
			this.activity = activity;
		}
	}

	@Override
	public void show(final String placement) {
		// Skips the call when attach has not run or the activity is finishing.
		if (activity != null && !activity.isFinishing())
			com.heyzap.sdk.ads.c.a(activity, placement);
	}

	@Override
	public void load(final String placement) {
		com.heyzap.sdk.ads.c.a(placement);
	}

	@Override
	public boolean isReady(final String placement) {
		return com.heyzap.sdk.ads.c.b(placement);
	}

	@Override
	public void setListener(final AdProviderListener listener) {
		this.listener = listener;
	}

	/**
	 * The manager's lifecycle calls are accepted here but have no effect.
	 */
	@Override
	public void resume() {
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void destroy() {
		
	}

	@Override
	public boolean isEnabled() {
		// Always true, so this provider never makes InterstitialManager.isEnabled return false.
		return true;
	}

	@Override
	public String getName() {
		return name;
	}

}
