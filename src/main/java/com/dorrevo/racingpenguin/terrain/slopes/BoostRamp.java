/*
 * Generated slope of 38 segments with a Y amplitude of 1; all other settings keep the inherited
 * defaults, and the arrays are allocated before generate() runs.
 */
package com.dorrevo.racingpenguin.terrain.slopes;

import com.dorrevo.racingpenguin.Terrain;

public class BoostRamp extends Terrain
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
        return 38;
    }

    @Override
    public float getAmplitudeY()
    {
        return 1f;
    }
}
