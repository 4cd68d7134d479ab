/*
 * Stand-in for the StartApp SDK's banner view. No network: showBanner fills it at once with a
 * plain placeholder showing "Ad"; hideBanner takes it off screen.
 */
package com.startapp.android.publish.banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class Banner extends TextView {

    private final BannerListener listener;

    public Banner(Activity activity, BannerListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void showBanner() {
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        setVisibility(View.VISIBLE);
        listener.onReceiveAd(this);
    }

    public void hideBanner() {
        setVisibility(View.GONE);
    }
}
