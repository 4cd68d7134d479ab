/*
 * Stand-in for the AppLovin SDK's AppLovinSdk: one per process. No network: initialising only
 * logs; the interstitial stand-in has its ad loaded at once.
 */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public final class AppLovinSdk {

    private static final AppLovinSdk instance = new AppLovinSdk();

    private AppLovinSdk() {
    }

    public static void initializeSdk(Context context) {
        Log.i("AppLovinSdk", "initialised for " + context.getPackageName());
    }

    public static AppLovinSdk getInstance(Context context) {
        return instance;
    }
}
