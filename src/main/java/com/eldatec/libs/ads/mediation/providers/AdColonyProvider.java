/*
 * Adapts an AdColony zone to VideoAdProvider. setActivity hands the activity, a fixed options
 * string and both ids to f.a; show records the placement and mode and starts an AdColonyVideoAd
 * for the zone with adListener attached. The methods of adListener turn its callbacks into
 * AdListener events using the recorded placement and mode. Readiness depends only on the zone's
 * status string, not on the placement.
 */
package com.eldatec.libs.ads.mediation.providers;

import android.app.Activity;

import com.jirbo.adcolony.AdColonyVideoAd;
import com.jirbo.adcolony.f;
import com.jirbo.adcolony.h;
import com.eldatec.libs.ads.mediation.AdListener;
import com.eldatec.libs.ads.mediation.VideoAdProvider;

public class AdColonyProvider implements VideoAdProvider {
    private String appId, zoneId, name;
    private Activity activity;
    /**
     * Set by each show and read by adListener, so events report the placement of the most recent
     * show; empty before any show.
     */
    private String placement = "";
    private boolean rewardMode = false;
    private AdListener listener;

    public AdColonyProvider(final String appId, final String zoneId, final String name) {
        this.appId = appId;
        this.zoneId = zoneId;
        this.name = name;
    }

    /**
     * Calls listener without a null check, so setListener must have run before an ad started by
     * show reports back; VideoAdManager does this in its constructor for each accepted provider.
     */
    private final h adListener = new h() {

        @Override
        public void a(final com.jirbo.adcolony.AdColonyAd ad) {
            // When ad.a() is true, reward mode reports onCompleted and the other mode reports
            // availability true. When it is false, availability is false in both modes.
            if (ad.a()) {
                if(rewardMode) {
                    listener.onCompleted(AdColonyProvider.this, placement);
                } else {
                    listener.onAdAvailability(AdColonyProvider.this, placement, true);
                }
            } else {
                listener.onAdAvailability(AdColonyProvider.this, placement, false);
            }
        }

        @Override
        public void b(final com.jirbo.adcolony.AdColonyAd ad) {
            listener.onStarted(AdColonyProvider.this, placement);
        }
    };

    @Override
    public void setActivity(final Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity cannot be null!");
        }

        this.activity = activity;
        f.a(activity, "version:1.0,store:google", appId, zoneId);
    }

    @Override
    public void show(final String placement, boolean autoPlay) {

        // Skips silently when no activity is set or it is finishing; then placement and rewardMode
        // keep their previous values and no ad is started.
        if (activity != null && !activity.isFinishing()) {
            this.placement = placement;
            rewardMode = autoPlay;

            new AdColonyVideoAd(zoneId).a(adListener).f();
        }
    }

    /**
     * Ignores both arguments; calling equals on the literal also makes a null status count as not
     * ready.
     */
    @Override
    public boolean isReady(String placement, boolean autoPlay) {
        return "active".equals(f.c(zoneId));
    }

    @Override
    public void release() {

    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setListener(final AdListener listener) {
        this.listener = listener;
    }

}
