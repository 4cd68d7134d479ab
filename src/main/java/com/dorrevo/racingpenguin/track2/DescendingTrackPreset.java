/*
 * Builds an even sawtooth slope from (0, 7). Each of the 30 segments rises 0.4 and then drops 0.6
 * over 2 units of x, ending near (60, 1) at point 60, with every segment weighted -0.5.
 */
package com.dorrevo.racingpenguin.track2;

public class DescendingTrackPreset extends BaseTrackPreset {

    @Override
    public void initialize() {
        xs = new float[201];
        ys = new float[201];
        weights = new float[201];

        xs[0] = 0;
        ys[0] = 7;

        for (int i = 0; i < getSegmentCount(); i++) {
            xs[i * 2 + 1] = xs[i * 2] + 1;
            ys[i * 2 + 1] = ys[i * 2] + 0.4f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 1;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0.6f;

            weights[i] = -0.5f;
        }
    }

    @Override
    public int getSegmentCount() {
        return 30;
    }
}
