/*
 * Stand-in for the Millennial Media SDK's banner view (MMAdView). No network: getAd fills it at
 * once with a plain placeholder showing "Ad".
 */
package com.millennialmedia.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class MMAdView extends TextView implements MMAd {

    private String apid;
    private RequestListener listener;
    private MMRequest request;
    private int adWidth;
    private int adHeight;

    public MMAdView(Context context) {
        super(context);
    }

    public void setApid(String apid) {
        this.apid = apid;
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    public void setMMRequest(MMRequest request) {
        this.request = request;
    }

    /** The ad size asked for, in dp (not the view's own height as on a TextView). */
    @Override
    public void setHeight(int dp) {
        adHeight = dp;
    }

    @Override
    public void setWidth(int dp) {
        adWidth = dp;
    }

    /** A request needs an apid and a request object; otherwise it fails. */
    public void getAd() {
        if (apid == null || request == null) {
            if (listener != null) {
                listener.requestFailed(this, new MMException("no apid or request"));
            }
            return;
        }
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        if (listener != null) {
            listener.requestCompleted(this);
        }
    }
}
