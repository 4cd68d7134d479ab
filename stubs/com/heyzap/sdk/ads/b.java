/*
 * Stand-in for the Heyzap SDK's incentivized (rewarded) video class, under the shrunk names the
 * game calls: a(listener) and a(incentiveListener) set the listeners, a(tag) fetches, b(tag) tells
 * whether one is fetched, a(activity, tag) shows. No network: a fetch succeeds at once; showing a
 * fetched video reports it shown, completed and hidden on the main looper and uses it up; with
 * none fetched the show fails.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public final class b {

    private static final Set<String> fetched = new HashSet<String>();
    private static a_2.b listener;
    private static a_2.a_3 incentiveListener;

    private b() {
    }

    public static synchronized void a(a_2.b listener) {
        b.listener = listener;
    }

    public static synchronized void a(a_2.a_3 incentiveListener) {
        b.incentiveListener = incentiveListener;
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
        final a_2.a_3 incentive = incentiveListener;
        final boolean ready = fetched.remove(tag);
        a_2.post(new Runnable() {
            @Override
            public void run() {
                if (ready) {
                    events.a(tag);
                    incentive.b(tag);
                    events.b(tag);
                } else {
                    events.c(tag);
                }
            }
        });
    }
}
