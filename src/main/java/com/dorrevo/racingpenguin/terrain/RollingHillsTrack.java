/*
 * Lays out a 36-segment profile of level bumps that widen and then narrow again, ending in a long
 * flat run-out.
 */
package com.dorrevo.racingpenguin.terrain;

public class RollingHillsTrack extends BaseTrack {

    @Override
    public int getSegmentCount() {
        return 36;
    }

    @Override
    public void initialize() {
        xs = new float[201];
        ys = new float[201];
        weights = new float[201];
        xs[0] = 0f;
        ys[0] = 1;
        // Every loop nets zero height, so points 0 to 72 all sit near y 1; only the bump widths
        // differ (1.2, 1.8, 2.4, then 1.2 in x per segment).
        for(int i = 0; i < 4; i++){
            xs[i * 2 + 1] = xs[i * 2] + 0.6f;
            ys[i * 2 + 1] = ys[i * 2] + 0.4f;
            xs[i * 2 + 2] = xs[i * 2 + 1] + 0.6f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0.4f;
        }
        for(int i = 4; i < 12; i++){
            xs[i * 2 + 1] = xs[i * 2] + 0.9f;
            ys[i * 2 + 1] = ys[i * 2] + 0.6f;
            xs[i * 2 + 2] = xs[i * 2 + 1] + 0.9f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0.6f;
        }
        for(int i = 12; i < 24; i++){
            xs[i * 2 + 1] = xs[i * 2] + 1.2f;
            ys[i * 2 + 1] = ys[i * 2] + 0.8f;
            xs[i * 2 + 2] = xs[i * 2 + 1] + 1.2f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0.8f;
        }
        for(int i = 24; i < 36; i++){
            xs[i * 2 + 1] = xs[i * 2] + 0.6f;
            ys[i * 2 + 1] = ys[i * 2] + 0.4f;
            xs[i * 2 + 2] = xs[i * 2 + 1] + 0.6f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0.4f;
        }
        // These lines must run after the loops. They flatten the last segment by copying the y of
        // point 70 into points 71 and 72, then stretch it, moving point 71 from x 61.8 to 69.8 and
        // point 72 from x 62.4 to 77.4.
        ys[getSegmentCount() * 2 - 1] = ys[getSegmentCount() * 2] = ys[getSegmentCount() * 2 - 2];
        xs[getSegmentCount() * 2] += 15f;
        xs[getSegmentCount() * 2 - 1] += 8f;
    }
}
