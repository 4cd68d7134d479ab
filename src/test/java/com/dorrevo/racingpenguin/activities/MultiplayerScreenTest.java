/*
 * Exercises the multiplayer screens through GameDriver against the in-process GameServer singleton
 * and the application's MultiplayerManager. The tests cover the 15-star unlock, the guest's game
 * list, a random game, a link sent by email, joining from a link, deleting a game and a Facebook
 * login with its ranking. Server answers arrive on other threads, so every check on text that
 * depends on them goes through waitForText, which polls the screen for a bounded time.
 * openMultiplayer writes the stars and waits for the guest login that every later step needs.
 */
package com.dorrevo.racingpenguin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrevo.racingpenguin.GameDataManager;
import com.dorrevo.racingpenguin.achievements.AchievementManager;
import com.dorrevo.racingpenguin.free.R;
import com.dorrevo.racingpenguin.multiplayer.server.GameServer;
import com.dorrevo.racingpenguin.play.GameDriver;
import com.dorrevo.racingpenguin.play.MediaPlayers;
import com.dorrevo.racingpenguin.play.ShadowRaceSurfaceView;
import com.dorrevo.util.NameFormatter;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi", instrumentedPackages = "com.dorrevo", shadows = ShadowRaceSurfaceView.class)
public class MultiplayerScreenTest {

    @Test
    public void theMenuOpensTheMultiplayerScreenOnceUnlockedAndItListsTheGuestsGames() throws Exception {
        RacingPenguinApplication app = (RacingPenguinApplication) RuntimeEnvironment.getApplication();
        GameDriver driver = new GameDriver().launch();
        driver.tap("btn_multiplayer");
        // Without stars the tap stays on Inicio and shows what is missing; back closes that
        // message.
        assertTrue(driver.top() instanceof Inicio);
        assertTrue(driver.texts().contains("Earn 15 stars to unlock the multiplayer"));
        driver.back();

        // Three stars on five levels: the 15 stars the multiplayer asks for.
        GameDataManager data = app.getGameDataManager();
        // Five levels at 3 stars each give exactly the 15 the multiplayer needs.
        for (int level = 1; level <= 5; level++) {
            data.setLevelStars(1, level, 3);
        }
        driver.tap("btn_multiplayer");
        assertTrue(driver.top() instanceof MultiplayerMainActivity);
        waitForText(driver, "Logged in as Guest (Guest)");
        waitForText(driver, "No games yet");

        // A game on the server for this guest shows when the screen is opened again.
        JSONObject game = GameServer.getInstance().createRandomGame(app.getMultiplayerManager().getUserId());
        // Going back and tapping again reopens the screen, which then lists the game created on
        // the server.
        driver.back();
        assertTrue(driver.top() instanceof Inicio);
        driver.tap("btn_multiplayer");
        // The row shows the opponent name as NameFormatter abbreviates it, so the expected text is
        // built the same way.
        waitForText(driver, NameFormatter.abbreviateName(game.getString("opponentName")));
        // Searches the joined text, so "No games yet" is caught even inside a longer string.
        assertFalse(driver.texts().toString().contains("No games yet"));
    }

    @Test
    public void aRandomGameOpensTheRaceRecordingTheFirstRunAndCompletesItsAchievement() throws Exception {
        // Recording starts before any launch so the menu music's player is captured.
        List<MediaPlayer> players = MediaPlayers.record();
        GameDriver driver = openMultiplayer();
        AchievementManager achievements = AchievementManager.getInstance(RuntimeEnvironment.getApplication());
        // The achievement starts pending and must be cleared by creating the game.
        assertEquals(1, achievements.getPendingAchievements("AchievCreateGameRandom").size());
        driver.tap("MultiplayerMain_NewGame_Button").tap("NewMultiGameDialog_Random_Icon");
        // Only a prefix is awaited, because the opponent's name follows it.
        waitForText(driver, "Recording race to Player ");
        assertTrue(driver.top() instanceof Jogo);
        assertEquals(0, achievements.getPendingAchievements("AchievCreateGameRandom").size());
        // Once the race is on top, the menu music must no longer play.
        assertFalse(MediaPlayers.playing(players, R.raw.musicamenu));
    }

    @Test
    public void theLinkSentByEmailOpensTheMailAppAndCompletesItsAchievement() throws Exception {
        GameDriver driver = openMultiplayer();
        AchievementManager achievements = AchievementManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(1, achievements.getPendingAchievements("AchievCreateGameEmail").size());
        driver.tap("MultiplayerMain_NewGame_Button").tap("NewMultiGameDialog_Find_Icon").tap("FindGameDialog_Email_Button");
        // The first intent the driver saw opened is the mail one; its body must carry the
        // manager's game link.
        assertTrue(driver.opened.get(0).getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(manager().getGameLink()));
        assertEquals(0, achievements.getPendingAchievements("AchievCreateGameEmail").size());
    }

