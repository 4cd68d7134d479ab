package com.dorrevo.racingpenguin.track2;

import com.dorrevo.util.Vector2;
import com.dorrevo.racingpenguin.Terrain;

public abstract class BaseTrackPreset extends Terrain {

    @Override
    public int getSegmentCount() {
        // Zero here; each subclass overrides it to bound its own loops.
        return 0;
    }

    // Twenty ascending indices; 18 and 38 each appear twice.
    private static final int[] POINT_IDS = {4, 5, 8, 13, 18, 18, 20, 23, 28, 32, 38, 38, 46, 53, 60, 62, 71, 74, 84, 94};

    @Override
    public int getPointCount() {
        // Only the indices up to the finish point 2n-2 count; a shorter track ends before the rest.
        int count = 0;
        while (count < POINT_IDS.length && POINT_IDS[count] <= 2 * getSegmentCount() - 2) {
            count++;
        }
        return count;
    }

    @Override
    public Vector2[] getCheckpoints() {
        return getPointsAt(POINT_IDS);
    }

    @Override
    public int getWavePeriod() {
        return 2;
    }
}
