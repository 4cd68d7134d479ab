/*
 * Generated 62-segment slope with step scale 2 that also replaces the base gravity, flight gravity
 * and look-ahead.
 */
package com.dorrevo.racingpenguin.terrain.slopes;

import com.dorrevo.racingpenguin.Terrain;

/**
 * Same derived drags as SpringRamp (a quarter of horizontal drag, rising drag / 1.5); differs in segment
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

    /**
     * Ground gravity is ten times the -5 flight gravity below.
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

    /**
     * Derived from the base rather than fixed, so a base of 8 gives 2.
     */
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

    /**
     * A fixed look-ahead of 1, the same value LoopRamp, SpringRamp and SteepRamp return.
     */
    @Override
    public float getLookAhead()
    {
        return 1f;
    }
}
