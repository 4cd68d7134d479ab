/*
 * Stand-in for the AdColony SDK's video listener, under the shrunk names the game calls:
 * b(ad) when the video starts, a(ad) when it has ended (ad.a() tells whether it was shown).
 */
package com.jirbo.adcolony;

public interface h {

    void a(AdColonyAd ad);

    void b(AdColonyAd ad);
}
