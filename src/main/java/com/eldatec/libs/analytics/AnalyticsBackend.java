package com.eldatec.libs.analytics;

import android.app.Activity;

import java.util.Map;

/**
 * One analytics service behind AnalyticsManager. A backend may throw IllegalStateException when
 * it is used outside a session.
 */
interface AnalyticsBackend {

  void startSession(Activity activity);

  void endSession(Activity activity);

  void logEvent(String id);

  void logEventWithParams(String id, Map<String, String> params);

}
