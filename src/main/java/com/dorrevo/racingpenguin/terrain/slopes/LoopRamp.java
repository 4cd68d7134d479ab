package com.dorrevo.racingpenguin.terrain.slopes;

import com.dorrevo.racingpenguin.Terrain;

public class LoopRamp extends Terrain
{
    @Override
    public void initialize()
    {
        xs = new float[201];
        ys = new float[201];
        weights = new float[201];
        this.generate();
    }

    @Override
    public int getSegmentCount()
    {
        return 50;
    }

    /**
     * Gravity -50, flight gravity -5 and look-ahead 1; SteepRamp, SpringRamp and CliffRamp use the same
     * three values.
     */
    @Override
    public float getGravity()
    {
        return -50f;
    }

    @Override
    public float getFlightGravity()
    {
        return -5f;
    }

    @Override
    public float getLookAhead()
    {
        return 1f;
    }
}
