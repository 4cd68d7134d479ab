/*
 * Lays out 81 wave segments from a height of 1, then picks 20 segment boundaries as checkpoints.
 */
package com.dorrevo.racingpenguin.shape;

import com.dorrevo.util.Vector2;
import com.dorrevo.racingpenguin.Terrain;

public class WaveTrack extends Terrain
{
    @Override
    public void initialize()
    {
        xs = new float[201];
        ys = new float[201];
        weights = new float[201];
        xs[0] = 0;
        ys[0] = 1f;
        for (int i = 0; i < 4; i++)
        {
            xs[i * 2 + 1] = xs[i * 2] + 0.6f;
            ys[i * 2 + 1] = ys[i * 2] + 0.4f;
            xs[i * 2 + 2] = xs[i * 2 + 1] + 0.6f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0.4f;
        }
        // Segment 4 gets a longer 1.6 descent and ends at height 1 on point 10, where the
        // repeating pattern starts.
        xs[9] = xs[8] + 0.6f;
        ys[9] = ys[8] + 0.4f;
        xs[10] = xs[9] + 1.6f;
        ys[10] = ys[9] - 0.4f;
        // each pass builds four segments
        for (int i = 5; i < 80; ++i)
        {
            // Each four-segment pass nets height changes of -1, +0.4, -0.4 and +1 over 7.8 of x,
            // so points 10, 18, 26 and so on all sit near height 1.
            xs[i * 2 + 1] = xs[i * 2] + 1.6f;
            ys[i * 2 + 1] = ys[i * 2] + 0.4f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 0.6f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 1.4f;
            i++;
            xs[i * 2 + 1] = xs[i * 2] + 0.1f;
            ys[i * 2 + 1] = ys[i * 2] + 0;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 1.6f;
            // Subtracting -0.4 raises the end point by 0.4.
            ys[i * 2 + 2] = ys[i * 2 + 1] - -0.4f;

            i++;
            xs[i * 2 + 1] = xs[i * 2] + 1.6f;
            ys[i * 2 + 1] = ys[i * 2] + -0.4f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 0.1f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0.0f;

            i++;
            xs[i * 2 + 1] = xs[i * 2] + 0.6f;
            ys[i * 2 + 1] = ys[i * 2] + 1.4f;
            xs[i * 2 + 2] = xs[i * 2 + 1] + 1.6f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0.4f;
        }
    }

    @Override
    public int getSegmentCount()
    {
        return 81;
    }

    @Override
    public int getPointCount()
    {
        return 20;
    }

    @Override
    public Vector2[] getCheckpoints()
    {
        int[] indices = new int[20];
        // Gives indices 2, 10, 18 up to 154: one at segment 0's end, the rest at each pass's
        // start; twenty, as getPointCount returns.
        for (int i = 0; i < 20; i++)
        {
            indices[i] = 8 * i + 2;
        }

        return getPointsAt(indices);
    }
}
