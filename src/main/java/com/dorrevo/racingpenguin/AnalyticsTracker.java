package com.dorrevo.racingpenguin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.eldatec.libs.analytics.AnalyticsManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's one tracker and error logger. Events go to AnalyticsManager inside the session the
 * screens open; errors and messages also go to the log. AnalyticsManager.init must have run.
 */
public class AnalyticsTracker {

	/** The log tag: the app's package name. */
	private final String tag;

	/** The screen last started; sessions are opened and closed on it. */
	private Activity currentActivity;

	public AnalyticsTracker(Context context) {
		tag = context.getPackageName();
	}

	public void onActivityStart(Activity activity) {
		currentActivity = activity;
	}

	public void onActivityStop(Activity activity) {
		if (currentActivity == activity) {
			currentActivity = null;
		}
	}

	public void startSession() {
		AnalyticsManager.getInstance().startSession(currentActivity);
	}

	public void endSession() {
		AnalyticsManager.getInstance().endSession(currentActivity);
	}

	/** An exception or error caught in className's method where. */
	public void trackError(String className, String where, Throwable error) {
		Log.e(tag, className + "." + where, error);
		Map<String, String> params = new HashMap<String, String>();
		params.put("class", className);
		params.put("method", where);
		params.put("error", String.valueOf(error));
		AnalyticsManager.getInstance().logEventWithParams("Error", params);
	}

	public void logMessage(String className, String message) {
		Log.w(tag, className + ": " + message);
	}

	public void trackBillingUnavailable() {
		AnalyticsManager.getInstance().logEvent("BillingUnavailable");
	}

	public void trackRatingShown() {
		AnalyticsManager.getInstance().logEvent("RatingShown");
	}

	public void trackRatingShownAfterExtraStep() {
		AnalyticsManager.getInstance().logEvent("RatingShownAfterExtraStep");
	}

	public void trackExtraStepShown() {
		AnalyticsManager.getInstance().logEvent("ExtraStepShown");
	}

	public void trackRatingAnswer(boolean yes) {
		logAnswer("RatingAnswer", yes);
	}

	public void trackRatingAnswerAfterExtraStep(boolean yes) {
		logAnswer("RatingAnswerAfterExtraStep", yes);
	}

	public void trackExtraStepAnswer(boolean yes) {
		logAnswer("ExtraStepAnswer", yes);
	}

	public void trackRetentionNotificationOpened() {
		AnalyticsManager.getInstance().logEvent("RetentionNotificationOpened");
	}

	/** A star tier reached for the first time on a level. */
	public void trackLevelStars(int world, int level, int stars) {
		Map<String, String> params = levelParams(world, level);
		params.put("stars", String.valueOf(stars));
		AnalyticsManager.getInstance().logEventWithParams("LevelStars", params);
	}

	public void trackLevelFailed(int world, int level) {
		AnalyticsManager.getInstance().logEventWithParams("LevelFailed", levelParams(world, level));
	}

	/** A level of the first world chosen on the levels screen. */
	public void trackLevel(int level) {
		AnalyticsManager.getInstance().logEventWithParams("LevelChosen", levelParams(1, level));
	}

	private static void logAnswer(String event, boolean yes) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("answer", yes ? "yes" : "no");
		AnalyticsManager.getInstance().logEventWithParams(event, params);
	}

	private static Map<String, String> levelParams(int world, int level) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("world", String.valueOf(world));
		params.put("level", String.valueOf(level));
		return params;
	}
}
