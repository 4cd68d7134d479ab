/*
 * Forwards sessions and events to FlurryAgent and keeps its own flag for whether a session is
 * open. An event sent before startSession or after endSession throws IllegalStateException, which
 * AnalyticsManager catches and either rethrows or reports as false.
 */
package com.eldatec.libs.analytics;

import android.app.Activity;

import com.flurry.android.FlurryAgent;

import java.util.Map;

class FlurryAnalyticsBackend implements AnalyticsBackend {

  private String flurryKey;
  /**
   * The flag belongs to this instance, and endSession clears it whatever state FlurryAgent is in.
   */
  private boolean sessionStarted;

  public FlurryAnalyticsBackend(String flurryKey) {
    this.flurryKey = flurryKey;
    sessionStarted = false;
  }

  @Override
  public void startSession(Activity activity) {
    // HTTPS is set again before every session start.
    FlurryAgent.setUseHttps(true);
    FlurryAgent.onStartSession(activity.getApplicationContext(), flurryKey);
    sessionStarted = true;
  }
  
  @Override
  public void endSession(Activity activity) {
    FlurryAgent.onEndSession(activity.getApplicationContext());
    sessionStarted = false;
  }

  @Override
  public void logEvent(String id) {
    if (!sessionStarted) {
      throw new IllegalStateException("you must call startSession first");
    }
    FlurryAgent.logEvent(id);
  }

  @Override
  public void logEventWithParams(String id, Map<String, String> params) {
    if (!sessionStarted) {
      throw new IllegalStateException("you must call startSession first");
    }
    FlurryAgent.logEvent(id, params);
  }

}
