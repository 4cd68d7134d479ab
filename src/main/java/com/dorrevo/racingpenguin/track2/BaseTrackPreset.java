package com.dorrevo.racingpenguin.track2;

import com.dorrevo.util.Vector2;
import com.dorrevo.racingpenguin.Terrain;

public abstract class BaseTrackPreset extends Terrain {

    @Override
    public int getSegmentCount() {
        // Zero here; each subclass overrides it to bound its own loops.
        return 0;
    }

    @Override
    public int getPointCount() {
        return 20;
    }

    @Override
    public Vector2[] getCheckpoints() {
        // Twenty indices, matching getPointCount; 18 and 38 each appear twice.
        return getPointsAt(new int[]{4, 5, 8, 13, 18, 18, 20, 23, 28, 32, 38, 38, 46, 53, 60, 62, 71, 74, 84, 94});
    }

    @Override
    public int getLayers() {
        return 2;
    }
}
