package com.dorrevo.racingpenguin;

import android.content.Intent;

import com.dorrevo.racingpenguin.activities.Jogo;
import com.dorrevo.racingpenguin.play.GameDriver;
import com.dorrevo.racingpenguin.play.ShadowRaceSurfaceView;
import com.dorrevo.racingpenguin.trackset.SecondTrackSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi", instrumentedPackages = "com.dorrevo", shadows = ShadowRaceSurfaceView.class)
public class RaceScreenTest {

    @Test
    public void theRaceScreenLoadsTheChosenLevelAndThePenguinRacesForward() {
        // As ChooseModeActivity starts it: world 4 (SecondTrackSet), level 3.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Jogo.class)
                .putExtra("com.dorrevo.bikerace.PhaseSelected", 3)
                .putExtra("com.dorrevo.bikerace.WorldSelected", 4);
        GameDriver game = new GameDriver().start(intent).waitFor(0.1);
        Terrain expected = new SecondTrackSet().getTerrain(2);
        int n = expected.getSegmentCount();
        assertEquals(n, RaceRenderer.segmentCount);
        assertEquals(expected.xs[2 * n - 2], RaceRenderer.terrainXs[2 * n - 2], 0f);
        float startX = RaceRenderer.mainPenguin.position.horizontal;
        assertEquals(expected.xs[1], startX, 0f);

        game.hold(1).release();
        game.waitFor(1);
        assertTrue(game.top() instanceof Jogo);
        assertTrue(RaceRenderer.raceActive);
        assertTrue(RaceRenderer.mainPenguin.position.horizontal > startX + 2);
    }
}
