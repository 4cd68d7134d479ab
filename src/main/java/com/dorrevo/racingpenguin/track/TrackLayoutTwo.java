/*
 * Builds a fixed track profile from (0, 2.5). In initialize, each segment i adds points 2i+1 and
 * 2i+2 as offsets from point 2i, and the loops must cover segments 0..26 in order with no gaps.
 * Two of the loops move i by hand so that each pass lays four segments. getCheckpoints then reads
 * the filled xs and ys, so it gives meaningful positions only after initialize has run.
 */
package com.dorrevo.racingpenguin.track;

import com.dorrevo.util.Vector2;
import com.dorrevo.racingpenguin.Terrain;

public class TrackLayoutTwo extends Terrain {

   @Override
   public void initialize() {
       // weights is allocated but never written, so every entry stays 0.
       xs = new float[201];
       ys = new float[201];
       weights = new float[201];

       xs[0] = 0;
       ys[0] = 2.5f;

       for (int i = 0; i < 1; i++) {
           xs[i * 2 + 1] = xs[i * 2] + 2;
           ys[i * 2 + 1] = ys[i * 2] + 0.6f;

           xs[i * 2 + 2] = xs[i * 2 + 1] + 2;
           ys[i * 2 + 2] = ys[i * 2 + 1] - 0.7f;
       }

       for (int i = 1; i < 4; i++) {
           xs[i * 2 + 1] = xs[i * 2] + 2;
           ys[i * 2 + 1] = ys[i * 2] + 0.5f;

           xs[i * 2 + 2] = xs[i * 2 + 1] + 2;
           ys[i * 2 + 2] = ys[i * 2 + 1] - 0.6f;
       }

       for (int i = 4; i < 7; i++) {
           xs[i * 2 + 1] = xs[i * 2] + 1.1f;
           ys[i * 2 + 1] = ys[i * 2] + 0.6f;

           xs[i * 2 + 2] = xs[i * 2 + 1] + 1.1f;
           ys[i * 2 + 2] = ys[i * 2 + 1] - 0.6f;
       }

       // One pass covers four segments: the body writes segments i and i+1, adds 2 to i and writes
       // the next two. The header's i+=2 then takes i from 9 to 11 and ends the loop, so segments
       // 7-10 are filled and the next loop starts exactly at 11.
       for(int i = 7; i < 11; i+=2) {
           xs[i * 2 + 1] = xs[i * 2] + 1.25f;
           ys[i * 2 + 1] = ys[i * 2] + 0.6f;

           xs[i * 2 + 2] = xs[i * 2 + 1] + 3f;
           ys[i * 2 + 2] = ys[i * 2 + 1] - 1.5f;

           xs[i * 2 + 3] = xs[i * 2 + 2] + 1f;
           ys[i * 2 + 3] = ys[i * 2 + 2] + 0.6f;

           xs[i * 2 + 4] = xs[i * 2 + 3] + 3f;
           ys[i * 2 + 4] = ys[i * 2 + 3] - 0.3f;

           i+=2;

           xs[i * 2 + 1] = xs[i * 2] + 2f;
           ys[i * 2 + 1] = ys[i * 2] + 1.2f;

           xs[i * 2 + 2] = xs[i * 2 + 1] + 2f;
           ys[i * 2 + 2] = ys[i * 2 + 1] - 0.6f;

           xs[i * 2 + 3] = xs[i * 2 + 2] + 2f;
           ys[i * 2 + 3] = ys[i * 2 + 2] + 0.6f;

           xs[i * 2 + 4] = xs[i * 2 + 3] + 2f;
           ys[i * 2 + 4] = ys[i * 2 + 3] - 0.6f;
       }

       for (int i = 11; i < 13; i++) {
           xs[i * 2 + 1] = xs[i * 2] + 2f;
           ys[i * 2 + 1] = ys[i * 2] + 0.6f;

           xs[i * 2 + 2] = xs[i * 2 + 1] + 2f;
           ys[i * 2 + 2] = ys[i * 2 + 1] - 0.6f;
       }

       for (int i = 13; i < 19; i++) {
           xs[i * 2 + 1] = xs[i * 2] + 3.2f;
           ys[i * 2 + 1] = ys[i * 2] + 1.2f;

           xs[i * 2 + 2] = xs[i * 2 + 1] + 3.2f;
           ys[i * 2 + 2] = ys[i * 2 + 1] - 1.2f;
       }

       // This uses the same pattern: a single pass from 19 fills segments 19-22 and leaves off
       // where the loop starting at 23 picks up.
       for(int i = 19; i < 23; i+=2) {
           xs[i * 2 + 1] = xs[i * 2] + 3.5f;
           ys[i * 2 + 1] = ys[i * 2] + 1.2f;

           xs[i * 2 + 2] = xs[i * 2 + 1] + 3.5f;
           ys[i * 2 + 2] = ys[i * 2 + 1] - 2.4f;

           xs[i * 2 + 3] = xs[i * 2 + 2] + 1.75f;
           ys[i * 2 + 3] = ys[i * 2 + 2] + 1.2f;

           xs[i * 2 + 4] = xs[i * 2 + 3] + 5.25f;
           ys[i * 2 + 4] = ys[i * 2 + 3] - 0.6f;

           i+=2;

           xs[i * 2 + 1] = xs[i * 2] + 3.5f;
           ys[i * 2 + 1] = ys[i * 2] + 1.8f;

           xs[i * 2 + 2] = xs[i * 2 + 1] + 3.5f;
           ys[i * 2 + 2] = ys[i * 2 + 1] - 1.2f;

           xs[i * 2 + 3] = xs[i * 2 + 2] + 3.5f;
           ys[i * 2 + 3] = ys[i * 2 + 2] + 1.2f;

           xs[i * 2 + 4] = xs[i * 2 + 3] + 3.5f;
           ys[i * 2 + 4] = ys[i * 2 + 3] - 1.2f;
       }

       for (int i = 23; i < 27; i++) {
           xs[i * 2 + 1] = xs[i * 2] + 3.5f;
           ys[i * 2 + 1] = ys[i * 2] + 1.2f;

           xs[i * 2 + 2] = xs[i * 2 + 1] + 3.5f;
           ys[i * 2 + 2] = ys[i * 2 + 1] - 1.2f;
       }
   }

    @Override
    public int getSegmentCount() {
        // This matches the last loop's bound of 27, so the final point is index 54.
        return 27;
    }

    @Override
    public float getCurvature() {
        return 0.1f;
    }

    @Override
    public int getPointCount() {
        return 8;
    }

    @Override
    public Vector2[] getCheckpoints () {
        // The array is sized by getPointCount, so that value has to stay 8 to fit the eight
        // assignments below. Each checkpoint is a track point lifted by a fixed offset, and some
        // are also shifted left; for example, points[2] sits 1 left of and 2 above point 19.
        Vector2[] points = new Vector2[getPointCount()];

        points[0] = new Vector2(xs[4], ys[4] + 1);

        points[1] = new Vector2(xs[8], ys[8] + 1);

        points[2] = new Vector2(xs[19] - 1, ys[19] + 2);

        points[3] = new Vector2(xs[28], ys[28] + 2.7f);

        points[4] = new Vector2(xs[43] - 1, ys[43] + 4.2f);

        points[5] = new Vector2(xs[43], ys[43] + 4.6f);

        points[6] = new Vector2(xs[44] - .8f, ys[44] + 6f);

        points[7] = new Vector2(xs[44], ys[44] + 6f);

        return points;
    }
}
