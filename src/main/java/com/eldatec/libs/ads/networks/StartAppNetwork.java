/*
 * Initializes the StartApp SDK, then creates an interstitial provider and a banner factory only
 * for the kinds that are flagged, keeping both in one adapter holder that createNetworkInternal
 * returns on every call.
 */
package com.eldatec.libs.ads.networks;

import android.content.Context;

import com.startapp.android.publish.StartAppSDK;
import com.eldatec.libs.ads.AdNetwork;
import com.eldatec.libs.ads.banner.networks.StartAppBannerFactory;
import com.eldatec.libs.ads.mediation.networks.StartAppProvider;

public class StartAppNetwork extends AdNetwork
{
	private NetworkInternal adapters;
	
	StartAppNetwork(String developerId, String appId, Context context, boolean interstitial, boolean banner)
	{
		// The SDK is initialized even when both flags are false.
		StartAppSDK.init(context, developerId, appId, false);
		
		StartAppProvider interstitialProvider = null;
		StartAppBannerFactory bannerFactory = null;
		if(interstitial)
		{
			interstitialProvider = new StartAppProvider(developerId, appId, context, "StartApp");
		}
		
		if(banner)
		{
			bannerFactory = new StartAppBannerFactory(developerId, appId, "StartApp");
		}
		
		// A flag left false keeps its slot null; the third slot is always null.
		adapters = new NetworkInternal(interstitialProvider, bannerFactory, null);
	}
	
	@Override
	public String getName()
	{
		return "StartApp";
	}

	@Override
	protected NetworkInternal createNetworkInternal()
	{
		return adapters;
	}
}
