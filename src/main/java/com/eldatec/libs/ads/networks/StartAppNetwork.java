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
		// The SDK is initialised in the constructor even when both flags are false. Adding
		// StartApp to the builder therefore always has this side effect.
		StartAppSDK.init(context, developerId, appId, false);
		
		StartAppProvider i = null;
		StartAppBannerFactory b = null;
		if(interstitial)
		{
			i = new StartAppProvider(developerId, appId, context, "StartApp");
		}
		
		if(banner)
		{
			b = new StartAppBannerFactory(developerId, appId, "StartApp");
		}
		
		// A disabled format leaves its slot null.
		adapters = new NetworkInternal(i, b, null);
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
