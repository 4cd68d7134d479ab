/*
 * Adapts a StartApp interstitial to AdProvider through one StartAppAd built in the constructor.
 * attach only records the activity; show displays through displayListener and at once starts
 * loading the next ad. The two inner listeners forward failure, hide, show and click events to the
 * manager's listener without the requested placement.
 */
package com.eldatec.libs.ads.mediation.networks;

import android.app.Activity;
import android.content.Context;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.eldatec.libs.ads.interstitial.AdProvider;
import com.eldatec.libs.ads.interstitial.AdProviderListener;

public class StartAppProvider implements AdProvider {
	/**
	 * One ad object serves every placement, so isReady gives the same answer for any placement.
	 */
	private StartAppAd ad; 
	private AdProviderListener listener;
	private String name;
	private Activity activity;
	
	/**
	 * listener is used without a null check, so setListener must run before any load;
	 * InterstitialManager's constructor does this for each provider it accepts.
	 */
	private AdEventListener eventListener = new AdEventListener() {
		
		@Override
		public void onReceiveAd(final Ad ad) {
		}
		
		@Override
		public void onFailedToReceiveAd(final Ad ad) {
			listener.onFailed(StartAppProvider.this, "");
		}
	};
	
	private AdDisplayListener displayListener = new AdDisplayListener() {
		
		@Override
		public void adHidden(final Ad ad) {
			listener.onHidden(StartAppProvider.this, "");
		}
		
		@Override
		public void adDisplayed(final Ad ad) {
			listener.onShown(StartAppProvider.this, "");
		}
		
		@Override
		public void adClicked(final Ad ad) {
			listener.onClicked(StartAppProvider.this, "");
		}
	};
	/**
	 * Constructor for starappprovider
	 * @param devID unused
	 * @param appID unused
	 * @param context context used to make startappad
	 * @param name provider name
	 */
	public StartAppProvider(final String devID, final String appID, final Context context, final String name) {
		super();
		this.name = name;
		this.ad = new StartAppAd(context);
	}

	@Override
	public void attach(final Activity activity) {
		if (activity == null)
			throw new IllegalArgumentException("Activity cannot be null!");
		else {
			this.activity = activity;
		}
	}

	@Override
	public void show(final String placement) {
		// Without an attached, running activity, neither the show nor the follow-up load happens.
		if (activity != null && !activity.isFinishing()) {
			ad.showAd(displayListener);
			// This reload goes straight to the ad object, so unlike load it reports no
			// onLoadRequested.
			ad.loadAd(eventListener);
		}
	}

	@Override
	public void load(final String placement) {
		ad.loadAd(eventListener);
		// onLoadRequested fires here, since onReceiveAd reports nothing. Called
		// through InterstitialManager.loadCurrent, this gives two onLoadRequested calls per load.
		listener.onLoadRequested(StartAppProvider.this, placement);
	}
	
	@Override
	public boolean isReady(final String placement) {
		return (ad.isReady());
	}

	@Override
	public void setListener(final AdProviderListener listener) {
		this.listener = listener;
	}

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
