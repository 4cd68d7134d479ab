/*
 * Drives the game from its launcher through GameDriver and checks the menus against the
 * application's GameDataManager. The tests cover the daily bonus over simulated days away, worlds
 * and levels that open from stored stars, the music switch in Options, the reminder alarms set on
 * leaving and a pending purchase offer. Each test launches its own GameDriver. Stars are written
 * straight into the data manager before the taps that open the screens reading them. The remote
 * config address is moved to a free loopback port once, before any test runs; the reminder test
 * serves a config there so the app has reminder days to schedule.
 */
package com.dorrevo.racingpenguin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.dorrevo.racingpenguin.GameDataManager;
import com.dorrevo.racingpenguin.free.R;
import com.dorrevo.racingpenguin.play.GameDriver;
import com.dorrevo.racingpenguin.play.LoopbackServer;
import com.dorrevo.racingpenguin.play.MediaPlayers;
import com.dorrevo.racingpenguin.play.ShadowRaceSurfaceView;
import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.Callable;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The main menu, worlds, levels, options and reminders as the player meets them from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi", instrumentedPackages = "com.dorrevo", shadows = ShadowRaceSurfaceView.class)
public class MenusTest {

    /**
     * Milliseconds in one day, 86,400,000; the bonus test steps the clock in multiples of it and
     * divides it for hours, so DAY / 24 is one hour and DAY / 6 is four hours.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final RacingPenguinApplication app = (RacingPenguinApplication) RuntimeEnvironment.getApplication();
    /**
     * The same manager the screens write to, so assertions on it see what the taps changed.
     */
    private final GameDataManager data = app.getGameDataManager();

    /**
     * Runs once before any test in the class, so every launch's remote config fetch goes to a
     * loopback port that LoopbackServer picks as free.
     */
    @BeforeClass
    public static void pointTheRemoteConfigAtAFreeLoopbackPort() throws Exception {
        LoopbackServer.pointRemoteConfigAtAFreePort();
    }

    @Test
    public void theDailyBonusPaysByTheStreakAndAGapOfTwoDaysResetsIt() {
        // The game's clock at 01:00 of the machine's next day (UTC, the game's days), so a few hours later is the
        // same day; this class reads the machine's clock, the game Robolectric's.
        long now = System.currentTimeMillis();
        // Worked case: if the machine is 3.6 days past the epoch, now / DAY is 3, so the target is
        // day 4 plus one hour; the advance is that target minus Robolectric's current time. The
        // later four-hour return then lands at 05:00, still the same game day.
        ShadowSystemClock.advanceBy(Duration.ofMillis((now / DAY + 1) * DAY + DAY / 24 - ShadowSystem.currentTimeMillis()));
        GameDriver game = new GameDriver().launch();
        assertNull(game.dialog());
        // Four hours away (DAY / 6) on the same game day gives no bonus dialog, because the first
        // launch already counted this day.
        assertNull(comeBackAfter(game, DAY / 6).dialog());

        // The next day is the streak's second, so it pays 2; the dialog's button must be tapped
        // before the next return.
        assertTrue(comeBackAfter(game, DAY).texts().contains(bonus(2)));
        game.tap("Dialog_Single_Button");
        assertTrue(comeBackAfter(game, DAY).texts().contains(bonus(3)));
        game.tap("Dialog_Single_Button");
        // Two days away breaks the streak, and that return shows no dialog at all; the following
        // day starts over at 2.
        assertNull(comeBackAfter(game, 2 * DAY).dialog());
        assertTrue(comeBackAfter(game, DAY).texts().contains(bonus(2)));
        // The three paid bonuses, 2 + 3 + 2 = 7 super fishes, must all be in the stored total.
        assertEquals(2 + 3 + 2, data.getSuperFishesGained());
    }

    /**
     * Sends the app home, lets millis / 1000 seconds pass (DAY gives 86,400) and brings it back,
     * returning the driver so callers can chain dialog() or texts().
     */
    private static GameDriver comeBackAfter(GameDriver game, long millis) {
        return game.home().waitFor(millis / 1000.0).comeBack();
    }

    /**
     * Full text of the bonus dialog; only the count changes between days.
     */
    private static String bonus(int fishes) {
        return "Congratulations! You just won " + fishes + " super fishes! Come back tomorrow for an even bigger prize.";
    }

