/*
 * Plays whole races through the Jogo screen with GameDriver, which starts activities, advances
 * time and sends touches, while the static fields of RaceRenderer expose the track, the penguin
 * and the finish flag the tests read. race() steers by checking the penguin's position and
 * velocity every 16 ms frame and holding or releasing according to how the ground slopes ahead,
 * worked out by groundAt from the drawn curves. The tests cover finishing and saving stars in each
 * world, running out of time, the super fish ring, pausing, and two multiplayer turns against a
 * GameServer whose random draw or opening turn is fixed.
 */
package com.dorrevo.racingpenguin;

import android.content.Intent;
import android.view.View;

import com.dorrevo.racingpenguin.achievements.AchievementManager;
import com.dorrevo.racingpenguin.activities.Jogo;
import com.dorrevo.racingpenguin.activities.LevelFailedActivity;
import com.dorrevo.racingpenguin.activities.RacingPenguinApplication;
import com.dorrevo.racingpenguin.free.R;
import com.dorrevo.racingpenguin.multiplayer.MultiplayerData;
import com.dorrevo.racingpenguin.multiplayer.MultiplayerManager;
import com.dorrevo.racingpenguin.multiplayer.server.GameServer;
import com.dorrevo.racingpenguin.play.GameDriver;
import com.dorrevo.racingpenguin.play.ShadowRaceSurfaceView;
import com.dorrevo.racingpenguin.trackset.RainbowTrack;
import com.dorrevo.util.Vector2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Locale;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Races played through the race screen, a frame every 16 ms, by a player holding on the way down. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi", instrumentedPackages = "com.dorrevo", shadows = ShadowRaceSurfaceView.class)
public class RaceTest {
    /**
     * Intent extra keys that Jogo reads for the level and world; both are given as numbers counted
     * from 1.
     */
    private static final String PHASE = "com.dorrevo.bikerace.PhaseSelected";
    private static final String WORLD = "com.dorrevo.bikerace.WorldSelected";

    private final RacingPenguinApplication app = (RacingPenguinApplication) RuntimeEnvironment.getApplication();

    @Test
    public void aRaceInEachWorldFinishesWithinBronzeSavesItsStarsAndNextOpensTheNextLevel() {
        // One level from each of the five worlds, as {world, level} pairs counted from 1.
        int[][] levels = {{1, 1}, {2, 5}, {3, 4}, {4, 1}, {5, 5}};
        for (int[] worldLevel : levels) {
            int world = worldLevel[0];
            int level = worldLevel[1];
            GameDriver game = new GameDriver().start(new Intent(app, Jogo.class).putExtra(WORLD, world).putExtra(PHASE, level));
            Jogo jogo = (Jogo) game.waitFor(0.1).top();
            assertTrue(game.texts().contains("Touch the screen to start"));
            race(game);

            // levelTimes is indexed from 0; times[0] is the bronze limit the race must beat, and
            // times[1] and times[2] the tighter silver and gold limits.
            float[] times = jogo.levelTimes[world - 1][level - 1];
            assertTrue(world + "-" + level + ": " + jogo.raceTime, jogo.raceTime > 0 && jogo.raceTime < times[0]);
            assertEquals(View.VISIBLE, jogo.findViewById(R.id.cleared_layout).getVisibility());
            assertTrue(game.texts().contains(String.format("Your Time: %.2fs", jogo.raceTime / 1000f)));
            // Stars follow those limits: with times {30000, 25000, 20000} a raceTime of 22000
            // gives 2, and 19000 gives 3.
            int stars = jogo.raceTime <= times[2] ? 3 : jogo.raceTime <= times[1] ? 2 : 1;
            assertEquals(stars, app.getGameDataManager().getLevelNumStars(world, level));

            // stubNext opens the next level in a new Jogo, so the top screen's level must be one
            // higher; it is then finished and settled so the next world starts from a clean stack.
            game.tap("stubNext").waitFor(0.1);
            assertEquals(level + 1, ((Jogo) game.top()).level);
            game.top().finish();
            game.settle();
        }
    }

