/*
 * Builds one AppLovin adapter in the first slot of an adapter holder, with the other slots null;
 * createNetworkInternal returns the same holder on every call.
 */
package com.eldatec.libs.ads.networks;

import com.eldatec.libs.ads.AdNetwork;
import com.eldatec.libs.ads.mediation.networks.AppLovinAdapter;

public class AppLovinNetwork extends AdNetwork
{
	private NetworkInternal adapters;
	
	AppLovinNetwork()
	{
		AppLovinAdapter interstitialProvider = new AppLovinAdapter("AppLovin");
		adapters = new NetworkInternal(interstitialProvider, null, null);
	}
	
	@Override
	public String getName()
	{
		return "AppLovin";
	}

	@Override
	protected NetworkInternal createNetworkInternal()
	{
		return adapters;
	}
}
