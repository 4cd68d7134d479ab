/*
 * Adapts an MdotM ad view to the Banner type, attaching it to fill this banner as soon as it is
 * constructed. Each load() notifies the listener, then builds a request from the stored publisher
 * id and size code and passes it, together with the callback object, to the view. applySize only
 * changes the stored size code, so a new size takes effect on the next load(). Three of the
 * callback methods forward loaded, failed and clicked events, and the other two are ignored.
 */
package com.eldatec.libs.ads.banner.networks;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.mdotm.android.view.MdotMAdView;
import com.eldatec.libs.ads.banner.Banner;
import com.eldatec.libs.ads.banner.BannerEventListener;

public class MdotMBanner extends Banner {
    private MdotMAdView adView;
    private String publisherId = "";
    /**
     * Default size code, used in requests until applySize replaces it.
     */
    private String sizeCode = com.mdotm.android.d.b.a;
    private BannerEventListener bannerListener = null;

    /**
     * Callback object passed along with every request in load(); the empty overrides ignore those
     * events.
     */
    private com.mdotm.android.c.c adListener = new com.mdotm.android.c.c() {

        @Override
        public void e() {
            if (bannerListener != null)
                bannerListener.onBannerLoaded(MdotMBanner.this);
        }

        @Override
        public void i() {}

        @Override
        public void f() {
            if (bannerListener != null)
                bannerListener.onBannerFailed(MdotMBanner.this);
        }

        @Override
        public void h() {}

        @Override
        public void g() {
            if (bannerListener != null)
                bannerListener.onBannerClicked(MdotMBanner.this);
        }
    };

    public MdotMBanner(Activity activity, String publisherId, BannerEventListener bannerListener, String mapping){
        super(activity, mapping);
        this.publisherId = publisherId;
        this.bannerListener = bannerListener;
        this.adView = new MdotMAdView(activity);
        this.addView(adView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void load(){
        bannerListener.onBannerRequested(MdotMBanner.this);
        // A new request object on each load, so it always carries the current publisher id and
        // size code.
        com.mdotm.android.model.a_2 adRequest = new com.mdotm.android.model.a_2();
        adRequest.a(this.publisherId);
        adRequest.b(this.sizeCode);
        this.adView.a(this.adListener, adRequest);
    }

    /**
     * No pause handling for this network; the view keeps whatever state it had.
     */
    @Override
    protected void pause() {
    }

    @Override
    protected void release() {
        this.adView.j();
    }

    @Override
    public void applySize(BannerSize size) {
        switch(size) {
            case SMALL:
                this.sizeCode = com.mdotm.android.d.b.b;
                break;
            case MEDIUM:
                this.sizeCode = com.mdotm.android.d.b.f;
                break;
            case LARGE:
                this.sizeCode = com.mdotm.android.d.b.g;
                break;
        }
    }

}
