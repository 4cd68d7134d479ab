/*
 * Wraps one Millennial banner factory, built from the given id, in the second slot of an adapter
 * holder made at construction; createNetworkInternal returns that same instance every time.
 */
package com.eldatec.libs.ads.networks;

import com.eldatec.libs.ads.AdNetwork;
import com.eldatec.libs.ads.banner.networks.MillennialBannerFactory;

public class MillenialNetwork extends AdNetwork
{
	private NetworkInternal adapters;
	
	public MillenialNetwork(String apid)
	{
		MillennialBannerFactory bannerFactory = new MillennialBannerFactory(apid, "Millenial");
		adapters = new NetworkInternal(null, bannerFactory, null);
	}
	
	@Override
	public String getName()
	{
		return "Millenial";
	}

	@Override
	protected NetworkInternal createNetworkInternal()
	{
		return adapters;
	}
}
