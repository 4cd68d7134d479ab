/*
 * Stand-in for the StartApp SDK's interstitial (StartAppAd). No network: a load succeeds at once;
 * showing a loaded ad reports it displayed and then hidden on the main looper, and uses it up.
 */
package com.startapp.android.publish;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class StartAppAd extends Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public StartAppAd(Context context) {
    }

    public void loadAd(AdEventListener listener) {
        loaded = true;
        listener.onReceiveAd(this);
    }

    public boolean isReady() {
        return loaded;
    }

    /** @return false when no ad is loaded, and nothing is shown. */
    public boolean showAd(final AdDisplayListener listener) {
        if (!loaded) {
            return false;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.adDisplayed(StartAppAd.this);
                listener.adHidden(StartAppAd.this);
            }
        });
        return true;
    }
}
