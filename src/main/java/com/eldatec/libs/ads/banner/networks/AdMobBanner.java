/*
 * Wraps an AdMob AdView as a Banner and turns its callbacks into BannerEventListener events. The
 * constructor builds and configures the AdView but does not attach it. The first successful load
 * adds the view so it fills this banner, and later loads only forward the event. load() reports
 * the request to the listener before sending a fresh AdRequest, and applySize picks an AdSize for
 * each of the three BannerSize values.
 */
package com.eldatec.libs.ads.banner.networks;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.eldatec.libs.ads.banner.Banner;
import com.eldatec.libs.ads.banner.BannerEventListener;

/**
 * Adaptor to AdMob ads
 */
public class AdMobBanner extends Banner {
    /**
     * Created once in the constructor and reused for every load, so its listener, unit id and size
     * persist across requests.
     */
    private AdView adView;
    private BannerEventListener bannerListener;
    // The ad view is only attached once the first ad has loaded
    private boolean pendingAttach = true;

    /**
     * Bridges AdMob callbacks to the shared listener; each forward is skipped when the listener is
     * null.
     */
    private AdListener adListener = new AdListener() {

        @Override
        public void onAdLoaded() {
            // The flag makes the attach happen once; adding the same child a second time would
            // throw IllegalStateException because the view already has a parent.
            if (pendingAttach) {
                AdMobBanner.this.addView(adView, new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
                adView.setVisibility(View.VISIBLE);
                pendingAttach = false;
            }
            if (bannerListener != null)
                bannerListener.onBannerLoaded(AdMobBanner.this);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            if (bannerListener != null)
                bannerListener.onBannerFailed(AdMobBanner.this);
        }

        // Leaving the application after a tap is the event reported as a click.
        @Override
        public void onAdLeftApplication() {
            if (bannerListener != null)
                bannerListener.onBannerClicked(AdMobBanner.this);
        }
    };

    public AdMobBanner(Activity activity, String adUnitId, BannerEventListener bannerListener, String mapping){
        super(activity, mapping);
        // The view is backed by the application context rather than the activity passed in.
        this.adView = new AdView(activity.getApplicationContext());
        this.adView.setAdUnitId(adUnitId);
        this.adView.setBackgroundColor(Color.TRANSPARENT);
        this.adView.setAdListener(this.adListener);
        this.bannerListener = bannerListener;
    }

    @Override
    protected void load() {
        bannerListener.onBannerRequested(AdMobBanner.this);
        this.adView.c();
        // A new request with default settings is built on every load.
        AdRequest adRequest = new AdRequest.Builder().build();
        this.adView.loadAd(adRequest);
    }

    @Override
    protected void pause() {
        this.adView.b();
    }

    @Override
    protected void release() {
        this.adView.a();
    }

    @Override
    public void applySize(BannerSize size) {
        // A BannerSize that matches none of these cases leaves the AdView's size unchanged.
        switch(size) {
            case SMALL:
                this.adView.setAdSize(AdSize.a);
                break;
            case MEDIUM:
                this.adView.setAdSize(AdSize.b);
                break;
            case LARGE:
                this.adView.setAdSize(AdSize.d);
                break;
        }
    }


}
