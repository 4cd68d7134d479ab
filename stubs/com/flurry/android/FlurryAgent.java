/*
 * Stand-in for the Flurry Analytics SDK's FlurryAgent (the service can't be reached here). It counts
 * sessions and events and writes each to the log; nothing leaves the device.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private static int sessionCount;
    private static int eventCount;
    private static boolean useHttps;
    private static String sessionKey;

    private FlurryAgent() {
    }

    public static synchronized void setUseHttps(boolean https) {
        useHttps = https;
    }

    /** A start while a session is open continues that session, as the SDK does. */
    public static synchronized void onStartSession(Context context, String apiKey) {
        if (sessionKey == null) {
            sessionKey = apiKey;
            sessionCount++;
            Log.i(TAG, "session " + sessionCount + " started (key " + apiKey + ", https " + useHttps + ")");
        }
    }

    public static synchronized void onEndSession(Context context) {
        if (sessionKey != null) {
            Log.i(TAG, "session " + sessionCount + " ended after " + eventCount + " events in all");
            sessionKey = null;
        }
    }

    public static synchronized void logEvent(String eventId) {
        logEvent(eventId, new HashMap<String, String>());
    }

    public static synchronized void logEvent(String eventId, Map<String, String> parameters) {
        String event = eventId + (parameters.isEmpty() ? "" : " " + parameters);
        eventCount++;
        Log.i(TAG, "event " + event);
    }
}
