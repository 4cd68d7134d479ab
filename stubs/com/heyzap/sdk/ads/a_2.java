/*
 * Stand-in for the Heyzap SDK's core class and its listener interfaces, under the shrunk names the
 * game calls. a(publisherId, activity, flags, listener) starts the SDK. No network.
 * Listener b: a(tag) shown, b(tag) hidden, c(tag) show failed, d(tag) fetched, e(tag) clicked,
 * f(tag) fetch failed; a() and b() report the SDK's own status.
 * Listener a_3 (incentivized video): a(tag) not completed, b(tag) completed.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class a_2 {

    private a_2() {
    }

    public static void a(String publisherId, Activity activity, int flags, b listener) {
        Log.i("Heyzap", "started for publisher " + publisherId);
    }

    /** Ad events run on the main looper, after the call that caused them. */
    static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }

    public interface b {

        void a();

        void b();

        void a(String tag);

        void b(String tag);

        void c(String tag);

        void d(String tag);

        void e(String tag);

        void f(String tag);
    }

    public interface a_3 {

        void a(String tag);

        void b(String tag);
    }
}
