/*
 * Yes-or-no check that BannerManager makes before creating or showing a banner.
 */
package com.eldatec.libs.ads.banner;

public interface ReadinessChecker
{
	boolean isReady();
}
