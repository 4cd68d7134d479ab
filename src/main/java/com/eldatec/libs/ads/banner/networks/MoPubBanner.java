/*
 * Adapts a MoPubView to the Banner type. Instead of resizing the view, it keeps one ad unit id per
 * BannerSize, and applySize chooses which id the next load() uses, with small as the default.
 * load() reports the request, enables auto-refresh, sets the chosen id and loads. pause() turns
 * auto-refresh off again and release() destroys the view. Loaded, failed and clicked callbacks are
 * forwarded, while expand and collapse are ignored.
 */
package com.eldatec.libs.ads.banner.networks;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.eldatec.libs.ads.banner.Banner;
import com.eldatec.libs.ads.banner.BannerEventListener;

public class MoPubBanner extends Banner {
    private MoPubView adView;
    private BannerEventListener bannerListener;
    private MoPubView.BannerAdListener adListener = new MoPubView.BannerAdListener() {
        @Override
        public void onBannerLoaded(MoPubView moPubView) {
            if (bannerListener != null)
                bannerListener.onBannerLoaded(MoPubBanner.this);
        }

        @Override
        public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
            if (bannerListener != null)
                bannerListener.onBannerFailed(MoPubBanner.this);
        }

        @Override
        public void onBannerClicked(MoPubView moPubView) {
            if (bannerListener != null)
                bannerListener.onBannerClicked(MoPubBanner.this);
        }

        @Override
        public void onBannerExpanded(MoPubView moPubView) {}

        @Override
        public void onBannerCollapsed(MoPubView moPubView) {}
    };

    /**
     * adUnitId holds the id currently selected by applySize, and the constructor starts it at the
     * small id.
     */
    private String smallAdUnitId = "", mediumAdUnitId = "", largeAdUnitId = "", adUnitId = "";

    public MoPubBanner(Activity activity, String smallAdUnitId, String mediumAdUnitId, String largeAdUnitId, BannerEventListener bannerListener, String mapping){
        super(activity, mapping);
        this.smallAdUnitId = smallAdUnitId;
        this.mediumAdUnitId = mediumAdUnitId;
        this.largeAdUnitId = largeAdUnitId;
        this.adUnitId = this.smallAdUnitId;
        adView = new MoPubView(activity);
        adView.setBannerAdListener(adListener);
        this.bannerListener = bannerListener;
        this.addView(adView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void load() {
        bannerListener.onBannerRequested(MoPubBanner.this);
        // Auto-refresh is switched back on at every load because pause() turns it off.
        adView.setAutorefreshEnabled(true);
        adView.setAdUnitId(adUnitId);
        adView.loadAd();
    }

    @Override
    public void pause() {
        adView.setAutorefreshEnabled(false);
    }

    @Override
    public void release() {
        adView.destroy();
    }

    /**
     * The selection is read only in load(); for example, calling applySize(LARGE) after an ad is
     * showing changes nothing until the next load() sets the large id on the view.
     */
    @Override
    public void applySize(BannerSize size) {
        switch(size) {
            case SMALL:
                this.adUnitId = this.smallAdUnitId;
                break;
            case MEDIUM:
                this.adUnitId = this.mediumAdUnitId;
                break;
            case LARGE:
                this.adUnitId = this.largeAdUnitId;
                break;
        }
    }


}
