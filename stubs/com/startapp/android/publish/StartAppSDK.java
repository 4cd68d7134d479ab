/*
 * Stand-in for the StartApp SDK's initialiser. No network: it only logs the ids it was given.
 */
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public final class StartAppSDK {

    private StartAppSDK() {
    }

    public static void init(Context context, String developerId, String appId, boolean returnAds) {
        Log.i("StartAppSDK", "initialised for app " + appId + " (developer " + developerId + ")");
    }
}
