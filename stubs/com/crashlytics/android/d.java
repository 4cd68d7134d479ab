/*
 * Stand-in for the Crashlytics crash reporter's start call, under the shrunk name the game calls
 * (d.a(context)). It counts the crashes of this process and logs them; nothing is sent.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public final class d {

    private static int crashCount;
    private static boolean started;

    private d() {
    }

    /** Starts reporting once per process: an uncaught throwable is counted and logged, then handed on. */
    public static synchronized void a(Context context) {
        if (started) {
            return;
        }
        started = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                int count;
                synchronized (d.class) {
                    count = ++crashCount;
                }
                Log.e("Crashlytics", "crash " + count + " in thread " + thread.getName(), error);
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
        Log.i("Crashlytics", "crash reporting started for " + context.getPackageName());
    }
}
