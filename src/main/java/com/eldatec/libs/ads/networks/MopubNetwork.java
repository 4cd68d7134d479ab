/*
 * Wraps one MoPub banner factory, given all three ad unit ids, in the second slot of an adapter
 * holder built once; the other slots are null, and createNetworkInternal returns the same holder
 * each call.
 */
package com.eldatec.libs.ads.networks;

import com.eldatec.libs.ads.AdNetwork;
import com.eldatec.libs.ads.banner.networks.MoPubBannerFactory;

public class MopubNetwork extends AdNetwork
{
	private NetworkInternal adapters;
	
	public MopubNetwork(String adUnitIdSmall, String adUnitIdMedium, String adUnitIdLarge)
	{
		MoPubBannerFactory bannerFactory = new MoPubBannerFactory(adUnitIdSmall, adUnitIdMedium, adUnitIdLarge, "Mopub");
		adapters = new NetworkInternal(null, bannerFactory, null);
	}
	
	@Override
	public String getName()
	{
		return "Mopub";
	}

	@Override
	protected NetworkInternal createNetworkInternal()
	{
		return adapters;
	}
}
