/*
 * Keeps an MdotM publisher id and a banner id, and builds a new MdotMBanner from them for each
 * activity and listener passed to createBanner.
 */
package com.eldatec.libs.ads.banner.networks;

import android.app.Activity;

import com.eldatec.libs.ads.banner.Banner;
import com.eldatec.libs.ads.banner.BannerFactory;
import com.eldatec.libs.ads.banner.BannerEventListener;

public class MdotMBannerFactory implements BannerFactory {
    private String publisherId;
    private String bannerId;

    public MdotMBannerFactory(String publisherId, String bannerId) {
        this.publisherId = publisherId;
        this.bannerId = bannerId;
    }

    @Override
    public Banner createBanner(Activity activity, BannerEventListener bannerListener) {
        // The banner id is forwarded as the base-class mapping.
        return new MdotMBanner(activity, this.publisherId, bannerListener, this.bannerId);
    }

}
