/*
 * Builds a fixed track profile as a chain of points. In initialize, each segment i adds points
 * 2i+1 and 2i+2 as offsets from point 2i, so every value depends on the one before it. The loops
 * must therefore run in order over the unbroken segment ranges 0..59. The getters then report 60
 * segments, a fixed curvature and ten checkpoints chosen by point index.
 */
package com.dorrevo.racingpenguin.track;

import com.dorrevo.util.Vector2;
import com.dorrevo.racingpenguin.Terrain;

public class TrackLayoutOne extends Terrain {

    @Override
    public void initialize() {
        // The arrays hold 201 points, room for 100 segments, and this layout writes points 0..120.
        // weights is never written here, so every entry keeps Java's default of 0.
        xs = new float[201];
        ys = new float[201];
        weights = new float[201];

        xs[0] = 0;
        ys[0] = 6;

        // Segment 0 climbs to (1, 6.5) and then drops to (3.5, 4.5).
        for (int i = 0; i < 1; i++) {
            xs[i * 2 + 1] = xs[i * 2] + 1;
            ys[i * 2 + 1] = ys[i * 2] + 0.5f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 2.5f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 2;
        }

        // Each bump rises and then falls by the same 0.7 - i/20, so the height returns to about
        // 4.5 while the peak shrinks from 0.65 at i=1 to 0.25 at i=9. The float casts keep i/20
        // from being integer division, which would give 0.
        for (int i = 1; i < 10; i++) {
            xs[i * 2 + 1] = xs[i * 2] + 1.5f;
            ys[i * 2 + 1] = ys[i * 2] + 0.7f - ((float)i / (float)20);

            xs[i * 2 + 2] = xs[i * 2 + 1] + 1.5f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0.7f + ((float)i / (float)20);
        }

        for (int i = 10; i < 13; i++) {
            xs[i * 2 + 1] = xs[i * 2] + 0.8f;
            ys[i * 2 + 1] = ys[i * 2] + 0;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 0.8f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0;
        }

        for (int i = 13; i < 14; i++) {
            xs[i * 2 + 1] = xs[i * 2] + 0.6f;
            ys[i * 2 + 1] = ys[i * 2] + 0.1f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 0.3f;
            ys[i * 2 + 2] = ys[i * 2 + 1] + 0.03f;
        }

        // Both steps climb more as i grows: about 0.293 then 0.09 at i=14, and 0.393 then 0.133 at
        // i=29.
        for (int i = 14; i < 30; i++) {
            xs[i * 2 + 1] = xs[i * 2] + 0.6f;
            ys[i * 2 + 1] = ys[i * 2] + 0.2f + (float)i / 150f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 0.3f;
            ys[i * 2 + 2] = ys[i * 2 + 1] + 0.05f + (float)i / 350f;
        }

        for (int i = 30; i < 39; i++) {
            xs[i * 2 + 1] = xs[i * 2] + 2.5f;
            ys[i * 2 + 1] = ys[i * 2] + 1;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 2.5f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 1;
        }

        for (int i = 39; i < 47; i++) {
            xs[i * 2 + 1] = xs[i * 2] + 0.5f;
            ys[i * 2 + 1] = ys[i * 2] - 0.2f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 0.6f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0.3f;
        }

        for (int i = 47; i < 48; i++) {
            xs[i * 2 + 1] = xs[i * 2] + 0.5f;
            ys[i * 2 + 1] = ys[i * 2] - 0.2f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 3f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0.8f;
        }

        for (int i = 48; i < 49; i++) {
            xs[i * 2 + 1] = xs[i * 2] + 1.4f;
            ys[i * 2 + 1] = ys[i * 2] + 0.8f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 0.4f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0.1f;
        }

        for (int i = 49; i < 55; i++) {
            xs[i * 2 + 1] = xs[i * 2] + 1f;
            ys[i * 2 + 1] = ys[i * 2] - 1.2f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 1f;
            ys[i * 2 + 2] = ys[i * 2 + 1] + 1.2f;
        }

        for (int i = 55; i < 56; i++) {
            xs[i * 2 + 1] = xs[i * 2] + 0.2f;
            ys[i * 2 + 1] = ys[i * 2] + 0.2f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 2f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 1.2f;
        }

        for (int i = 56; i < 60; i++) {
            xs[i * 2 + 1] = xs[i * 2] + 1.5f;
            ys[i * 2 + 1] = ys[i * 2] + 1f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 1.5f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 1f;
        }

    }

    @Override
    public int getSegmentCount() {
        return 60;
    }

    @Override
    public int getPointCount() {
        return 10;
    }

    @Override
    public Vector2[] getCheckpoints() {
        // Segment i ends at point 2i+2, so index 22 is the end of segment 10 and index 96 is the
        // end of segment 47.
        return getPointsAt(new int[]{22, 26, 30, 34, 38, 42, 46, 50, 54, 96});
    }

    @Override
    public float getCurvature() {
        return 0.1f;
    }
}
