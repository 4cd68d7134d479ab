/*
 * Stand-in for the StartApp SDK's AdDisplayListener (display events of an interstitial).
 */
package com.startapp.android.publish;

public interface AdDisplayListener {

    void adHidden(Ad ad);

    void adDisplayed(Ad ad);

    void adClicked(Ad ad);
}
