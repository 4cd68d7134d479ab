/*
 * Stand-in for the AppLovin SDK's AppLovinAd: what its listeners are handed.
 */
package com.applovin.sdk;

public interface AppLovinAd {
}
