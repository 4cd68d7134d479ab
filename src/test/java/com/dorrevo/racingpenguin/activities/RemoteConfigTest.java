package com.dorrevo.racingpenguin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import org.robolectric.RuntimeEnvironment;

import com.dorrevo.racingpenguin.config.RemoteConfigSettings;
import com.dorrevo.racingpenguin.play.LoopbackServer;
import com.eldatec.libs.remoteconfig.RemoteConfigManager;
import com.eldatec.libs.remoteconfig.UpdateListener;
import com.sun.net.httpserver.HttpServer;

import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** The remote config as the application sets it up and the screens refresh it on every start. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.dorrevo", "com.eldatec"})
public class RemoteConfigTest {

	private volatile String served;
	private volatile boolean succeeded;

	@BeforeClass
	public static void pointAtAFreeLoopbackPort() throws Exception {
		LoopbackServer.pointRemoteConfigAtAFreePort();
	}

	/** Counts down when a fetch ends; one listener for the whole test, so none is added while a fetch calls them. */
	private final UpdateListener fetchEnd = new UpdateListener() {
		public void onBeforeUpdate() {
		}

		public void onUpdateSuccess() {
			succeeded = true;
			done.countDown();
		}

		public void onUpdateFailure() {
			succeeded = false;
			done.countDown();
		}
	};
	private volatile CountDownLatch done;

	/** A screen start, as BaseActivity.onStart does it; tells whether a fetch ran within the given seconds. */
	private boolean screenStart(int seconds) throws Exception {
		done = new CountDownLatch(1);
		RemoteConfigManager.getInstance().update();
		boolean fetched = done.await(seconds, TimeUnit.SECONDS);
		// The fetch ends on the main looper (the next start may fetch again) once its task is over,
		// which the next task on the same executor waits for.
		final CountDownLatch over = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				over.countDown();
			}
		});
		over.await(seconds, TimeUnit.SECONDS);
		ShadowLooper.shadowMainLooper().idle();
		return fetched;
	}

	@Test
	public void defaultsStandUntilAServerAnswersThenNewerConfigsMergeByVersionGroup() throws Exception {
		RacingPenguinApplication app = (RacingPenguinApplication) RuntimeEnvironment.getApplication();
		RemoteConfigSettings settings = app.getRemoteSettings(false);
		RemoteConfigManager.getInstance().addListener(fetchEnd);

		assertTrue(screenStart(20)); // nothing listens at the URL
		assertFalse(succeeded);
		assertEquals(3, settings.getRatePopupMinRaces());
		assertEquals("Yes", settings.getRatePopupYes());

		HttpServer server = LoopbackServer.serve(new URL(RacingPenguinApplication.REMOTE_CONFIG_URL).getPort(), new Callable<byte[]>() {
			public byte[] call() throws Exception {
				return served.getBytes("UTF-8");
			}
		});
		try {
			// The app is version 1.0: group "1.0" overrides "defaults", "2.0" is left out.
			served = "{\"defaults\":{\"RatePopupMinRaces\":5,\"RatePopupYes\":\"Sure\"},"
					+ "\"1.0\":{\"RatePopupYes\":\"Of course\"},\"2.0\":{\"RatePopupNo\":\"Never\"}}";
			assertTrue(screenStart(20));
			assertTrue(succeeded);
			assertEquals(5, settings.getRatePopupMinRaces());
			assertEquals("Of course", settings.getRatePopupYes());
			assertEquals("No", settings.getRatePopupNo());

			// A newer config is fetched only once the stored one is older than the interval.
			served = "{\"defaults\":{\"RatePopupMinRaces\":7}}";
			assertFalse(screenStart(1));
			assertEquals(5, settings.getRatePopupMinRaces());
			ShadowSystemClock.advanceBy(Duration.ofHours(7));
			assertTrue(screenStart(20));
			assertEquals(7, settings.getRatePopupMinRaces());

			// A group for exactly this version ("=1.0") applies beside the one from it on ("1.0").
			served = "{\"defaults\":{},\"1.0\":{\"RatePopupYes\":\"Of course\"},\"=1.0\":{\"RatePopupNo\":\"Not now\"}}";
			ShadowSystemClock.advanceBy(Duration.ofHours(7));
			assertTrue(screenStart(20));
			assertTrue(succeeded);
			assertEquals("Of course", settings.getRatePopupYes());
			assertEquals("Not now", settings.getRatePopupNo());
		} finally {
			server.stop(0);
		}
	}
}
