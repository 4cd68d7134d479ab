package com.dorrevo.racingpenguin.terrain.slopes;

import com.dorrevo.racingpenguin.Terrain;

/**
 * Horizontal drag is a quarter of the base and rising drag is the base divided by 1.5, so a base
 * rising drag of 3 gives 2.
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
    public float getHorizontalDrag()
    {
        return super.getHorizontalDrag() / 4.0f;
    }

    @Override
    public float getRisingDrag()
    {
        return super.getRisingDrag() / 1.5f;
    }

    @Override
    public float getLookAhead()
    {
        return 1f;
    }
}
