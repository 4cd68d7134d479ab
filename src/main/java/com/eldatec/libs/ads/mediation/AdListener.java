package com.eldatec.libs.ads.mediation;

/**
 * The listener interface for receiving ad events.
 */
public interface AdListener {

    /**
     * @param provider the ad provider
     * @param placement the placement
     */
    public void onStarted(final VideoAdProvider provider, final String placement);

    /**
     * @param provider the ad provider
     * @param placement the placement
     * @param available the availability
     */
    public void onAdAvailability(final VideoAdProvider provider, final String placement, boolean available);

    /**
     * @param provider the ad provider
     * @param placement the placement
     */
    public void onCompleted(final VideoAdProvider provider, final String placement);

    /**
     * The strategies call this for each provider they skip as not ready, but only when
     * shouldReport allows it.
     */
    public void onUnavailable(final VideoAdProvider provider, final String placement);

}
