/*
 * Stand-in for the game's push notification service (its servers can't be reached here): register
 * and unregister are recorded on this device, in SharedPreferences "push", and logged.
 */
package com.dorrevo.racingpenguin.push;

import android.content.Context;
import android.util.Log;

public final class PushNotifications {
    private static final String TAG = "PushNotifications";
    private static final String PREFS = "push";

    private PushNotifications() {
    }

    public static void register(Context context) {
        record(context, true, null);
    }

    public static void unregister(Context context) {
        record(context, false, null);
    }

    /** Unregisters the device for the given user only. */
    public static void unregister(Context context, String userId) {
        record(context, false, userId);
    }

    private static void record(Context context, boolean registered, String userId) {
        context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("registered", registered)
                .putString("user", userId)
                .putLong("time", System.currentTimeMillis())
                .commit();
        Log.i(TAG, (registered ? "register" : "unregister") + (userId != null ? " user " + userId : ""));
    }
}
