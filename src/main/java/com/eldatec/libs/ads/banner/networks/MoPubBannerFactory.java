/*
 * Keeps three MoPub ad unit ids, one each for the small, medium and large sizes, plus a banner id.
 * createBanner hands all of them to a new MoPubBanner for each activity and listener.
 */
package com.eldatec.libs.ads.banner.networks;

import android.app.Activity;

import com.eldatec.libs.ads.banner.Banner;
import com.eldatec.libs.ads.banner.BannerFactory;
import com.eldatec.libs.ads.banner.BannerEventListener;

public class MoPubBannerFactory implements BannerFactory {
    private String smallAdUnitId, mediumAdUnitId, largeAdUnitId, bannerId;

    public MoPubBannerFactory(String smallAdUnitId, String mediumAdUnitId, String largeAdUnitId, String bannerId){
        this.smallAdUnitId = smallAdUnitId;
        this.mediumAdUnitId = mediumAdUnitId;
        this.largeAdUnitId = largeAdUnitId;
        this.bannerId = bannerId;
    }

    @Override
    public Banner createBanner(Activity activity, BannerEventListener bannerListener) {
        // The banner id is passed as the base-class mapping.
        return new MoPubBanner(activity, smallAdUnitId, mediumAdUnitId, largeAdUnitId,
                bannerListener, this.bannerId);
    }
}
