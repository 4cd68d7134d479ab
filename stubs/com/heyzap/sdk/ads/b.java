/*
 * Stand-in for the Heyzap SDK's incentivized (rewarded) video class, under the shrunk names the
 * game calls: a(listener) and a(incentiveListener) set the listeners, a(tag) fetches, b(tag) tells
 * whether one is fetched, a(activity, tag) shows. Shown, it reports
 * completed between shown and hidden; the fetched videos are kept by FetchedAds.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;

public final class b {

    private static final FetchedAds ads = new FetchedAds();
    private static a_2.a_3 incentiveListener;

    private b() {
    }

    public static void a(a_2.b listener) {
        ads.setListener(listener);
    }

    public static synchronized void a(a_2.a_3 incentiveListener) {
        b.incentiveListener = incentiveListener;
    }

    public static void a(String tag) {
        ads.fetch(tag);
    }

    public static boolean b(String tag) {
        return ads.isFetched(tag);
    }

    public static synchronized void a(Activity activity, final String tag) {
        final a_2.a_3 incentive = incentiveListener;
        ads.show(tag, new Runnable() {
            @Override
            public void run() {
                incentive.b(tag);
            }
        });
    }
}
