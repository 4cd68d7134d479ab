/*
 * Generated 42-segment slope whose only other change from the base settings is a random amplitude
 * of 1.
 */
package com.dorrevo.racingpenguin.terrain.slopes;

import com.dorrevo.racingpenguin.Terrain;

public class JumpRamp extends Terrain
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
        return 42;
    }

    @Override
    public float getAmplitudeRandom()
    {
        return 1f;
    }
}
