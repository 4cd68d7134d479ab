/*
 * Caller hooks for a finished ad and for a deferred show that the callback decides when to run.
 */
package com.eldatec.libs.ads.mediation;

public interface AdCallback {
    public void onAdCompleted(VideoAdProvider provider, String placement);
    public void onAdCompletedThen(VideoAdProvider provider, String placement, Runnable then);
}
