package com.eldatec.libs.ads.mediation.networks;

import android.app.Activity;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;
import com.eldatec.libs.ads.interstitial.AdProvider;
import com.eldatec.libs.ads.interstitial.AdProviderListener;

/**
 * Adapter to AppLovin interstitials. The SDK preloads its interstitial itself once initialised, so
 * events carry the placement stored by the latest show().
 */
public class AppLovinAdapter implements AdProvider {
	private AdProviderListener listener;
	private String name;
	private Activity activity;
	private String placement = "";

	private final AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {

		@Override
		public void adDisplayed(final AppLovinAd ad) {
			listener.onShown(AppLovinAdapter.this, placement);
		}

		@Override
		public void adHidden(final AppLovinAd ad) {
			listener.onHidden(AppLovinAdapter.this, placement);
		}
	};

	private final AppLovinAdClickListener clickListener = new AppLovinAdClickListener() {

		@Override
		public void adClicked(final AppLovinAd ad) {
			listener.onClicked(AppLovinAdapter.this, placement);
		}
	};

	public AppLovinAdapter(final String name) {
		super();
		this.name = name;
	}

	@Override
	public void attach(final Activity activity) {
		if (activity == null)
			throw new IllegalArgumentException("Activity cannot be null!");
		else {
			AppLovinSdk.initializeSdk(activity);
			this.activity = activity;
		}
	}

	@Override
	public void show(final String placement) {
		// Nothing is shown before attach or once the activity is finishing.
		if (activity != null && !activity.isFinishing()) {
			this.placement = placement;
			AppLovinInterstitialAdDialog dialog =
					AppLovinInterstitialAd.create(AppLovinSdk.getInstance(activity), activity);
			dialog.setAdDisplayListener(displayListener);
			dialog.setAdClickListener(clickListener);
			dialog.show();
		}
	}

	@Override
	public void load(final String placement) {
		// The SDK loads the next interstitial by itself after each one shown; there is nothing to
		// request.
	}

	@Override
	public boolean isReady(final String placement) {
		// The placement is ignored; readiness covers the SDK's single preloaded ad.
		return AppLovinInterstitialAd.isAdReadyToDisplay(activity);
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
		return true;
	}

	@Override
	public String getName() {
		return name;
	}

}
