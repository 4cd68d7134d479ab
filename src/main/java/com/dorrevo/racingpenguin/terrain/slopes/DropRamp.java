/*
 * Generated 46-segment slope that changes only shape settings: Y amplitude 2, step scale 1.5 and
 * random amplitude 0.8, leaving gravity and drag at the base values.
 */
package com.dorrevo.racingpenguin.terrain.slopes;

import com.dorrevo.racingpenguin.Terrain;

public class DropRamp extends Terrain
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
        return 46;
    }

    @Override
    public float getAmplitudeY()
    {
        return 2f;
    }

    @Override
    public float getStepScale()
    {
        return 1.5f;
    }

    @Override
    public float getAmplitudeRandom()
    {
        return 0.8f;
    }
}
