/*
 * Adapts Heyzap to VideoAdProvider, choosing between calls on b and on d by the autoPlay flag.
 * setActivity passes the activity and heyzapListener on, plus an anonymous listener whose b(tag)
 * reports onCompleted; show records placement and mode, then calls b.a or d.a with the activity
 * and placement. heyzapListener turns its own callbacks into onUnavailable, onAdAvailability and
 * onStarted, with the placement each callback receives. isReady checks the chosen side per
 * placement and, when that check fails, makes a further call before returning false.
 */
package com.eldatec.libs.ads.mediation.providers;

import android.app.Activity;

import com.heyzap.sdk.ads.a_2;
import com.heyzap.sdk.ads.b;
import com.heyzap.sdk.ads.d;
import com.eldatec.libs.ads.mediation.AdListener;
import com.eldatec.libs.ads.mediation.VideoAdProvider;

public class HeyzapProvider implements VideoAdProvider {
    private String appId;
    private String name;
    private Activity activity;
    private AdListener listener;
    /**
     * Only the completion listener set in setActivity reads this; the methods of heyzapListener
     * use the placement they are passed.
     */
    private String placement = "";
    /**
     * Set by show and read in heyzapListener's b(placement), so its branch follows the last show,
     * not the last isReady.
     */
    private boolean rewardMode = false;

    public HeyzapProvider(final String appId, final String name) {
        this.appId = appId;
        this.name = name;
    }

    private final a_2.b heyzapListener = new a_2.b() {
        @Override
        public void b() {

        }

        @Override
        public void a() {

        }

        @Override
        public void f(final String placement) {

        }

        @Override
        public void e(final String placement) {

        }

        @Override
        public void d(final String placement) {

        }

        @Override
        public void c(final String placement) {
            listener.onUnavailable(HeyzapProvider.this, placement);
        }

        // In reward mode only b.a(placement) is called and no availability event is sent;
        // otherwise availability true is reported before d.a(placement).
        @Override
        public void b(final String placement) {
            if(rewardMode) {
                b.a(placement);
            } else {
                listener.onAdAvailability(HeyzapProvider.this, placement, true);
                d.a(placement);
            }

        }

        @Override
        public void a(final String placement) {
            listener.onStarted(HeyzapProvider.this, placement);
        }

    };

    @Override
    public void setActivity(final Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity cannot be null!");
        }

        this.activity = activity;
        // The same heyzapListener goes to a_2.a, d.a and b.a, and a second anonymous listener goes
        // to b.a; each call to setActivity passes them all again.
        a_2.a(appId, activity, 1, heyzapListener);
        d.a(heyzapListener);
        b.a(heyzapListener);
        b.a(new a_2.a_3() {
            @Override
            public void b(final String tag) {
                // This uses the placement stored by the last show(), not tag.
                listener.onCompleted(HeyzapProvider.this, placement);
            }

            @Override
            public void a(final String tag) {

            }
        });
    }

    @Override
    public void show(final String placement, boolean autoPlay) {
        // Nothing happens if no activity is set or it is finishing, and placement and rewardMode
        // keep their previous values.
        if (activity != null && !activity.isFinishing()) {
            this.placement = placement;
            this.rewardMode = autoPlay;
            if(rewardMode) {
                b.a(activity, placement);
            } else {
                d.a(activity, placement);
            }
        }
    }

    @Override
    public boolean isReady(String placement, boolean autoPlay) {
        // Starts true and turns false only when the check for the chosen side fails; on that path
        // the placement is also passed to b.a or d.a, so the manager's strategies make that call
        // for each provider they try that is not ready.
        boolean ready = true;
        if(autoPlay) {
            if (!b.b(placement)) {
                b.a(placement);
                ready = false;
            }
        } else {
            if (!d.b(placement)) {
                d.a(placement);
                ready = false;
            }
        }
        return ready;
    }

    @Override
    public void setListener(final AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void release() {

    }

    @Override
    public String getName() {
        return name;
    }

}
