/*
 * Stand-in for the AdColony SDK's AdColonyAd; a() (shrunk name) tells whether the ad was shown.
 */
package com.jirbo.adcolony;

public class AdColonyAd {

    boolean shown;

    public boolean a() {
        return shown;
    }
}
