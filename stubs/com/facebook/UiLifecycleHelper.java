/*
 * Stand-in for the Facebook SDK 3.x UiLifecycleHelper (the SDK and Facebook can't be reached here):
 * while its activity is resumed, the activity's status callback follows the local Session.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
    private final Activity activity;
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onResume() {
        Session session = Session.getActiveSession();
        if (session == null) {
            session = Session.openActiveSessionFromCache(activity);
        }
        if (session != null && callback != null) {
            session.addCallback(callback);
        }
    }

    public void onPause() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.removeCallback(callback);
        }
    }

    /** Local sign-in opens no login screen, so no result comes back for the session. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The session lives in the token cache; nothing is kept in the activity's state. */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        onPause();
    }
}
