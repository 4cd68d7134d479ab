/*
 * Builds a straight slope from (0, 8.5). Every point steps 1 right and 0.1 down, so the 36
 * segments end near (72, 1.3) at point 72, with each segment weighted -0.5.
 */
package com.dorrevo.racingpenguin.track2;

public class DownhillTrackPreset extends BaseTrackPreset {

    @Override
    public void initialize() {
        xs = new float[201];
        ys = new float[201];
        weights = new float[201];

        xs[0] = 0;
        ys[0] = 8.5f;

        for (int i = 0; i < getSegmentCount(); i++) {
            xs[i * 2 + 1] = xs[i * 2] + 1;
            ys[i * 2 + 1] = ys[i * 2] - .1f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 1;
            ys[i * 2 + 2] = ys[i * 2 + 1] - .1f;

            weights[i] = -0.5f;
        }
    }

    @Override
    public int getSegmentCount() {
        return 36;
    }
}