    @Test
    public void aLevelLeftToRunOutOfTimeOpensLevelFailedWithTheShareClearedTheWorldAndTheLevel() {
        GameDriver game = new GameDriver().start(new Intent(app, Jogo.class).putExtra(WORLD, 2).putExtra(PHASE, 5));
        // A short hold starts the race and the release leaves the penguin without a driver, so the
        // level is not cleared.
        game.waitFor(0.1).hold(0.1).release();
        // The race screen must still be up after 18.5 s and LevelFailedActivity one second later;
        // the x read in between is what the cleared share is checked against.
        game.waitFor(18.5);
        assertTrue(game.top() instanceof Jogo);
        float x = RaceRenderer.mainPenguin.position.horizontal;
        game.waitFor(1);

        assertTrue(game.top() instanceof LevelFailedActivity);
        Intent failed = game.top().getIntent();
        assertEquals(2, failed.getIntExtra(WORLD, 0));
        assertEquals(5, failed.getIntExtra(PHASE, 0));
        // The finish is the point at 2·segmentCount − 2, the last two points lying past it;
        // cleared must be the percentage 100·x/finish within 5 points, since the penguin moves on
        // after x is read, e.g. x = 40 on a finish of 160 expects 25 ± 5.
        float finish = RaceRenderer.terrainXs[2 * RaceRenderer.segmentCount - 2];
        assertEquals(100 * x / finish, failed.getFloatExtra("cleared", -1), 5);
    }

    @Test
    public void aSuperFishUsedAfterTheLastRingFadedStartsANewRingFromTheMiddle() {
        GameDriver game = new GameDriver().start(new Intent(app, Jogo.class).putExtra(WORLD, 2).putExtra(PHASE, 5));
        game.waitFor(0.1).hold(0.1);
        // After 4.5 s the first ring is expected to have faded, so the second super fish must
        // start a ring of its own.
        game.tap("btn_super_peixe").waitFor(4.5);
        game.tap("btn_super_peixe").waitFor(0.1);
        // The one ring drawn is ring 0; its clouds shrink by 6 per unit of spread and vanish at the largest size.
        assertEquals(1, RaceRenderer.plumCount);
        assertTrue("spread " + RaceRenderer.plumOffsets[0], 6 * RaceRenderer.plumOffsets[0] < RaceRenderer.cloudRadiusMax);
    }

    @Test
    public void theChosenLevelLoadsAndBackPausesItWithItsClockStoppedAndPlayGoesOn() {
        // As ChooseModeActivity starts it: world 4 (RainbowTrack), level 3.
        GameDriver game = new GameDriver().start(new Intent(app, Jogo.class).putExtra(WORLD, 4).putExtra(PHASE, 3));
        Jogo jogo = (Jogo) game.waitFor(0.1).top();
        // Level 3 is index 2 in the track set, matching Jogo's level minus one.
        Terrain expected = new RainbowTrack().getTerrain(2);
        int n = expected.getSegmentCount();
        assertEquals(n, RaceRenderer.segmentCount);
        assertEquals(expected.xs[2 * n - 2], RaceRenderer.terrainXs[2 * n - 2], 0f);
        // The loaded finish and the penguin's start must match the track's own points exactly; the
        // penguin starts at xs[1], not xs[0].
        assertEquals(expected.xs[1], RaceRenderer.mainPenguin.position.horizontal, 0f);
        game.hold(1).release();
        // Back pauses the race: the position saved below must not change over 3 s while paused.
        game.back();
        assertEquals(View.VISIBLE, jogo.findViewById(R.id.paused_layout).getVisibility());
        Vector2 position = new Vector2(RaceRenderer.mainPenguin.position.horizontal, RaceRenderer.mainPenguin.position.vertical);
        game.waitFor(3);
        assertEquals(position.horizontal, RaceRenderer.mainPenguin.position.horizontal, 0f);
        assertEquals(position.vertical, RaceRenderer.mainPenguin.position.vertical, 0f);

        game.tap("paused_btn_play");
        assertEquals(View.GONE, jogo.findViewById(R.id.paused_layout).getVisibility());
        // The 3 s spent paused must be recorded in pausedDuration, to within 100 ms.
        assertEquals(3000, jogo.pausedDuration, 100);
        game.waitFor(0.5);
        assertTrue(RaceRenderer.mainPenguin.position.horizontal > position.horizontal);
    }

