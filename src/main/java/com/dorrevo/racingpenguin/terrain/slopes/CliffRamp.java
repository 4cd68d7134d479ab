package com.dorrevo.racingpenguin.terrain.slopes;

import com.dorrevo.racingpenguin.Terrain;

/**
 * Same derived limits as SpringRamp (a quarter of min height, max slope / 1.5); differs in segment
 * count, Y amplitude 2 and random amplitude 1.
 */
public class CliffRamp extends Terrain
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
        return 62;
    }

    @Override
    public float getAmplitudeY()
    {
        return 2.0f;
    }

    @Override
    public float getStepScale()
    {
        return 2.0f;
    }

    @Override
    public float getAmplitudeRandom()
    {
        return 1.0f;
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

    @Override
    public float getMinHeight()
    {
        return super.getMinHeight() / 4.0f;
    }

    @Override
    public float getMaxSlope()
    {
        return super.getMaxSlope() / 1.5f;
    }

    @Override
    public float getEndX()
    {
        return 1f;
    }
}
