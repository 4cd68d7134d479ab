/*
 * Adapts a Millennial Media MMAdView to the Banner type, mapping its request callbacks to loaded,
 * failed and clicked events. The constructor configures the view with the apid and attaches it
 * filling this banner. load() reports the request, attaches a fresh MMRequest carrying an empty
 * meta-value map and asks the view for an ad. applySize resizes the view in place, converting dp
 * sizes to pixels and pinning it top-centre, while pause() and release() do nothing.
 */
package com.eldatec.libs.ads.banner.networks;

import android.app.Activity;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;
import com.eldatec.libs.ads.banner.Banner;
import com.eldatec.libs.ads.banner.BannerEventListener;

import java.util.HashMap;

public class MillennialBanner extends Banner {
    private MMAdView adView;
    private BannerEventListener bannerListener;
    /**
     * Only tap, completion and failure reach the listener; the overlay and caching callbacks are
     * ignored.
     */
    private RequestListener requestListener = new RequestListener() {
        @Override
        public void MMAdOverlayClosed(MMAd mmAd) {}

        @Override
        public void MMAdOverlayLaunched(MMAd mmAd) {}

        @Override
        public void MMAdRequestIsCaching(MMAd mmAd) {}

        @Override
        public void onSingleTap(MMAd mmAd) {
            if (bannerListener != null)
                bannerListener.onBannerClicked(MillennialBanner.this);
        }

        @Override
        public void requestCompleted(MMAd mmAd) {
            if (bannerListener != null)
                bannerListener.onBannerLoaded(MillennialBanner.this);
        }

        @Override
        public void requestFailed(MMAd mmAd, MMException e) {
            if (bannerListener != null)
                bannerListener.onBannerFailed(MillennialBanner.this);
        }
    };

    public MillennialBanner(Activity activity, String apid, BannerEventListener bannerListener, String mapping){
        super(activity, mapping);
        adView = new MMAdView(activity.getApplicationContext());
        adView.setApid(apid);
        // The view takes the SDK's default ad id as its Android view id.
        adView.setId(MMSDK.getDefaultAdId());
        adView.setListener(requestListener);
        this.bannerListener = bannerListener;
        this.addView(adView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void load() {
        bannerListener.onBannerRequested(MillennialBanner.this);
        // An empty map, so the request carries no meta values.
        HashMap<String, String> metaValues = new HashMap<String, String>();
        MMRequest request = new MMRequest();
        request.setMetaValues(metaValues);
        adView.setMMRequest(request);
        adView.getAd();
    }

    @Override
    public void pause() {}

    @Override
    public void release() {}


    @Override
    public void applySize(BannerSize size) {
        // The cast holds because the constructor attached the view with
        // RelativeLayout.LayoutParams; the same object is edited and then reapplied below.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView.getLayoutParams();
        // Converts dp to pixels for the current screen; for example, 320 dp at density 2.0 gives
        // 640 px, and the int cast drops any fractional pixel.
        params.width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                size.getWidth(),
                getResources().getDisplayMetrics());
        params.height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                size.getHeight(),
                getResources().getDisplayMetrics());
        // The view's own setters get the unconverted size values, not the pixel ones computed
        // above.
        adView.setHeight(size.getHeight());
        adView.setWidth(size.getWidth());
        // These rules are added to the params that were created as MATCH_PARENT, so the fixed size
        // now replaces the fill behaviour.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Reapplying the params makes the view request a new layout with the changed size and
        // rules.
        adView.setLayoutParams(params);
    }

}
