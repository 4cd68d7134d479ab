/*
 * Stand-in for the StartApp SDK's BannerListener (banner events).
 */
package com.startapp.android.publish.banner;

import android.view.View;

public interface BannerListener {

    void onReceiveAd(View view);

    void onFailedToReceiveAd(View view);

    void onClick(View view);
}
