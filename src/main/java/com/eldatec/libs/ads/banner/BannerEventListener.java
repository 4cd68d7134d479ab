package com.eldatec.libs.ads.banner;

/**
 * BannerManager forwards all four events to its caller's listener. onBannerFailed can also switch
 * to another factory.
 */
public interface BannerEventListener
{
	void onBannerFailed(Banner banner);
	void onBannerLoaded(Banner banner);
	void onBannerClicked(Banner banner);
	void onBannerRequested(Banner banner);
}