    @Test
    public void aTurnRacedAgainstTheOpponentsReplayIsSentAndTheServerAnswersIt() throws Exception {
        MultiplayerManager manager = app.getMultiplayerManager();
        manager.loginAsGuest(null);
        // A fixed draw of the server's levels: world 1 level 1, then level 2, which the player below finishes within bronze.
        ReflectionHelpers.setField(GameServer.getInstance(), "random", new Random(3));
        // Creates a game for this user on the server and reads its id from the returned JSON.
        String gameId = GameServer.getInstance().createRandomGame(manager.getUserId()).getString("gameId");
        refresh(manager);
        MultiplayerData data = manager.getGame(gameId);
        Intent intent = new Intent(app, Jogo.class).putExtra("com.topfreegame.bikerace.IsMultiplayer", true)
                .putExtra("com.dorrevo.bikerace.MultiplayerGameId", gameId);

        // The first run is recorded and sent; the server races it and starts the next round.
        GameDriver game = new GameDriver().start(intent).waitFor(0.1);
        // The first turn records the player's run for the opponent.
        assertTrue(game.texts().contains("Recording race to " + data.getOpponentName()));
        race(game);
        assertTrue(game.waitFor(0.1).texts().contains("Race sent"));
        game.top().finish();
        game.settle();
        refresh(manager);
        assertEquals(MultiplayerData.TurnState.SHOW_RESULT, data.getTurnState());

        // Watching replays both runs; Play then opens the opponent's run of the next round.
        game.start(intent).waitFor(0.1).hold(0.1).release();
        game.waitFor(data.getPlayerTime() + 0.5f);
        assertTrue(game.texts().toString(), game.texts().contains(String.format(Locale.US, "%.2f s", data.getOpponentTime())));
        game.tap("MultiplayerResult_Play").waitFor(0.1);
        assertTrue(game.texts().contains("Playing against " + data.getOpponentName()));
        // Games played, world and level are noted before the second run so they can be compared
        // after it.
        int played = data.getWinCount() + data.getLossCount();
        int world = data.getWorld();
        int level = data.getLevel();

        race(game);
        game.waitFor(0.1);
        assertTrue(game.texts().contains("You won!") || game.texts().contains("You lost") || game.texts().contains("It's a tie"));
        assertEquals(MultiplayerData.TurnState.READY, data.getTurnState());
        // The server moves the game on to a new world or level for the next round.
        assertTrue(data.getWorld() != world || data.getLevel() != level);
        // A win or a loss adds one to the games counted; a tie adds none.
        assertEquals(played + (game.texts().contains("It's a tie") ? 0 : 1), data.getWinCount() + data.getLossCount());
    }

