/*
 * Stand-in for the Heyzap SDK's video ad class, under the shrunk names the game calls:
 * a(listener) sets the listener, a(tag) fetches, b(tag) tells whether one is fetched,
 * a(activity, tag) shows. The fetched ads are kept by FetchedAds.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;

public final class d {

    private static final FetchedAds ads = new FetchedAds();

    private d() {
    }

    public static void a(a_2.b listener) {
        ads.setListener(listener);
    }

    public static void a(String tag) {
        ads.fetch(tag);
    }

    public static boolean b(String tag) {
        return ads.isFetched(tag);
    }

    public static void a(Activity activity, String tag) {
        ads.show(tag, null);
    }
}
