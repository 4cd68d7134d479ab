package com.dorrevo.racingpenguin.terrain.slopes;

import com.dorrevo.racingpenguin.Terrain;

/**
 * Minimum height is a quarter of the base and max slope is the base divided by 1.5, so a base
 * slope of 3 gives 2.
 */
public class SpringRamp extends Terrain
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
        return 58;
    }

    @Override
    public float getAmplitudeY()
    {
        return 1.0f;
    }

    /**
     * Step scale 2 pairs with random amplitude 0.8 here; CliffRamp keeps the step but raises both
     * amplitudes.
     */
    @Override
    public float getStepScale()
    {
        return 2.0f;
    }

    @Override
    public float getAmplitudeRandom()
    {
        return 0.8f;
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
