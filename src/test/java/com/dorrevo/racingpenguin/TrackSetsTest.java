package com.dorrevo.racingpenguin;

import com.dorrevo.racingpenguin.trackset.AntarcticTrack;
import com.dorrevo.racingpenguin.trackset.HawaiiTrack;
import com.dorrevo.racingpenguin.trackset.RainbowTrack;
import com.dorrevo.racingpenguin.trackset.RioTrack;
import com.dorrevo.racingpenguin.trackset.SaharaTrack;
import com.dorrevo.util.Vector2;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TrackSetsTest {

    /**
     * Every level of every world gives a track RaceRenderer can draw (x strictly increasing, y
     * finite) whose fish ascend in x between the start and the finish.
     */
    @Test
    public void everyLevelHasADrawableTrackWithOrderedFish() {
        TerrainManager[] worlds = {new AntarcticTrack(), new SaharaTrack(), new RioTrack(),
                new RainbowTrack(), new HawaiiTrack()};
        for (int w = 0; w < worlds.length; w++) {
            for (int level = 0; level < 8; level++) {
                String where = "world " + (w + 1) + " level " + (level + 1);
                Terrain terrain = worlds[w].getTerrain(level);
                int n = terrain.getSegmentCount();
                float[] xs = terrain.xs;
                float[] ys = terrain.ys;
                // RaceRenderer.loadTrack rewrites the last two points past the finish.
                xs[2 * n - 1] = xs[2 * n - 2] + 8;
                xs[2 * n] = xs[2 * n - 1] + 8;
                for (int i = 0; i <= 2 * n; i++) {
                    assertTrue(where + " y" + i, !Float.isNaN(ys[i]) && !Float.isInfinite(ys[i]));
                    assertTrue(where + " x" + i, i == 0 || xs[i] > xs[i - 1]);
                }
                Vector2[] fish = terrain.getCheckpoints();
                assertTrue(where + " fish count", terrain.getPointCount() > 0 && fish.length >= terrain.getPointCount());
                for (int k = 0; k < terrain.getPointCount(); k++) {
                    float x = fish[k].horizontal;
                    assertTrue(where + " fish " + k + " x " + x, x >= xs[0] && x <= xs[2 * n - 2]
                            && (k == 0 || x >= fish[k - 1].horizontal));
                }
            }
        }
    }

    /**
     * Brazil level 3 (HillsTrack) builds its first eighteen parts twice: the second half opens as
     * the first does, a small hump (points 37-38 as 1-2) and then the drop (39-40 as 3-4).
     */
    @Test
    public void theHillsTracksSecondHalfOpensWithTheFirstHalfsHumpAndDrop() {
        Terrain hills = new RioTrack().getTerrain(2);
        for (int i = 1; i <= 4; i++) {
            assertEquals("x" + i, hills.xs[i] - hills.xs[i - 1], hills.xs[36 + i] - hills.xs[35 + i], 1e-4f);
            assertEquals("y" + i, hills.ys[i] - hills.ys[i - 1], hills.ys[36 + i] - hills.ys[35 + i], 1e-4f);
        }
    }
}
