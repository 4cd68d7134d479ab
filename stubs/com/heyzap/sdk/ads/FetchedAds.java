/*
 * Part of the Heyzap SDK stand-in: the ads of one kind (interstitial, video, rewarded video) that
 * have been fetched, and the listener that hears of them. No network: a fetch succeeds at once;
 * showing a fetched ad reports it shown (then the extra event, if any) and hidden on the main
 * looper and uses it up; with none fetched the show fails.
 */
package com.heyzap.sdk.ads;

import java.util.HashSet;
import java.util.Set;

final class FetchedAds {

    private final Set<String> fetched = new HashSet<String>();
    private a_2.b listener;

    synchronized void setListener(a_2.b listener) {
        this.listener = listener;
    }

    synchronized void fetch(String tag) {
        fetched.add(tag);
        if (listener != null) {
            listener.d(tag);
        }
    }

    synchronized boolean isFetched(String tag) {
        return fetched.contains(tag);
    }

    synchronized void show(final String tag, final Runnable whileShown) {
        final a_2.b events = listener;
        final boolean ready = fetched.remove(tag);
        a_2.post(new Runnable() {
            @Override
            public void run() {
                if (ready) {
                    events.a(tag);
                    if (whileShown != null) {
                        whileShown.run();
                    }
                    events.b(tag);
                } else {
                    events.c(tag);
                }
            }
        });
    }
}
