/*
 * Builds 30 hill segments that widen and grow taller left to right, with lower curvature and
 * reduced drags.
 */
package com.dorrevo.racingpenguin.shape;

import com.dorrevo.racingpenguin.Terrain;

public class SmoothCurve extends Terrain
{
    @Override
    public void initialize()
    {
        xs = new float[201];
        ys = new float[201];
        weights = new float[201];
        xs[0] = 0;
        ys[0] = 16f;
        for (int i = 0; i < 30; i++)
        {
            // Half-width 0.5+0.2i, rise 0.2+0.15i, fall 0.25+0.15i; segment 2 is 1.8 wide, rising
            // 0.5 and falling 0.55, and each segment ends 0.05 lower.
            xs[i * 2 + 1] = xs[i * 2] + 0.5f + i * 0.2f;
            ys[i * 2 + 1] = ys[i * 2] + 0.2f + i * 0.15f;
            xs[i * 2 + 2] = xs[i * 2 + 1] + 0.5f + i * 0.2f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0.25f - i * 0.15f;
        }
    }

    @Override
    public int getSegmentCount()
    {
        return 30;
    }

    @Override
    public float getCurvature()
    {
        return 0.2f;
    }

    @Override
    public float getHorizontalDrag()
    {
        return super.getHorizontalDrag() / 1.8f;
    }

    @Override
    public float getRisingDrag()
    {
        return super.getRisingDrag() / 1.2f;
    }
}
