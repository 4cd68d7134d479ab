/*
 * Stand-in for the Crashlytics crash reporter's start call, under the shrunk name the game calls
 * (d.a(context)). It keeps the crashes of this process in memory and logs them; nothing is sent.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class d {

    private static final List<Throwable> crashes = new ArrayList<Throwable>();
    private static boolean started;

    private d() {
    }

    /** Starts reporting once per process: an uncaught throwable is kept and logged, then handed on. */
    public static synchronized void a(Context context) {
        if (started) {
            return;
        }
        started = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                synchronized (d.class) {
                    crashes.add(error);
                }
                Log.e("Crashlytics", "crash " + crashes.size() + " in thread " + thread.getName(), error);
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
        Log.i("Crashlytics", "crash reporting started for " + context.getPackageName());
    }
}