    @Test
    public void aTurnWonAgainstAZombiePenguinsReplayCompletesBeatAZombiePenguinAndALostOneDoesNot() throws Exception {
        MultiplayerManager manager = app.getMultiplayerManager();
        manager.loginAsGuest(null);
        // A player on this device opens the guest's link and races first on a Zombie penguin.
        GameServer server = GameServer.getInstance();
        server.login("zed", "Zed");
        JSONObject created = server.joinGame("zed", manager.getUserId(), "Guest");
        // The ZOMBIE turn's time of 20 is what both results below are compared with.
        server.submitTurn("zed", created.getString("gameId"), created.getString("match"), null, "ZOMBIE", 20f, "", 1, 1, false);
        refresh(manager);
        Intent intent = new Intent(app, Jogo.class).putExtra("com.topfreegame.bikerace.IsMultiplayer", true)
                .putExtra("com.dorrevo.bikerace.MultiplayerGameId", created.getString("gameId"));
        Jogo jogo = (Jogo) new GameDriver().start(intent).waitFor(0.1).top();
        assertEquals(Jogo.MultiPlayerState.PLAYING_AGAINST, jogo.multiPlayerState);
        AchievementManager achievements = AchievementManager.getInstance(app);

        // computeResult is private and is called by reflection with two times; against the
        // opponent's 20, a 25 leaves AchievBeatZombie pending and a 15 completes it, so the lower
        // time is the win.
        ReflectionHelpers.callInstanceMethod(jogo, "computeResult", ClassParameter.from(float.class, 25f), ClassParameter.from(float.class, 20f));
        assertEquals(1, achievements.getPendingAchievements("AchievBeatZombie").size());
        ReflectionHelpers.callInstanceMethod(jogo, "computeResult", ClassParameter.from(float.class, 15f), ClassParameter.from(float.class, 20f));
        assertEquals(0, achievements.getPendingAchievements("AchievBeatZombie").size());
    }

    /**
     * Sets the refresh flag and logs in as guest again, which makes the manager pick up what
     * changed on the server.
     */
    private static void refresh(MultiplayerManager manager) {
        manager.setRefreshNeeded(true);
        manager.loginAsGuest(null);
    }

    /**
     * Plays the race to its end: holds while the ground ahead goes down, and in the air while falling
     * towards ground that goes down; lets go otherwise.
     */
    static void race(GameDriver game) {
        Object screen = game.top();
        game.hold(0.016);
        boolean holding = true;
        // Stops after 8000 frames (128 s of game time at 16 ms each), when another screen comes on
        // top, or when RaceRenderer reports the finish.
        for (int frame = 0; frame < 8000 && game.top() == screen && !RaceRenderer.finished; frame++) {
            Penguin penguin = RaceRenderer.mainPenguin;
            float x = penguin.position.horizontal;
            // More than 0.12 above the ground counts as in the air.
            boolean flying = penguin.position.vertical - groundAt(x) > 0.12f;
            // In the air it looks further ahead, 0.3 times the horizontal speed but at least 0.3;
            // on the ground 0.2. At speed 2 it looks 0.6 ahead.
            float ahead = flying ? Math.max(0.3f, penguin.velocity.horizontal * 0.3f) : 0.2f;
            // The ground goes down ahead when its height at x + ahead is lower than 0.2 before
            // that point.
            boolean hold = groundAt(x + ahead) < groundAt(x + ahead - 0.2f) && (!flying || penguin.velocity.vertical < 0);
            // A touch is sent only when the choice changes; every branch advances one 16 ms frame.
            if (hold && !holding) {
                game.hold(0.016);
            } else if (!hold && holding) {
                game.release().waitFor(0.016);
            } else {
                game.waitFor(0.016);
            }
            holding = hold;
        }
        // Lets go at the end so no touch is held into the next screen.
        game.release();
    }

    /** The height of the drawn track at x. */
    private static float groundAt(float x) {
        // The drawn track has 2·segmentCount + 1 points; past the last one the height stays at the
        // last point's.
        int points = 2 * RaceRenderer.segmentCount;
        if (x >= RaceRenderer.terrainXs[points]) {
            return RaceRenderer.terrainYs[points];
        }
        // Finds the track point before x and halves its index to pick the segment, then searches
        // that segment's curve and interpolates linearly between the two curve points around x,
        // e.g. halfway between heights 1 and 2 gives 1.5.
        Vector2[] curve = RaceRenderer.segmentPoints[RaceRenderer.findIndex(RaceRenderer.terrainXs, x, 0, points) / 2];
        int i = RaceRenderer.findIndex(curve, x, 2, 79);
        float share = (x - curve[i].horizontal) / (curve[i + 1].horizontal - curve[i].horizontal);
        return curve[i].vertical + share * (curve[i + 1].vertical - curve[i].vertical);
    }
}
