/*
 * Stand-in for the MdotM SDK's banner size codes, under the shrunk names the game reads:
 * a = the default, b = 320x50, f = 468x60, g = 728x90.
 */
package com.mdotm.android.d;

public final class b {

    public static String a = "320x50";
    public static String b = "320x50";
    public static String f = "468x60";
    public static String g = "728x90";

    private b() {
    }
}
