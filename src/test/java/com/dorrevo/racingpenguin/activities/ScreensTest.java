/*
 * Each test gets a freshly launched GameDriver from the field initializer and taps from Inicio.
 * One test checks that the four main buttons are shown; the other goes through play, World_1 and
 * level 1 into the Tutorial.
 */
package com.dorrevo.racingpenguin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrevo.racingpenguin.play.GameDriver;
import com.dorrevo.racingpenguin.play.ShadowRaceSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The menu screens open from the main menu the way the player taps through them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi", instrumentedPackages = "com.dorrevo", shadows = ShadowRaceSurfaceView.class)
public class ScreensTest {

    /**
     * JUnit makes a new instance for each test, so every test starts on a newly launched main
     * menu.
     */
    private final GameDriver game = new GameDriver().launch();

    @Test
    public void mainMenuShowsItsButtons() {
        assertEquals(Inicio.class, game.top().getClass());
        for (String button : new String[]{"inicialplay", "botaoneve", "btn_multiplayer", "start_shop"}) {
            assertTrue(button, game.find(button).isShown());
        }
    }

    @Test
    public void playLeadsThroughWorldsAndLevelsToTheTutorial() {
        game.tap("inicialplay");
        assertEquals(WorldsActivity.class, game.top().getClass());
        // No stars are stored yet, so the count starts at 0.
        assertTrue(game.texts().contains("0/24"));
        game.tap("World_1");
        assertEquals(LevelsActivity.class, game.top().getClass());
        assertTrue(game.texts().contains("Antarctic"));
        game.tap("btn_level_1");
        // Level 1 leads to the Tutorial, whereas level 2 leads to ChooseModeActivity in the menu
        // tests.
        assertEquals(Tutorial.class, game.top().getClass());
    }
}
