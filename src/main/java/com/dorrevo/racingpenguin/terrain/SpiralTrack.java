/*
 * Builds a 27-segment profile starting at y 2.5: three descending steps, then three blocks of
 * alternating tall and short double bumps. One extra drop of 2 and two lifts of 1 change the
 * height between the blocks.
 */
package com.dorrevo.racingpenguin.terrain;

public class SpiralTrack extends BaseTrack {


    @Override
    public int getSegmentCount() {
        return 27;
    }

    @Override
    public int getPointCount() {
        return 3;
    }

    @Override
    public void initialize() {
        xs = new float[201];
        ys = new float[201];
        weights = new float[201];
        xs[0] = 0f;
        ys[0] = 2.5f;

        // Segments 0 to 2 each net -0.3, ending at y about 1.6 and x 4.5.
        for(int i = 0; i < 3; i++){
            xs[i * 2 + 1] = xs[i * 2] + 0.5f;
            ys[i * 2 + 1] = ys[i * 2] + 0.5f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 1f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0.8f;
        }

        // The header's i += 2 and the one in the body together make each pass cover four segments,
        // i to i+3, writing points 2i+1 to 2i+8. Each loop's span (12, 4 and 8) must therefore
        // stay a multiple of 4 to tile exactly up to the next loop's start. Passes here use i = 3,
        // 7 and 11 and keep y level.
        for(int i = 3; i < 15; i += 2){
            xs[i * 2 + 1] = xs[i * 2] + 2f;
            ys[i * 2 + 1] = ys[i * 2] + 1f;
            xs[i * 2 + 2] = xs[i * 2 + 1] + 0.75f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0.5f;
            xs[i * 2 + 3] = xs[i * 2 + 2] + 0.75f;
            ys[i * 2 + 3] = ys[i * 2 + 2] + 0.5f;
            xs[i * 2 + 4] = xs[i * 2 + 3] + 2f;
            ys[i * 2 + 4] = ys[i * 2 + 3] - 1f;

            // Moves on to the second pair of segments in this pass; the points written below start
            // at 2i+1 using the new i.
            i+=2;

            xs[i * 2 + 1] = xs[i * 2] + 1f;
            ys[i * 2 + 1] = ys[i * 2] + 0.5f;
            xs[i * 2 + 2] = xs[i * 2 + 1] + 0.5f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0.25f;
            xs[i * 2 + 3] = xs[i * 2 + 2] + 0.5f;
            ys[i * 2 + 3] = ys[i * 2 + 2] + 0.25f;
            xs[i * 2 + 4] = xs[i * 2 + 3] + 1f;
            ys[i * 2 + 4] = ys[i * 2 + 3] - 0.5f;
        }

        for(int i = 15; i < 19; i += 2){
            xs[i * 2 + 1] = xs[i * 2] + 2f;
            ys[i * 2 + 1] = ys[i * 2] + 1f;
            xs[i * 2 + 2] = xs[i * 2 + 1] + 0.75f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0.5f;
            xs[i * 2 + 3] = xs[i * 2 + 2] + 0.75f;
            ys[i * 2 + 3] = ys[i * 2 + 2] + 0.5f;
            xs[i * 2 + 4] = xs[i * 2 + 3] + 2f;
            ys[i * 2 + 4] = ys[i * 2 + 3] - 1f;

            i+=2;

            xs[i * 2 + 1] = xs[i * 2] + 1f;
            ys[i * 2 + 1] = ys[i * 2] + 0.5f;
            xs[i * 2 + 2] = xs[i * 2 + 1] + 0.5f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0.25f;
            xs[i * 2 + 3] = xs[i * 2 + 2] + 0.5f;
            ys[i * 2 + 3] = ys[i * 2 + 2] + 0.25f;
            xs[i * 2 + 4] = xs[i * 2 + 3] + 1f;
            // This drop of 2.5 instead of 0.5 lowers the track by 2, to about -0.4 at point 38.
            ys[i * 2 + 4] = ys[i * 2 + 3] - 2.5f;
        }

        // The first bump here rises 2 instead of 1, so each tall double bump nets +1. With passes
        // at i = 19 and 23, y climbs back to about 1.6 at point 54 = 2 * 27.
        for(int i = 19; i < 27; i += 2){
            xs[i * 2 + 1] = xs[i * 2] + 2f;
            ys[i * 2 + 1] = ys[i * 2] + 2f;
            xs[i * 2 + 2] = xs[i * 2 + 1] + 0.75f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0.5f;
            xs[i * 2 + 3] = xs[i * 2 + 2] + 0.75f;
            ys[i * 2 + 3] = ys[i * 2 + 2] + 0.5f;
            xs[i * 2 + 4] = xs[i * 2 + 3] + 2f;
            ys[i * 2 + 4] = ys[i * 2 + 3] - 1f;

            i+=2;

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
