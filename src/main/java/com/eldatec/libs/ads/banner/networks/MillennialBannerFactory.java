/*
 * Stores a Millennial apid and a banner id, and creates a new MillennialBanner from them for each
 * createBanner call.
 */
package com.eldatec.libs.ads.banner.networks;

import android.app.Activity;

import com.eldatec.libs.ads.banner.Banner;
import com.eldatec.libs.ads.banner.BannerFactory;
import com.eldatec.libs.ads.banner.BannerEventListener;

public class MillennialBannerFactory implements BannerFactory {
    private String apid;
    private String bannerId;

    public MillennialBannerFactory(String apid, String bannerId){
        this.apid = apid;
        this.bannerId = bannerId;
    }

    @Override
    public Banner createBanner(Activity activity, BannerEventListener bannerListener) {
        // The banner id serves as the mapping for the Banner base class.
        return new MillennialBanner(activity, this.apid, bannerListener, this.bannerId);
    }

}
