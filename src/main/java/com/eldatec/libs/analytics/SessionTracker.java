package com.eldatec.libs.analytics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers when the first session started. For each mark in hours, the first session started
 * that many hours or more after it logs a one-off event "SessionAfter<h>Hours" (a return visit).
 */
class SessionTracker {

  private static final long HOUR_MILLIS = 60L * 60L * 1000L;

  private final SharedPreferences prefs;
  private final AnalyticsManager manager;
  private final int[] hours;

  SessionTracker(Context ctx, AnalyticsManager manager, int[] hours) {
    this.prefs = ctx.getSharedPreferences("AnalyticsSessions", Context.MODE_PRIVATE);
    this.manager = manager;
    this.hours = hours;
  }

  /**
   * Called after every backend has started its session, so the events can be sent.
   */
  void onSessionStarted() {
    long now = System.currentTimeMillis();
    long first = prefs.getLong("firstSession", 0);
    if (first == 0) {
      first = now;
      prefs.edit().putLong("firstSession", first).apply();
    }
    if (hours != null) {
      for (int h : hours) {
        if (now - first >= h * HOUR_MILLIS) {
          manager.logEventOnce("SessionAfter" + h + "Hours");
        }
      }
    }
  }
}
