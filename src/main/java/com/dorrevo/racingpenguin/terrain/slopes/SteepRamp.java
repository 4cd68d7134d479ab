package com.dorrevo.racingpenguin.terrain.slopes;

import com.dorrevo.racingpenguin.Terrain;

public class SteepRamp extends Terrain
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
        return 54;
    }

    @Override
    public float getAmplitudeY()
    {
        return 1f;
    }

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

    /**
     * A third of the base minimum height, so a base of 3 gives 1; it is derived so that base
     * changes carry through.
     */
    @Override
    public float getMinHeight()
    {
        return super.getMinHeight() / 3.0f;
    }

    @Override
    public float getEndX()
    {
        return 1f;
    }
}
