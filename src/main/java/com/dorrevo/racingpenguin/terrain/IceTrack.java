/*
 * Fills the point arrays for a 29-segment profile: three short descending steps, then paired bumps
 * that keep the height level to the end.
 */
package com.dorrevo.racingpenguin.terrain;

public class IceTrack extends BaseTrack {

    @Override
    public int getSegmentCount() {
        return 29;
    }

    @Override
    public void initialize() {
        xs = new float[201];
        ys = new float[201];
        weights = new float[201];

        xs[0] = 0f;
        ys[0] = 1;

        // Each of segments 0 to 2 nets +0.5 - 0.8 = -0.3, so y falls from 1 to about 0.1 by point
        // 6 (x 4.5).
        for(int i = 0; i < 3; i++){
            xs[i * 2 + 1] = xs[i * 2] + 0.5f;
            ys[i * 2 + 1] = ys[i * 2] + 0.5f;
            xs[i * 2 + 2] = xs[i * 2 + 1] + 1f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0.8f;
        }

        // Each pass writes two segments (points 2i+1 to 2i+4) with no net height change. With i =
        // 3, 5, ..., 27 the last point is 58 = 2 * 29, so getSegmentCount() minus 3 must stay even
        // or the last pass writes past that point.
        for(int i = 3; i < getSegmentCount(); i += 2){
            xs[i * 2 + 1] = xs[i * 2] + 1f;
            ys[i * 2 + 1] = ys[i * 2] + 0.5f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 0.5f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0.25f;

            xs[i * 2 + 3] = xs[i * 2 + 2] + 0.5f;
            ys[i * 2 + 3] = ys[i * 2 + 2] + 0.25f;

            xs[i * 2 + 4] = xs[i * 2 + 3] + 1f;
            ys[i * 2 + 4] = ys[i * 2 + 3] - 0.5f;
        }
    }
}
