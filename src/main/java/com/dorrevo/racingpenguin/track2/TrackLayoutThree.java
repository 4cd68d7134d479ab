/*
 * Defines a 32-segment track preset that gives each segment weight 0.8 and reuses the point
 * coordinates of an initialized ZigzagTrackLayout, sharing its xs and ys arrays by reference.
 */
package com.dorrevo.racingpenguin.track2;

import com.dorrevo.racingpenguin.shape.ZigzagTrackLayout;

public class TrackLayoutThree extends BaseTrackPreset {

    @Override
    public int getSegmentCount()
    {
        return 32;
    }

    // Point coordinates are taken from a shared shape.
    @Override
    public void initialize()
    {
        weights = new float[2 * 100 + 1];
        for (int i =0; i < getSegmentCount(); i++) {
            weights[i] = 0.8f;
        }

        ZigzagTrackLayout layout = new ZigzagTrackLayout();

        layout.initialize();
        xs = layout.xs;
        ys = layout.ys;

    }

}
