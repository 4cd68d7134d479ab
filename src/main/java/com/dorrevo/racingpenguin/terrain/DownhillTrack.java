/*
 * Builds a fixed 52-segment track profile, two points per segment, with each point placed as an
 * offset from the one before it. initialize fills xs and ys up to index 104 and allocates weights.
 * getCheckpoints passes ten even point indices to getPointsAt.
 */
package com.dorrevo.racingpenguin.terrain;

import com.dorrevo.util.Vector2;

public class DownhillTrack extends BaseTrack {

    @Override
    public int getSegmentCount() {
        return 52;
    }

    @Override
    public int getPointCount() {
        return 9;
    }

    @Override
    public Vector2[] getCheckpoints(){
        int[] ids = new int[10];

        // ids become 2, 4, ..., 20 (2 + 2i for i = 0 to 9), the start points of segments 1 to 10.
        for(int i = 0; i < ids.length; i ++) {
            ids[i] = 2 + i*2;
        }

        return getPointsAt(ids);
    }

    @Override
    public void initialize() {
        // The 201 slots leave room beyond the 105 points (indices 0 to 104) that this profile
        // writes.
        xs = new float[201];
        ys = new float[201];
        weights = new float[201];

        xs[0] = 0;
        ys[0] = 1;

        xs[1] = xs[0] + 1f;
        ys[1] = ys[0] + 0.5f;

        xs[2] = xs[1] + 3f;
        ys[2] = ys[1] - 0.5f;

        // Segments 1 to 4 are level: y changes by zero and x by 2 per segment, taking x from 4 to
        // 12 at y 1.
        for(int i = 1; i < 5; i++) {
            xs[i*2 + 1] = xs[i*2] + 1f;
            ys[i*2 + 1] = ys[i*2] + 0f;
            xs[i*2 + 2] = xs[i*2 + 1] + 1f;
            ys[i*2 + 2] = ys[i*2 + 1] - 0f;
        }

        // Segments 5 to 9 are also level but only 0.2 wide each, so points 10 to 20 span x 12 to
        // 13.
        for(int i = 5; i < 10; i++) {
            xs[i*2 + 1] = xs[i*2] + 0.1f ;
            ys[i*2 + 1] = ys[i*2] + 0f;
            xs[i*2 + 2] = xs[i*2 + 1] + 0.1f;
            ys[i*2 + 2] = ys[i*2 + 1] - 0f;
        }

        // Segments 10 and 11 are hand-placed; the 15-wide, 6-high rise to point 23 lifts the track
        // from y about 1 at point 20 to about 7 at point 24 (x about 36).
        xs[21] = xs[20] + 2f ;
        ys[21] = ys[20] + 1f;

        xs[22] = xs[21] + 5f;
        ys[22] = ys[21] - 0.5f;

        xs[23] = xs[22] + 15f ;
        ys[23] = ys[22] + 6f;

        xs[24] = xs[23] + 1f;
        ys[24] = ys[23] - 0.5f;

        // Segments 12 to 24 are 0.5-high bumps with no net change, so y stays near 7 up to point
        // 50.
        for(int i = 12; i < 25; i++) {
            xs[i*2 + 1] = xs[i*2] + 1f;
            ys[i*2 + 1] = ys[i*2] + 0.5f;
            xs[i*2 + 2] = xs[i*2 + 1] + 1f;
            ys[i*2 + 2] = ys[i*2 + 1] - 0.5f;
        }

        // Each segment here nets 0.2 - 0.7 = -0.5, so 13 segments drop y by 6.5, from about 7 at
        // point 50 to about 0.5 at point 76.
        for(int i = 25; i < 38; i++) {
            xs[i*2 + 1] = xs[i*2] + 1f;
            ys[i*2 + 1] = ys[i*2] + 0.2f;
            xs[i*2 + 2] = xs[i*2 + 1] + 1f;
            ys[i*2 + 2] = ys[i*2 + 1] - 0.7f;
        }

        // Rises and falls of 0.2 cancel out, holding y near 0.5 through the last point, 104 = 2 *
        // getSegmentCount().
        for(int i = 38; i < 52; i++) {
            xs[i*2 + 1] = xs[i*2] + 1f;
            ys[i*2 + 1] = ys[i*2] + 0.2f;
            xs[i*2 + 2] = xs[i*2 + 1] + 1f;
            ys[i*2 + 2] = ys[i*2 + 1] - 0.2f;
        }
    }
}
