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
     * Start is moved to (-50, -5) and end X to 1; SteepRamp, SpringRamp and CliffRamp use the same
     * three values.
     */
    @Override
    public float getStartX()
    {
        return -50f;
    }

    @Override
    public float getStartY()
    {
        return -5f;
    }

    @Override
    public float getEndX()
    {
        return 1f;
    }
}
