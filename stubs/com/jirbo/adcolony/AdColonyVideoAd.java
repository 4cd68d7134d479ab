/*
 * Stand-in for the AdColony SDK's AdColonyVideoAd, with the shrunk method names the game calls:
 * a(listener) sets the listener, f() shows. No network: a video of an active zone plays at once,
 * reporting started and then ended (shown) on the main looper; any other zone ends unshown.
 */
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

public class AdColonyVideoAd extends AdColonyAd {

    private final String zoneId;
    private h listener;

    public AdColonyVideoAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public AdColonyVideoAd a(h listener) {
        this.listener = listener;
        return this;
    }

    public void f() {
        final boolean ready = "active".equals(com.jirbo.adcolony.f.c(zoneId));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ready) {
                    listener.b(AdColonyVideoAd.this);
                    shown = true;
                }
                listener.a(AdColonyVideoAd.this);
            }
        });
    }
}
