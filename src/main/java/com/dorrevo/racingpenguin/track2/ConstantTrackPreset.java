/*
 * Sets up a generated track. initialize allocates the arrays, gives weight entries 0..31 the value
 * 1, and only then calls generate(). The overrides fix amplitude 1, step scale 3, random amplitude
 * 0 and 32 segments.
 */
package com.dorrevo.racingpenguin.track2;

public class ConstantTrackPreset extends BaseTrackPreset {

    @Override
    public void initialize() {
        xs = new float[201];
        ys = new float[201];
        weights = new float[201];

        for (int i = 0; i < getSegmentCount(); i++) {
            weights[i] = 1;
        }
        generate();
    }

    @Override
    public float getAmplitudeY() {
        return 1;
    }

    @Override
    public float getStepScale() {
        return 3;
    }

    @Override
    public float getAmplitudeRandom() {
        return 0;
    }

    @Override
    public int getSegmentCount() {
        return 32;
    }

    @Override
    public int getWavePeriod() {
        // A wave period of 1 instead of the base preset's 2.
        return 1;
    }
}
