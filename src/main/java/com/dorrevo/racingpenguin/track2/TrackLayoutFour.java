/*
 * Defines a 51-segment track preset that reuses the point coordinates of an initialized
 * TrackShapeB, gives each of its segments weight 1, and builds checkpoint indices for getPointsAt.
 */
package com.dorrevo.racingpenguin.track2;

import com.dorrevo.util.Vector2;
import com.dorrevo.racingpenguin.shape.TrackShapeB;

public class TrackLayoutFour extends BaseTrackPreset {

    @Override
    public int getSegmentCount()
    {
        return 51;
    }

    @Override
    public int getPointCount(){
        return 10;
    }

    // Point coordinates are taken from a shared shape.
    @Override
    public void initialize()
    {
        // Room for 100 segments; only entries 0 to 50 are set to 1, the rest stay 0.
        weights = new float[2 * 100 + 1];
        for (int i =0; i < getSegmentCount(); i++) {
            weights[i] = 1;
        }

        // The shape is initialized before its xs and ys are read, and the arrays are shared by
        // reference, not copied.
        TrackShapeB layout = new TrackShapeB();
        layout.initialize();
        xs = layout.xs;
        ys = layout.ys;

    }

    @Override
    public Vector2[] getCheckpoints() {
        int[] positions = new int[20];
        positions[0] = 4;
        positions[1] = 5;
        positions[2] = 8;
        positions[3] = 13;
        positions[4] = 18;

        positions[5] = 18;
        positions[6] = 20;
        positions[7] = 23;
        positions[8] = 28;
        positions[9] = 32;

        positions[10] = 38;
        positions[11] = 38;
        positions[12] = 46;
        positions[13] = 53;
        positions[14] = 60;

        positions[15] = 62;
        positions[16] = 71;
        positions[17] = 74;
        positions[18] = 84;
        positions[19] = 94;

        // Replaces entries 0 to 9 with multiples of 8, and four entries are then changed, so the
        // final array is 0, 6, 22, 24, 32, 40, 42, 56, 64, 72, 86, followed by 38 through 94 from
        // the block above.
        for(int i=0; i<getPointCount(); i++)
        {
            positions[i] = i * 8;
        }

        positions[1] = 6;
        positions[2] = 22;
        positions[6] = 42;
        positions[10] = 86;

        return getPointsAt(positions);
    }

}
