/*
 * Holds an AdMob ad unit id and a banner id so that each createBanner call builds a new
 * AdMobBanner for the given activity and listener.
 */
package com.eldatec.libs.ads.banner.networks;

import android.app.Activity;

import com.eldatec.libs.ads.banner.Banner;
import com.eldatec.libs.ads.banner.BannerFactory;
import com.eldatec.libs.ads.banner.BannerEventListener;

public class AdMobBannerFactory implements BannerFactory {
    private String adUnitId, bannerId;

    public AdMobBannerFactory(String adUnitId, String bannerId){
        this.adUnitId = adUnitId;
        this.bannerId = bannerId;
    }

    @Override
    public Banner createBanner(Activity activity, BannerEventListener bannerListener) {
        // The banner id becomes the mapping handed to the Banner base class.
        return new AdMobBanner(activity, this.adUnitId, bannerListener, this.bannerId);
    }
}
