/*
 * Wraps one AdMob banner factory, built from the ad unit id, in the second slot of an adapter
 * holder made once; createNetworkInternal returns that instance on every call.
 */
package com.eldatec.libs.ads.networks;

import com.eldatec.libs.ads.AdNetwork;
import com.eldatec.libs.ads.banner.networks.AdMobBannerFactory;

public class AdMobNetwork extends AdNetwork
{
	private NetworkInternal adapters;
	
	AdMobNetwork(String adUnitId)
	{
		AdMobBannerFactory bannerFactory = new AdMobBannerFactory(adUnitId, "AdMob");
		adapters = new NetworkInternal(null, bannerFactory, null);
	}
	
	@Override
	public String getName()
	{
		return "AdMob";
	}

	@Override
	protected NetworkInternal createNetworkInternal()
	{
		return adapters;
	}
}
