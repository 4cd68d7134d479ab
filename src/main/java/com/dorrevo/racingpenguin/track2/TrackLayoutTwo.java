/*
 * Builds a 60-segment track as 121 points, each segment appending two points offset from the one
 * before, with weights set per block of segments, and sets checkpoint indices for getPointsAt.
 * initialize writes xs, ys and weights in segment order, so each loop continues from the point the
 * previous loop ended on.
 */
package com.dorrevo.racingpenguin.track2;

import com.dorrevo.util.Vector2;

public class TrackLayoutTwo extends BaseTrackPreset {

    @Override
    public int getPointCount()
    {
        return 16;
    }

    @Override
    public float getCurvature()
    {
        return 0.1f;
    }

    @Override
    public int getSegmentCount()
    {
        return 60;
    }

    // Segment i adds the points 2*i+1 and 2*i+2, each relative to the one before it.
    @Override
    public void initialize()
    {
        // 201 entries leave room for 100 segments plus the start; this layout writes points 0 to
        // 120.
        xs = new float[2 * 100 +1];
        ys = new float[2 * 100 +1];
        weights = new float[2 * 100 +1];

        // Segments left out of later blocks (0, 10 to 29, 47, 48 and 55) keep weight 0.
        for (int i =0; i < getSegmentCount(); i++) {
            weights[i] = 0;
        }

        // Segment 0 goes from (0, 6) through (1, 6.5) to (3.5, 4.5).
        xs[0] = 0;
        ys[0] = 6;

        for (int i = 0; i < 1; i++) {
            xs[2*i+1] = xs[2*i]+1;
            ys[2*i+1] = ys[2*i] + 0.5f;
            xs[2*i+2] = xs[2*i+1]+2.5f;
            ys[2*i+2] = ys[2*i+1] - 2f;
        }

        // Each segment rises and then falls by the same 0.7 - i/20, returning to its starting
        // height, and its weight equals that bump height: 0.65 at i = 1 down to 0.25 at i = 9.
        for(int i=1; i<10; i++)
        {
            weights[i] = 0.7f - (i/20f);
            xs[2*i+1] = xs[2*i]+1.5f;
            ys[2*i+1] = ys[2*i] + 0.7f - (i/20f);
            xs[2*i+2] = xs[2*i+1]+1.5f;
            ys[2*i+2] = ys[2*i+1] - 0.7f + (i/20f);
        }

        for (int i = 10; i < 13; i++) {
            xs[2*i+1] = xs[2*i]+0.8f;
            ys[2*i+1] = ys[2*i] + 0;
            xs[2*i+2] = xs[2*i+1]+0.8f;
            ys[2*i+2] = ys[2*i+1] - 0;
        }

        // Subtracting -0.03 raises the second point, so this segment climbs 0.13 in total.
        for(int i=13; i<14; i++)
        {
            xs[2*i+1] = xs[2*i]+0.6f;
            ys[2*i+1] = ys[2*i] + 0.1f;
            xs[2*i+2] = xs[2*i+1]+0.3f;
            ys[2*i+2] = ys[2*i+1] - (-0.03f);
        }



        // Climb: each segment rises 0.25 + i/150 + i/350, about 0.38 at i = 14; the f suffixes
        // keep the divisions in float.
        for(int i=14; i<30; i++)
        {
            xs[2*i+1] = xs[2*i]+0.6f;
            ys[2*i+1] = ys[2*i] + 0.15f + (i/150f);
            xs[2*i+2] = xs[2*i+1]+0.3f;
            ys[2*i+2] = ys[2*i+1] + 0.1f + (i/350f);
        }

        for(int i=30; i<39; i++)
        {
            weights[i] = 1f;
            xs[2*i+1] = xs[2*i]+2.5f;
            ys[2*i+1] = ys[2*i] + 0;
            xs[2*i+2] = xs[2*i+1]+2.5f;
            ys[2*i+2] = ys[2*i+1] - 0;
        }

        // Descent: each segment moves 1.1 right and drops 0.5.
        for(int i=39; i<47; i++)
        {
            weights[i] = 0.1f;
            xs[2*i+1] = xs[2*i]+0.5f;
            ys[2*i+1] = ys[2*i] + -0.2f;
            xs[2*i+2] = xs[2*i+1]+0.6f;
            ys[2*i+2] = ys[2*i+1] - 0.3f;
        }

        for(int i=47; i<48; i++)
        {
            xs[2*i+1] = xs[2*i]+0.5f;
            ys[2*i+1] = ys[2*i] - 0.2f;
            xs[2*i+2] = xs[2*i+1]+3f;
            ys[2*i+2] = ys[2*i+1] -0.8f;
        }

        for(int i=48; i<49; i++)
        {
            xs[2*i+1] = xs[2*i]+1.4f;
            ys[2*i+1] = ys[2*i] + 0.8f;
            xs[2*i+2] = xs[2*i+1]+0.4f;
            ys[2*i+2] = ys[2*i+1] - 0.1f;
        }

        // Flat 2-unit segments carrying this layout's highest weight, 2.4.
        for(int i=49; i<55; i++)
        {
            weights[i] = 2.4f;
            xs[2*i+1] = xs[2*i]+1f;
            ys[2*i+1] = ys[2*i] - 0;
            xs[2*i+2] = xs[2*i+1]+1f;
            ys[2*i+2] = ys[2*i+1] + 0;
        }

        for(int i=55; i<56; i++)
        {
            xs[2*i+1] = xs[2*i]+0.2f;
            ys[2*i+1] = ys[2*i] + 0.2f;
            xs[2*i+2] = xs[2*i+1]+2.0f;
            ys[2*i+2] = ys[2*i+1] - 1.2f;
        }

        // Each of the last four segments rises 1 and falls back 1 over 3 units, ending at point
        // 120.
        for(int i=56; i<60; i++)
        {
            weights[i] = 1f;
            xs[2*i+1] = xs[2*i]+1.5f;
            ys[2*i+1] = ys[2*i] + 1;
            xs[2*i+2] = xs[2*i+1]+1.5f;
            ys[2*i+2] = ys[2*i+1] - 1;
        }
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

        // Entries 0 to 15 are replaced, all with even indices, which here are segment end points;
        // entries 16 to 19 keep 71, 74, 84 and 94 from the block above.
        positions[0] = 22;
        positions[1] = 26;

        positions[2] = 30;
        positions[3] = 34;
        positions[4] = 38;
        positions[5] = 42;
        positions[6] = 46;

        positions[7] = 50;
        positions[8] = 54;

        positions[9] = 62;
        positions[10] = 66;
        positions[11] = 70;
        positions[12] = 96;



        positions[13] = 106;
        positions[14] = 110;
        positions[15] = 116;

        return getPointsAt(positions);
    }


}
