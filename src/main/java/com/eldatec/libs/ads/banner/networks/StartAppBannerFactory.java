/*
 * Stores a StartApp developer id, an app id and a banner id, and builds a new StartAppBanner from
 * them for each activity and listener passed to createBanner.
 */
package com.eldatec.libs.ads.banner.networks;

import android.app.Activity;

import com.eldatec.libs.ads.banner.Banner;
import com.eldatec.libs.ads.banner.BannerFactory;
import com.eldatec.libs.ads.banner.BannerEventListener;

public class StartAppBannerFactory implements BannerFactory {
    private String developerId;
    private String appId;
    private String bannerId;

    public StartAppBannerFactory(String developerId, String appId, String bannerId) {
        this.developerId = developerId;
        this.appId = appId;
        this.bannerId = bannerId;
    }

    @Override
    public Banner createBanner(Activity activity, BannerEventListener bannerListener) {
        // The banner id becomes the Banner base-class mapping.
        return new StartAppBanner(activity, this.developerId, this.appId, bannerListener, this.bannerId);
    }
}
