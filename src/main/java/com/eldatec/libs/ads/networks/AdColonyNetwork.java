/*
 * Puts an AdColonyProvider built from the app id and zone id into the third slot of an adapter
 * holder, leaving the first two null; createNetworkInternal returns that same holder every time.
 */
package com.eldatec.libs.ads.networks;

import com.eldatec.libs.ads.AdNetwork;
import com.eldatec.libs.ads.mediation.providers.AdColonyProvider;

public class AdColonyNetwork extends AdNetwork
{
	private NetworkInternal adapters;
	
	AdColonyNetwork(String appId, String zoneId)
	{
		AdColonyProvider provider = new AdColonyProvider(appId, zoneId, "AdColony");
		adapters = new NetworkInternal(
			null,
			null,
			provider);
	}
	
	@Override
	public String getName()
	{
		return "AdColony";
	}

	@Override
	protected NetworkInternal createNetworkInternal()
	{
		return adapters;
	}
}
