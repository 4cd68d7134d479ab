package com.eldatec.libs.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds one process-wide instance. Every call goes to each backend in list order.
 */
public class AnalyticsManager {

  private static AnalyticsManager instance;
  private List<AnalyticsBackend> backends = new ArrayList<AnalyticsBackend>();
  private SessionTracker sessionTracker;
  private SharedPreferences prefs;
  private boolean throwOnError;

  private AnalyticsManager(String flurryKey, String ga, Context ctx, int[] hours, boolean throwOnError) {
    backends.add(new FlurryAnalyticsBackend(flurryKey));
    prefs = ctx.getSharedPreferences("Analytics", Context.MODE_PRIVATE);
    sessionTracker = new SessionTracker(ctx, this, hours);
    this.throwOnError = throwOnError;
  }
  
  private AnalyticsManager(String flurryKey, String ga, Context ctx, boolean throwOnError) {
    this(flurryKey, ga, ctx, null, throwOnError);
  }

  public static void init(String flurryKey, String ga, Context ctx, boolean throwOnError) {
    if (ctx == null) {
      throw new IllegalArgumentException("context cannot be null");
    }
    // Each call replaces any earlier instance. The old instance's backend sessions are not ended.
    instance = new AnalyticsManager(flurryKey, ga, ctx, throwOnError);
  }

  public static AnalyticsManager getInstance() {
    if (instance == null) {
      // Throws until init has set the instance.
      throw new IllegalArgumentException("you must call init() first");
    }
    return instance;
  }

  public void startSession(Activity activity) {
    for (AnalyticsBackend backend : backends) {
      backend.startSession(activity);
    }
    // The tracker is told only after every backend has started its session.
    sessionTracker.onSessionStarted();
  }

  public void endSession(Activity activity) {
    for (AnalyticsBackend backend : backends) {
      backend.endSession(activity);
    }
  }

  public void logEventOnce(String id) {
    // The id is stored as a key in the "Analytics" preferences. It is set only if logEvent
    // sent the event, so one dropped outside a session goes out at a later call.
    if (!prefs.getBoolean(id, false) && logEvent(id)) {
      prefs.edit().putBoolean(id, true).commit();
    }
  }

  /** Returns false when a backend refused the event (outside a session) and throwOnError is unset. */
  public boolean logEvent(String id) {
    try {
      for (AnalyticsBackend backend : backends) {
        backend.logEvent(id);
      }
    } catch (IllegalStateException e) {
      if (throwOnError) {
        throw e;
      }
      return false;
    }
    return true;
  }

  public void logEventWithParams(String id, Map<String, String> params) {
    try {
      for (AnalyticsBackend backend : backends) {
        backend.logEventWithParams(id, params);
      }
    } catch (IllegalStateException e) {
      if (throwOnError) {
        throw e;
      }
    }
  }

}