    @Test
    public void aGameLinkOpenedFromAnotherAppJoinsThatPlayersGame() throws Exception {
        GameDriver driver = openMultiplayer();
        // Returns to the main menu so the link arrives from outside the multiplayer screen.
        driver.back();
        // The link's id and name query values name the player to race.
        driver.open("racingpenguin://newgame?id=guest_rita&name=Rita");
        waitForText(driver, "Recording race to Rita");
        assertTrue(driver.top() instanceof Jogo);
        JSONArray games = GameServer.getInstance().getGames(manager().getUserId());
        // Joining leaves exactly one game on the server, and it is against the id in the link.
        assertEquals(1, games.length());
        assertEquals("guest_rita", games.getJSONObject(0).getString("opponentId"));
    }

    @Test
    public void deletingAGameAfterItsConfirmationRemovesItsRow() throws Exception {
        GameDriver driver = openMultiplayer();
        // The game is made on the server directly, so the screen only shows it after a reopen.
        JSONObject game = GameServer.getInstance().createRandomGame(manager().getUserId());
        String name = NameFormatter.abbreviateName(game.getString("opponentName"));
        driver.back().tap("btn_multiplayer");
        waitForText(driver, name);
        driver.tap("MultiplayerItem_Button_Delete");
        assertTrue(driver.texts().contains("Are you sure you want to delete your game against " + game.getString("opponentName") + "?"));
        // Button1 confirms; 0.1 s lets the server's answer reach the list.
        driver.tap("Dialog_Two_Buttons_Button1").waitFor(0.1);
        assertFalse(driver.texts().contains(name));
        // The server must hold no game either, not just the screen.
        assertEquals(0, GameServer.getInstance().getGames(manager().getUserId()).length());
    }

    @Test
    public void facebookLoginThroughTheStandInChangesTheButtonAndOpensTheRanking() throws Exception {
        GameDriver driver = openMultiplayer();
        // While logged in as a guest, this button starts the Facebook login rather than opening
        // the ranking.
        driver.tap("MultiplayerMain_Ranking_Button");
        waitForText(driver, "Logged in as Test Player (Facebook)");
        ImageView button = (ImageView) driver.find("MultiplayerMain_Facebook_Button");
        // After the login the button shows the button_face drawable.
        assertEquals(R.drawable.button_face, shadowOf(button.getDrawable()).getCreatedFromResId());
        // A second tap, now logged in, opens the ranking.
        driver.tap("MultiplayerMain_Ranking_Button");
        assertTrue(driver.top() instanceof MultiplayerRankingActivity);
        waitForText(driver, "Test Player");
        assertFalse(driver.texts().contains("Guest"));
        // The guest appears only on the second tab, not on the first.
        driver.tap("MultiplayerRankingHeader_Tab2Text");
        waitForText(driver, "Guest");
    }

    /** Opens the multiplayer screen of a player with the 15 stars it asks for, once the guest is logged in. */
    private static GameDriver openMultiplayer() throws InterruptedException {
        // Five levels at 3 stars give the 15 stars the screen asks for.
        for (int level = 1; level <= 5; level++) {
            ((RacingPenguinApplication) RuntimeEnvironment.getApplication()).getGameDataManager().setLevelStars(1, level, 3);
        }
        GameDriver driver = new GameDriver().launch().tap("btn_multiplayer");
        waitForText(driver, "Logged in as Guest (Guest)");
        return driver;
    }

    /**
     * Reads the manager from the application on each call, since the helpers are static and keep
     * no test state.
     */
    private static com.dorrevo.racingpenguin.multiplayer.MultiplayerManager manager() {
        return ((RacingPenguinApplication) RuntimeEnvironment.getApplication()).getMultiplayerManager();
    }

    /** The screen hears from the server on other threads: lets time pass until their answers are shown. */
    private static void waitForText(GameDriver driver, String text) throws InterruptedException {
        // At most 50 steps of 0.05 s, so 2.5 s of driver time; it stops as soon as the text
        // appears in the joined screen text.
        for (int i = 0; i < 50 && !driver.texts().toString().contains(text); i++) {
            driver.waitFor(0.05);
        }
        // Fails with the text seen, so a timeout shows what the screen held instead.
        assertTrue(text + " in " + driver.texts(), driver.texts().toString().contains(text));
    }
}
