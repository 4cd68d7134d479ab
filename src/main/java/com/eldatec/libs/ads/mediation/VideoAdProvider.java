/*
 * Adapter contract the manager drives: it sets listener and activity, asks readiness per
 * placement, then shows or releases.
 */
package com.eldatec.libs.ads.mediation;

import android.app.Activity;

public interface VideoAdProvider {
    public void setListener(AdListener listener);
    public void setActivity(Activity activity);
    public void show(String placement, boolean autoPlay);
    public boolean isReady(String placement, boolean reportAd);
    public void release();
    public String getName();
}
