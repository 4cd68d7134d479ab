/*
 * Registry of ad networks, each stored under a fixed lowercase key. Each with-method of the
 * Builder constructs its network at once and stores it, and build hands the map over to a new
 * registry. Each getter looks up its key and returns null when the matching with-method was never
 * called.
 */
package com.eldatec.libs.ads.networks;

import android.content.Context;

import com.eldatec.libs.ads.AdNetwork;

import java.util.HashMap;
import java.util.Map;

public class NetworkRegistry
{
	private Map<String, AdNetwork> networks;
	
	public static class Builder
	{
		/**
		 * One network per key, so calling the same with-method twice replaces the earlier network.
		 */
		private Map<String, AdNetwork> networks = new HashMap<String, AdNetwork>();
		
		public Builder withAdMob(String adUnitId)
		{
			networks.put("admob", new AdMobNetwork(adUnitId));
			return this;
		}
		
		public Builder withAppLovin()
		{
			networks.put("applovin", new AppLovinNetwork());
			return this;
		}
		
		public Builder withHeyZap(String appId, boolean interstitial, boolean video)
		{
			networks.put("heyzap", new HeyZapNetwork(appId, interstitial, video));
			return this;
		}
		
		public Builder withMdotM(String publisherId)
		{
			networks.put("mdotm", new MdotMNetwork(publisherId));
			return this;
		}
		
		public Builder withMillenial(String apid)
		{
			networks.put("millenial", new MillenialNetwork(apid));
			return this;
		}
		
		public Builder withMopub(String adUnitIdSmall, String adUnitIdMedium, String adUnitIdLarge)
		{
			networks.put("mopub", new MopubNetwork(adUnitIdSmall, adUnitIdMedium, adUnitIdLarge));
			return this;
		}
		
		public Builder withAdColony(String appId, String zoneId)
		{
			networks.put("adcolony", new AdColonyNetwork(appId, zoneId));
			return this;
		}
		
		/**
		 * The network is built here, not in build, so StartAppSDK.init runs as soon as this method
		 * is called, using the context passed in.
		 */
		public Builder withStartApp(String developerId, String appId, Context context, boolean interstitial, boolean banner)
		{
			networks.put("startapp", new StartAppNetwork(developerId, appId, context, interstitial, banner));
			return this;
		}
		
		public NetworkRegistry build()
		{
			// Nulling the builder's map hands it to the registry alone; any with-method or put
			// afterwards throws NullPointerException, and a second build makes a registry whose
			// getters throw.
			Map<String, AdNetwork> networks = this.networks;
			this.networks = null;
			return new NetworkRegistry(networks);
		}
	}
	
	/**
	 * Returns null unless withAppLovin was called on the builder.
	 */
	public AdNetwork getAppLovin()
	{
		return networks.get("applovin");
	}
	
	public AdNetwork getAdMob()
	{
		return networks.get("admob");
	}
	
	public AdNetwork getHeyZap()
	{
		return networks.get("heyzap");
	}
	
	public AdNetwork getMdotM()
	{
		return networks.get("mdotm");
	}
	
	public AdNetwork getMillenial()
	{
		return networks.get("millenial");
	}
	
	public AdNetwork getMopub()
	{
		return networks.get("mopub");
	}
	
	public AdNetwork getAdColony()
	{
		return networks.get("adcolony");
	}
	
	public AdNetwork getStartApp()
	{
		return networks.get("startapp");
	}
	
	private NetworkRegistry(Map<String, AdNetwork> networks)
	{
		this.networks = networks;
	}
}
