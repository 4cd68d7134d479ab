/*
 * Builds a 36-segment track as 73 points, where each segment appends two points offset from the
 * previous one, and picks checkpoint indices into those points. initialize fills xs, ys and
 * weights in segment order, so each loop starts from the point the previous loop ended on.
 * getCheckpoints hands its index array to getPointsAt.
 */
package com.dorrevo.racingpenguin.track2;

import com.dorrevo.util.Vector2;

public class TrackLayoutOne extends BaseTrackPreset {

    @Override
    public int getPointCount()
    {
        return 8;
    }

    @Override
    public float getCurvature()
    {
        return 0.1f;
    }

    @Override
    public int getSegmentCount()
    {
        return 36;
    }

    @Override
    public int getWavePeriod() {
        return 1;
    }

    // Segment i adds the points 2*i+1 and 2*i+2, each relative to the one before it.
    @Override
    public void initialize()
    {
        // 201 entries leave room for 100 segments plus the start point; this layout writes points
        // 0 to 72 and weights 0 to 35.
        xs = new float[2 * 100 +1];
        ys = new float[2 * 100 +1];
        weights = new float[2 * 100 +1];

        // Segments that no later block weights (0 to 2, 5, 6 and 14 to 19) keep weight 0.
        for (int i =0; i < getSegmentCount(); i++) {
            weights[i] = 0;
        }

        // Trace of the first two segments: start (0, 8), then (1, 8.5), (2.5, 7.5), (4, 6.5) and
        // (9, 1.5).
        xs[0] = 0;
        ys[0] = 8;
        for (int i = 0; i < 1; i++) {
            xs[2*i+1] = xs[2*i]+1;
            ys[2*i+1] = ys[2*i] + 0.5f;
            xs[2*i+2] = xs[2*i+1]+1.5f;
            ys[2*i+2] = ys[2*i+1] - 1;
        }

        for(int i=1; i<2; i++)
        {
            xs[2*i+1] = xs[2*i]+1.5f;
            ys[2*i+1] = ys[2*i] - 1;
            xs[2*i+2] = xs[2*i+1]+5.0f;
            ys[2*i+2] = ys[2*i+1] - 5;
        }

        for(int i=2; i<3; i++)
        {
            xs[2*i+1] = xs[2*i]+1.0f;
            ys[2*i+1] = ys[2*i] + 1;
            xs[2*i+2] = xs[2*i+1]+1.0f;
            ys[2*i+2] = ys[2*i+1] - 1;
        }

        for(int i=3; i<5; i++)
        {
            weights[i] = 0.5f;
            xs[2*i+1] = xs[2*i]+1.5f;
            ys[2*i+1] = ys[2*i] + 0;
            xs[2*i+2] = xs[2*i+1]+1.5f;
            ys[2*i+2] = ys[2*i+1] - 0;
        }


        // The inner i++ makes one pass cover two differently shaped segments: segment 5 rises and
        // falls 3 over 5 units, segment 6 rises and falls 1 over 7 units, then the loop exits at i
        // = 7.
        for(int i=5; i<7; i++)
        {
            xs[2*i+1] = xs[2*i]+1;
            ys[2*i+1] = ys[2*i] + 3;
            xs[2*i+2] = xs[2*i+1]+4;
            ys[2*i+2] = ys[2*i+1] - 3;
            i++;
            xs[2*i+1] = xs[2*i]+4;
            ys[2*i+1] = ys[2*i] + 1;
            xs[2*i+2] = xs[2*i+1]+3;
            ys[2*i+2] = ys[2*i+1] - 1;
        }

        for(int i=7; i<10; i++)
        {
            weights[i] = 0.2f;
            xs[2*i+1] = xs[2*i]+2;
            ys[2*i+1] = ys[2*i] + 0;
            xs[2*i+2] = xs[2*i+1]+2;
            ys[2*i+2] = ys[2*i+1] - 0;
        }

        for(int i=10; i<14; i++)
        {
            weights[i] = 0.1f;
            xs[2*i+1] = xs[2*i]+1;
            ys[2*i+1] = ys[2*i] + 0;
            xs[2*i+2] = xs[2*i+1]+1;
            ys[2*i+2] = ys[2*i+1] - 0;
        }

        for(int i=14; i<18; i++)
        {
            xs[2*i+1] = xs[2*i]+0.31f;
            ys[2*i+1] = ys[2*i] + 0;
            xs[2*i+2] = xs[2*i+1]+0.31f;
            ys[2*i+2] = ys[2*i+1] - 0;
        }

        // Same two-step pattern: segment 18 moves 10 right and ends 0.5 higher, segment 19 moves
        // 15 right and ends 5.5 higher.
        for(int i=18; i<20; i++)
        {
            xs[2*i+1] = xs[2*i]+2;
            ys[2*i+1] = ys[2*i] + 1;
            xs[2*i+2] = xs[2*i+1]+8;
            ys[2*i+2] = ys[2*i+1] -0.5f;
            i++;
            xs[2*i+1] = xs[2*i]+14;
            ys[2*i+1] = ys[2*i] + 6;
            xs[2*i+2] = xs[2*i+1]+1;
            ys[2*i+2] = ys[2*i+1] -0.5f;
        }

        for(int i=20; i<36; i++)
        {
            weights[i] = 0.8f;
            xs[2*i+1] = xs[2*i]+1.5f;
            ys[2*i+1] = ys[2*i] + 0;
            xs[2*i+2] = xs[2*i+1]+1.5f;
            ys[2*i+2] = ys[2*i+1] - 0;
        }

        // With 36 segments these indices are 70, 71 and 72, so the last two points take the height
        // of point 70.
        ys[getSegmentCount() * 2] = ys[getSegmentCount() * 2 - 2];
        ys[getSegmentCount() * 2 - 1] = ys[getSegmentCount() * 2 - 2];

        // After the loop, point 71 is point 70 plus 1.5 in x and point 72 is plus 3; these
        // additions move them to plus 9.5 and plus 18.
        xs[getSegmentCount() * 2] += 15;
        xs[getSegmentCount() * 2 - 1] += 8;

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


        // Only entries 0 to 7 are reassigned, entry 7 ending at 60, so entries 8 to 19 keep 28,
        // 32, 38 and onward from the block above.
        positions[0] = 20;
        positions[1] = 24;
        positions[2] = 28;
        positions[3] = 30;
        positions[4] = 32;

        positions[5] = 34;
        positions[6] = 36;
        positions[7] = 58;

        positions[7] = 60;
        return getPointsAt(positions);
    }
}
