/*
 * Stand-in for the Heyzap SDK's interstitial ad class, under the shrunk names the game calls:
 * a(listener) sets the listener, a(tag) fetches, b(tag) tells whether one is fetched,
 * a(activity, tag) shows. No network: a fetch succeeds at once; showing a fetched ad reports it
 * shown and then hidden on the main looper and uses it up; with none fetched the show fails.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public final class c {

    private static final Set<String> fetched = new HashSet<String>();
    private static a_2.b listener;

    private c() {
    }

    public static synchronized void a(a_2.b listener) {
        c.listener = listener;
    }

    public static synchronized void a(String tag) {
        fetched.add(tag);
        if (listener != null) {
            listener.d(tag);
        }
    }

    public static synchronized boolean b(String tag) {
        return fetched.contains(tag);
    }

    public static synchronized void a(Activity activity, final String tag) {
        final a_2.b events = listener;
        final boolean ready = fetched.remove(tag);
        a_2.post(new Runnable() {
            @Override
            public void run() {
                if (ready) {
                    events.a(tag);
                    events.b(tag);
                } else {
                    events.c(tag);
                }
            }
        });
    }
}
