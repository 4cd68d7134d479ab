/*
 * Stand-in for the Google Mobile Ads AdRequest and its Builder: a request carries nothing here.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
