package com.eldatec.libs.ads.banner;

/**
 * BannerManager forwards all four events to its caller's listener. onBannerLoaded can also switch
 * to another factory.
 */
public interface BannerListener2
{
	void onBannerLoaded(Banner banner);
	void onBannerClicked(Banner banner);
	void onBannerExpanded(Banner banner);
	void onBannerCollapsed(Banner banner);
}
