/*
 * Stand-in for the Google Mobile Ads banner view (AdView), with the shrunk method names the game
 * calls. No network: a load fills at once with a plain placeholder showing "Ad".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Fills the view with the placeholder and reports it loaded, posted to the main looper as a network
     * answer would come (a load asked for during layout is added after it); without an ad unit it fails.
     */
    public void loadAd(AdRequest request) {
        if (adUnitId == null || adSize == null) {
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
            return;
        }
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    /** Destroy: the placeholder goes and no listener is called again. */
    public void a() {
        setText("");
        setBackgroundColor(Color.TRANSPARENT);
        adListener = null;
    }

    /** Pause: nothing refreshes here, so there is nothing to stop. */
    public void b() {
    }

    /** Resume. */
    public void c() {
    }
}
