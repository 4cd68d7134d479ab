package com.eldatec.libs.ads.mediation;

/**
 * VideoAdManager asks this on construction, on setActivity, and on every show or readiness check.
 */
public interface Conditions {
    public boolean acceptsProvider(VideoAdProvider provider);
    public boolean shouldReport(String zoneId);
    public boolean isEnabled();
}
