/*
 * Generated slope that overrides only its segment count of 34, taking every other tuning value
 * from the base class.
 */
package com.dorrevo.racingpenguin.terrain.slopes;

import com.dorrevo.racingpenguin.Terrain;

public class GentleRamp extends Terrain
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
        return 34;
    }
}
