/*
 * Adapts a StartApp banner to the Banner type. The constructor initialises the StartApp SDK with
 * the developer and app ids, then creates the banner with this class's listener without attaching
 * it. The first received ad adds the banner centred at the bottom of this one. load() shows the
 * banner and then reports the request, and release() hides it. pause() and applySize do nothing,
 * so the banner's size follows its own wrap-content measurement.
 */
package com.eldatec.libs.ads.banner.networks;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.BannerListener;
import com.eldatec.libs.ads.banner.Banner;
import com.eldatec.libs.ads.banner.BannerEventListener;

public class StartAppBanner extends Banner {

    com.startapp.android.publish.banner.Banner banner;
    private BannerEventListener bannerListener;
    // The banner is only attached once the first ad has been received
    private boolean pendingAttach = true;

    private BannerListener adListener = new BannerListener() {

        @Override
        public void onReceiveAd(View view) {
            // The flag ensures the banner is added as a child only once, even when later ads are
            // received.
            if (pendingAttach) {
                // Wrap-content and bottom-centre placement, unlike the other adapters, which fill
                // the whole container.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                StartAppBanner.this.addView(banner, params);
                banner.setVisibility(View.VISIBLE);
                pendingAttach = false;
            }
            if (bannerListener != null)
                bannerListener.onBannerLoaded(StartAppBanner.this);
        }

        @Override
        public void onFailedToReceiveAd(View view) {
            if (bannerListener != null)
                bannerListener.onBannerFailed(StartAppBanner.this);
        }

        @Override
        public void onClick(View view) {
            if (bannerListener != null)
                bannerListener.onBannerClicked(StartAppBanner.this);
        }
    };


    public StartAppBanner(Activity activity, String developerId, String appId,
            BannerEventListener bannerListener, String mapping){
        super(activity, mapping);
        this.bannerListener = bannerListener;
        // The SDK is initialised on every construction, before the banner that depends on it is
        // created.
        StartAppSDK.init(activity, developerId, appId, false);
        this.banner = new com.startapp.android.publish.banner.Banner(activity, adListener);
    }

    @Override
    protected void load() {
        this.banner.showBanner();
        // The request event is sent after showBanner() returns, the reverse of the order used in
        // the other adapters.
        bannerListener.onBannerRequested(StartAppBanner.this);
    }

    @Override
    protected void pause() {}

    @Override
    protected void release() {
        this.banner.hideBanner();
    }

    @Override
    protected void applySize(BannerSize size) {
    }


}
