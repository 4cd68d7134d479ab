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
     * A third of the base horizontal drag, so a base of 3 gives 1; it is derived so that base
     * changes carry through.
     */
    @Override
    public float getHorizontalDrag()
    {
        return super.getHorizontalDrag() / 3.0f;
    }

    @Override
    public float getLookAhead()
    {
        return 1f;
    }
}
