/*
 * Wraps one MdotM banner factory, built from the publisher id, in the second slot of an adapter
 * holder made once at construction; createNetworkInternal returns that instance every time.
 */
package com.eldatec.libs.ads.networks;

import com.eldatec.libs.ads.AdNetwork;
import com.eldatec.libs.ads.banner.networks.MdotMBannerFactory;

public class MdotMNetwork extends AdNetwork
{
	private NetworkInternal adapters;
	
	public MdotMNetwork(String publisherId)
	{
		MdotMBannerFactory bannerFactory = new MdotMBannerFactory(publisherId, "MdotM");
		adapters = new NetworkInternal(null, bannerFactory, null);
	}
	
	@Override
	public String getName()
	{
		return "MdotM";
	}

	@Override
	protected NetworkInternal createNetworkInternal()
	{
		return adapters;
	}
}
