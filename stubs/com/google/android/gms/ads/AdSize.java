/*
 * Stand-in for the Google Mobile Ads AdSize, under the shrunk field names the game uses:
 * a = 320x50, b = 468x60, d = 728x90 (dp).
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize a = new AdSize(320, 50);
    public static final AdSize b = new AdSize(468, 60);
    public static final AdSize d = new AdSize(728, 90);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
