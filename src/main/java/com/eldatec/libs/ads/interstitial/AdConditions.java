/*
 * Gates ads as a whole, each provider, and each placement before a show.
 */
package com.eldatec.libs.ads.interstitial;

public interface AdConditions {
	public boolean isActive();
	public boolean acceptsProvider(AdProvider provider);
	public boolean acceptsPlacement(String placement);
}
