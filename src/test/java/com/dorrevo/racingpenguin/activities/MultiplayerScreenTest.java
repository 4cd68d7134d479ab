package com.dorrevo.racingpenguin.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrevo.racingpenguin.GameDataManager;
import com.dorrevo.racingpenguin.multiplayer.server.GameServer;
import com.dorrevo.racingpenguin.play.GameDriver;
import com.dorrevo.racingpenguin.play.ShadowRaceSurfaceView;
import com.dorrevo.util.NameFormatter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi", instrumentedPackages = "com.dorrevo", shadows = ShadowRaceSurfaceView.class)
public class MultiplayerScreenTest {

    @Test
    public void theMenuOpensTheMultiplayerScreenOnceUnlockedAndItListsTheGuestsGames() throws Exception {
        RacingPenguinApplication app = (RacingPenguinApplication) RuntimeEnvironment.getApplication();
        GameDriver driver = new GameDriver().launch();
        driver.tap("btn_multiplayer");
        assertTrue(driver.top() instanceof Inicio);
        assertTrue(driver.texts().contains("Earn 15 stars to unlock the multiplayer"));
        driver.back();

        // Three stars on five levels: the 15 stars the multiplayer asks for.
        GameDataManager data = app.getGameDataManager();
        for (int level = 1; level <= 5; level++) {
            data.setLevelStars(1, level, 3);
        }
        driver.tap("btn_multiplayer");
        assertTrue(driver.top() instanceof MultiplayerMainActivity);
        waitForText(driver, "Logged in as Guest (Guest)");
        waitForText(driver, "No games yet");

        // A game on the server for this guest shows when the screen is opened again.
        JSONObject game = GameServer.getInstance().createRandomGame(app.getMultiplayerManager().getUserId());
        driver.back();
        assertTrue(driver.top() instanceof Inicio);
        driver.tap("btn_multiplayer");
        waitForText(driver, NameFormatter.abbreviateName(game.getString("opponentName")));
        assertFalse(driver.texts().toString().contains("No games yet"));
    }

    /** The screen hears from the server on other threads: waits for their answers to be shown. */
    private static void waitForText(GameDriver driver, String text) throws InterruptedException {
        for (int i = 0; i < 500 && !driver.texts().toString().contains(text); i++) {
            Thread.sleep(10);
            driver.settle();
        }
        assertTrue(text + " in " + driver.texts(), driver.texts().toString().contains(text));
    }
}
