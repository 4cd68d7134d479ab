/*
 * Stand-in for the AdColony SDK's entry points, under the shrunk names the game calls:
 * a(activity, options, appId, zoneId) configures, c(zoneId) gives a zone's status.
 * No network: a configured zone has its video ready at once ("active").
 */
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public final class f {

    private static final Set<String> zones = new HashSet<String>();

    private f() {
    }

    public static synchronized void a(Activity activity, String options, String appId, String zoneId) {
        zones.add(zoneId);
    }

    /** "active" for a configured zone, "unknown" for any other. */
    public static synchronized String c(String zoneId) {
        return zones.contains(zoneId) ? "active" : "unknown";
    }
}
