/*
 * Defines a 36-segment profile that starts high at y 16: a level run, a long steady descent, one
 * steep drop, then level bumps to the end. It also supplies eight checkpoint point indices and a
 * curvature of 0.1.
 */
package com.dorrevo.racingpenguin.terrain;

import com.dorrevo.util.Vector2;

public class MountainTrack extends BaseTrack {

    @Override
    public void initialize() {
        xs = new float[201];
        ys = new float[201];
        weights = new float[201];

        xs[0] = 0;
        ys[0] = 16;

        // Segments 0 to 3 are bumps with no net height change, with x advancing 1.2 each, to x
        // 4.8.
        for( int i = 0; i < 4; i++){

            xs[i * 2 + 1] = xs[i * 2] + 0.6f;
            ys[i * 2 + 1] = ys[i * 2] + 0.4f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 0.6f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0.4f;
        }

        // Segments 4 to 11 each fall 0.5 over 1.1 in x, so y drops from 16 to about 12 by point 24
        // (x about 13.6).
        for( int i = 4; i < 4*3; i++){

            xs[i * 2 + 1] = xs[i * 2] + 0.5f;
            ys[i * 2 + 1] = ys[i * 2] - 0.2f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 0.6f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0.3f;
        }

        // Runs once (i = 12): a 4-wide, 2-deep drop ends this segment at y about 9.8.
        for( int i = 12; i < 13; i++){

            xs[i * 2 + 1] = xs[i * 2] + 0.5f;
            ys[i * 2 + 1] = ys[i * 2] - 0.2f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 4f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 2f;
        }

        // Segments 13 to 27, and then 28 to 35, are level bumps. The last loop's bound 4*9 = 36
        // matches getSegmentCount(), so the profile ends at point 72.
        for( int i = 13; i < 4*7; i++){

            xs[i * 2 + 1] = xs[i * 2] + 1.4f;
            ys[i * 2 + 1] = ys[i * 2] + 0.8f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 1.4f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0.8f;
        }

        for( int i = 28; i < 4*9; i++){

            xs[i * 2 + 1] = xs[i * 2] + 0.6f;
            ys[i * 2 + 1] = ys[i * 2] + 0.4f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 0.6f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0.4f;
        }
    }

    @Override
    public int getSegmentCount() {
        return 36;
    }

    @Override
    public int getPointCount() {
        return 8;
    }

    @Override
    public Vector2[] getCheckpoints() {
        // ids[8] and ids[9] are left at 0
        int[] ids = new int[10];
        // The listed indices are even and ascending and lie within points 0 to 72, which
        // initialize writes.
        ids[0] = 4;
        ids[1] = 28;
        ids[2] = 34;
        ids[3] = 36;
        ids[4] = 42;
        ids[5] = 48;
        ids[6] = 66;
        ids[7] = 70;
        return getPointsAt(ids);
    }

    @Override
    public float getCurvature() {
        return 0.1f;
    }

}
