/*
 * Stand-in for the Millennial Media SDK's MMSDK: the view id its banner takes.
 */
package com.millennialmedia.android;

public final class MMSDK {

    private static final int DEFAULT_AD_ID = 0x4d4d0001;

    private MMSDK() {
    }

    public static int getDefaultAdId() {
        return DEFAULT_AD_ID;
    }
}
