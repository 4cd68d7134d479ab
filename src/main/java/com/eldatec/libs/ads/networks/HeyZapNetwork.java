/*
 * Creates a HeyZap interstitial provider, a video provider, both or neither, according to the
 * flags, and stores them in the first and third slots of one adapter holder returned by
 * createNetworkInternal.
 */
package com.eldatec.libs.ads.networks;

import com.eldatec.libs.ads.AdNetwork;
import com.eldatec.libs.ads.mediation.networks.HeyzapProvider;

public class HeyZapNetwork extends AdNetwork
{
	private NetworkInternal adapters;
	
	HeyZapNetwork(String appId, boolean interstitial, boolean video)
	{
		HeyzapProvider interstitialProvider = null;
		// The fully qualified name is needed because the imported HeyzapProvider from the networks
		// package already claims that simple name.
		com.eldatec.libs.ads.mediation.providers.HeyzapProvider videoProvider = null;
		
		if(interstitial)
		{
			interstitialProvider = new HeyzapProvider(appId, "HeyZap");
		}
		
		if(video)
		{
			videoProvider = new com.eldatec.libs.ads.mediation.providers.HeyzapProvider(appId, "HeyZap");
		}
		
		// A flag left false keeps its slot null; the middle slot is always null.
		adapters = new NetworkInternal(interstitialProvider, null, videoProvider);
	}
	
	@Override
	public String getName()
	{
		return "HeyZap";
	}

	@Override
	protected NetworkInternal createNetworkInternal()
	{
		return adapters;
	}
}
