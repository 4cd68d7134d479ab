/*
 * Stand-in for the MdotM SDK's banner view, with the shrunk method names the game calls:
 * a(listener, request) loads, j() releases. No network: a request fills the view at once with a
 * plain placeholder showing "Ad".
 */
package com.mdotm.android.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.mdotm.android.c.c;
import com.mdotm.android.model.a_2;

public class MdotMAdView extends TextView {

    public MdotMAdView(Activity activity) {
        super(activity);
    }

    public void a(c listener, a_2 request) {
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        listener.e();
    }

    public void j() {
        setText("");
        setBackgroundColor(Color.TRANSPARENT);
    }
}
