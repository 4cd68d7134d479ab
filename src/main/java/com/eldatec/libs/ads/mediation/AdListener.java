package com.eldatec.libs.ads.mediation;

/**
 * The listener interface for receiving ad events.
 */
public interface AdListener {

    /**
     * @param controller the ad provider
     * @param placement the placement
     */
    public void onClicked(final AdProvider controller, final String placement);

    /**
     * @param controller the ad provider
     * @param placement the placement
     * @param available the availability
     */
    public void onAdAvailability(final AdProvider controller, final String placement, boolean available);

    /**
     * @param controller the ad provider
     * @param placement the placement
     */
    public void onLoaded(final AdProvider controller, final String placement);

    /**
     * The strategies call this for each provider they skip as not ready, but only when
     * shouldReport allows it.
     */
    public void onShown(final AdProvider controller, final String placement);

}
