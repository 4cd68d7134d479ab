/*
 * Checks that events sent through the application's analytics objects reach the analytics service
 * only inside a session, opened by onActivityStart and startSession and closed by endSession. Sent
 * events are read back from Robolectric's log under the FlurryAgent tag, keeping only messages
 * that start with "event ", so each test sees what went out and in which order. The first test
 * mixes calls through getAnalytics, getErrorReporter and getLevelTracker; the second checks that a
 * one-time event dropped before a session is still sent once in it.
 */
package com.dorrevo.racingpenguin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorrevo.racingpenguin.activities.RacingPenguinApplication;
import com.eldatec.libs.analytics.AnalyticsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The app's tracker as the screens use it: events reach the analytics service inside the session a screen opens. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

	/**
	 * Collects, in log order, the messages logged under the FlurryAgent tag that begin with "event
	 * "; other lines under that tag are ignored.
	 */
	private static List<String> sent() {
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			if (item.msg.startsWith("event ")) {
				events.add(item.msg);
			}
		}
		return events;
	}

	@Test
	public void eventsGoOutOnlyInsideTheScreensSession() {
		RacingPenguinApplication app = (RacingPenguinApplication) RuntimeEnvironment.getApplication();
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

		app.getAnalytics().trackLevelFailed(1, 2); // no session yet: dropped, nothing thrown
		app.getTracker().onActivityStart(screen);
		app.getTracker().startSession();
		app.getAnalytics().trackLevelStars(2, 5, 3);
		app.getErrorReporter().trackError("Shop", "setupItemView", new IllegalStateException("boom"));
		app.getTracker().endSession();
		app.getTracker().onActivityStop(screen);
		app.getLevelTracker().trackLevel(4); // session over: dropped

		List<String> events = sent();
		// Only the two calls made inside the session count: the stars for world 2 level 5 and the
		// shop error; the failed level before and the level after were dropped.
		assertEquals(2, events.size());
		assertTrue(events.get(0), events.get(0).startsWith("event LevelStars") && events.get(0).contains("world=2")
				&& events.get(0).contains("level=5") && events.get(0).contains("stars=3"));
		assertTrue(events.get(1), events.get(1).startsWith("event Error") && events.get(1).contains("method=setupItemView"));
	}

	@Test
	public void aOneTimeEventDroppedOutsideASessionGoesOutOnceInTheNext() {
		RacingPenguinApplication app = (RacingPenguinApplication) RuntimeEnvironment.getApplication();
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

		AnalyticsManager.getInstance().logEventOnce("FirstRace"); // no session yet: dropped
		app.getTracker().onActivityStart(screen);
		app.getTracker().startSession();
		// Called twice inside the session it must yield a single event, and the call dropped
		// before the session must not have used up its one send.
		AnalyticsManager.getInstance().logEventOnce("FirstRace");
		AnalyticsManager.getInstance().logEventOnce("FirstRace");
		app.getTracker().endSession();

		assertEquals(Arrays.asList("event FirstRace"), sent());
	}
}