    @Test
    public void aWorldOpensAtItsStarThresholdAndALockedOneSaysWhatIsMissing() {
        GameDriver game = new GameDriver().launch();
        // World 1 levels 1 to 4 get 3+3+3+2 = 11 stars, one short of World_2's 12.
        stars(1, 3, 3, 3, 2);
        game.tap("inicialplay").tap("World_2");
        assertTrue(game.top() instanceof WorldsActivity);
        assertTrue(game.texts().contains("You need 12 stars to unlock this world. You have 11 stars."));

        game.tap("Dialog_Single_Button");
        // Level 5 gets 1 more star, for 12 in total.
        stars(1, 3, 3, 3, 2, 1);
        // Leaving to the main menu and opening the worlds again makes the screen show the new
        // total.
        game.tap("world_btn_back").tap("inicialplay").tap("World_2");
        assertTrue(game.top() instanceof LevelsActivity);
        assertTrue(game.texts().contains("Sahara"));
    }

    @Test
    public void aLevelStaysLockedUntilTheOneBeforeHasAStar() {
        GameDriver game = new GameDriver().launch();
        // Only level 1 of world 1 gets stars (3), which is the "3/24" the world screen shows.
        stars(1, 3);
        game.tap("inicialplay").tap("World_1");
        assertTrue(game.texts().contains("3/24"));
        // Level 2 is open because level 1 has a star; level 3 stays locked because level 2 has
        // none.
        assertEquals(View.INVISIBLE, game.find("lock2").getVisibility());
        assertEquals(View.VISIBLE, game.find("lock3").getVisibility());
        game.tap("btn_level_3");
        // Tapping a locked level leaves the player on the levels screen.
        assertTrue(game.top() instanceof LevelsActivity);
        game.tap("btn_level_2");
        assertEquals(ChooseModeActivity.class, game.top().getClass());
    }

    /**
     * levels[i] goes to level i + 1, so stars(1, 3, 2) gives level 1 three stars and level 2 two;
     * levels not listed are left as they are.
     */
    private void stars(int world, int... levels) {
        for (int i = 0; i < levels.length; i++) {
            data.setLevelStars(world, i + 1, levels[i]);
        }
    }

    @Test
    public void theMusicSwitchInOptionsStopsTheMenuMusic() {
        // Recording starts before launch so that the menu music's player is among those captured.
        List<MediaPlayer> players = MediaPlayers.record();
        GameDriver game = new GameDriver().launch().tap("botaoneve");
        assertEquals(Options.class, game.top().getClass());
        assertTrue(MediaPlayers.playing(players, R.raw.musicamenu));
        // Turning the switch off must stop the menu player and also store the setting.
        game.tap("checkbox_music");
        assertFalse(MediaPlayers.playing(players, R.raw.musicamenu));
        assertFalse(data.isMusicAllowed());
    }

    @Test
    public void leavingTheAppSetsTheRemindersAndComingBackCancelsThem() throws Exception {
        // Serves a config on the port that REMOTE_CONFIG_URL now names, with reminders enabled for
        // return days 1 and 3.
        HttpServer server = LoopbackServer.serve(new URL(RacingPenguinApplication.REMOTE_CONFIG_URL).getPort(), new Callable<byte[]>() {
            public byte[] call() throws Exception {
                return ("{\"defaults\":{\"LocalNotificationEnable\":true,\"LocalNotificationRetMsg\":\"We miss you\","
                        + "\"LocalNotificationRetDays\":[1,3]}}").getBytes("UTF-8");
            }
        });
        try {
            // The latch is taken before launch so that a fetch finishing early is not missed.
            CountDownLatch fetched = LoopbackServer.fetched();
            GameDriver game = new GameDriver().launch();
            assertTrue(fetched.await(20, TimeUnit.SECONDS));
            AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

            game.home();
            // Going home leaves two scheduled alarms, as many as the served return days.
            assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
            game.comeBack();
            assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        } finally {
            // Stops the server at once so the port is free for later tests.
            server.stop(0);
        }
    }

    @Test
    public void aPurchaseLeavingAnOfferPendingShowsItOnTheNextScreenAndItLeadsToTheShop() {
        GameDriver game = new GameDriver().launch();
        // Set after launch, so it is the next screen opened, the worlds screen, that shows the
        // offer.
        Shop.setPurchasePending(true);
        game.tap("inicialplay");
        assertTrue(game.texts().contains("Get it!"));
        // The offer's first button leads to the shop.
        game.tap("Dialog_Two_Buttons_Button1");
        assertTrue(game.top() instanceof Shop);
    }
}
