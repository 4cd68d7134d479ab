/*
 * Combines the app-supplied conditions for each ad kind with a live connectivity check and the
 * on/off flags of the current AdsConfig. It implements all three condition interfaces so that one
 * object can be given to every manager. Every check asks connectivity first and short-circuits, so
 * the app conditions are consulted only while a network is connected or connecting. The placement,
 * provider and report checks skip the config flags.
 */
package com.eldatec.libs.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.eldatec.libs.ads.banner.ReadinessChecker;
import com.eldatec.libs.ads.interstitial.AdConditions;
import com.eldatec.libs.ads.interstitial.AdProvider;
import com.eldatec.libs.ads.mediation.Conditions;
import com.eldatec.libs.ads.mediation.VideoAdProvider;

public class AdsConditions implements AdConditions, ReadinessChecker, Conditions {
    private Context context;
    private AdConditions interstitialConditions;
    private ReadinessChecker bannerConditions;
    private Conditions videoAdConditions;
    private AdsConfig config;

    /**
     * Only the interstitial and banner conditions are null-checked. Config stays null until
     * setConfig, and setConfig must run before isReady, isActive or isEnabled are called while
     * connected, because those methods dereference it.
     */
    public AdsConditions(Context context, AdConditions interstitialConditions, ReadinessChecker bannerConditions, Conditions videoAdConditions) {
        if (interstitialConditions == null || bannerConditions == null) {
            throw new IllegalStateException("Method parameters cannot be null");
        }

        this.interstitialConditions = interstitialConditions;
        this.bannerConditions = bannerConditions;
        this.videoAdConditions = videoAdConditions;
        this.context = context;
    }

    @Override
    public boolean isReady() {
        return isNetworkConnected() && config.isBannerEnabled()
                && bannerConditions.isReady();
    }

    @Override
    public boolean isActive() {
        return isNetworkConnected() && config.isInterstitialEnabled()
                && interstitialConditions.isActive();
    }

    @Override
    public boolean acceptsPlacement(String placement) {
        return isNetworkConnected() && interstitialConditions
                .acceptsPlacement(placement);
    }

    @Override
    public boolean acceptsProvider(AdProvider adProvider) {
        return isNetworkConnected() && interstitialConditions
                .acceptsProvider(adProvider);
    }

    @Override
    public boolean isEnabled() {
        return isNetworkConnected() && config.isVideoAdEnabled()
                && videoAdConditions.isEnabled();
    }

    @Override
    public boolean shouldReport(String placement) {
        return isNetworkConnected() && videoAdConditions.shouldReport(placement);
    }

    @Override
    public boolean acceptsProvider(VideoAdProvider provider) {
        return isNetworkConnected() && videoAdConditions.acceptsProvider(provider);
    }

    /**
     * A null argument is ignored and the previous config is kept.
     */
    public void setConfig(AdsConfig config) {
        if (config != null) {
            this.config = config;
        }
    }

    /**
     * Looks the service up on every call. No active network yields false, and a connection that is
     * still being set up counts as connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();

        return info != null && info.isConnectedOrConnecting();
    }
}
