package com.eldatec.libs.ads.banner;

import android.app.Activity;

public interface BannerFactory
{
	/**
	 * Constructs a new banner object.
	 * @return The new banner object.
	 */
	Banner createBanner(Activity activity, BannerEventListener bannerListener);
}
