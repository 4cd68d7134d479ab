/*
 * Hand-builds a fixed 43-segment track of hills on a 3.5 baseline by filling the inherited xs and
 * ys point arrays, then reports that count through getSegmentCount. Segment k spans points 2k,
 * 2k+1 and 2k+2, so each segment's end point is the next one's start, and the loops must run in
 * index order. The last step reads getSegmentCount to find the final segment, so that count and
 * the loop bounds have to agree.
 */
package com.dorrevo.racingpenguin.shape;

import com.dorrevo.racingpenguin.Terrain;

public class RollingHills extends Terrain
{
    @Override
    public void initialize()
    {
        // Room for 201 points; 43 segments sharing end points need 87 of them, indices 0 to 86.
        xs = new float[201];
        ys = new float[201];
        weights = new float[201];
        // Start point (0, 3.5); every segment below ends back at 3.5, so only the middle of a dip
        // pair leaves the baseline low.
        xs[0] = 0;
        ys[0] = 3.5f;
        // Segments 0 to 2 are bumps 3 wide and 0.5 high; segment 0 runs (0, 3.5), (1.5, 4), (3,
        // 3.5).
        for (int i = 0; i < 3; i++)
        {
            xs[i * 2 + 1] = xs[i * 2] + 1.5f;
            ys[i * 2 + 1] = ys[i * 2] + 0.5f;
            xs[i * 2 + 2] = xs[i * 2 + 1] + 1.5f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0.5f;
        }
        // Segment 3 alone is a taller bump of 1.5.
        for (int i = 3; i < 4; i++)
        {
            xs[i * 2 + 1] = xs[i * 2] + 1.5f;
            ys[i * 2 + 1] = ys[i * 2] + 1.5f;
            xs[i * 2 + 2] = xs[i * 2 + 1] + 1.5f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 1.5f;
        }

        for (int i = 4; i < 6; i++)
        {
            xs[i * 2 + 1] = xs[i * 2] + 1.5f;
            ys[i * 2 + 1] = ys[i * 2] + 0.5f;
            xs[i * 2 + 2] = xs[i * 2 + 1] + 1.5f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0.5f;
        }
        // A single pass writes two segments, 6 and 7: segment 6 rises to 4 and drops to 1.5,
        // segment 7 climbs back to 4 and settles at 3.5, which is why the next loop starts at 8.
        for (int i = 6; i < 7; i++)
        {
            xs[i * 2 + 1] = xs[i * 2] + 1.5f;
            ys[i * 2 + 1] = ys[i * 2] + 0.5f;
            xs[i * 2 + 2] = xs[i * 2 + 1] + 1.5f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 2.5f;

            xs[i * 2 + 3] = xs[i * 2 + 2] + 1.5f;
            ys[i * 2 + 3] = ys[i * 2 + 2] + 2.5f;
            xs[i * 2 + 4] = xs[i * 2 + 3] + 1.5f;
            ys[i * 2 + 4] = ys[i * 2 + 3] - 0.5f;
        }

        // Segments 8 to 15 repeat the sequence of segments 0 to 7.
        for (int i = 8; i < 11; i++)
        {
            xs[i * 2 + 1] = xs[i * 2] + 1.5f;
            ys[i * 2 + 1] = ys[i * 2] + 0.5f;
            xs[i * 2 + 2] = xs[i * 2 + 1] + 1.5f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0.5f;
        }
        for (int i = 11; i < 12; i++)
        {
            xs[i * 2 + 1] = xs[i * 2] + 1.5f;
            ys[i * 2 + 1] = ys[i * 2] + 1.5f;
            xs[i * 2 + 2] = xs[i * 2 + 1] + 1.5f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 1.5f;
        }

        for (int i = 12; i < 14; i++)
        {
            xs[i * 2 + 1] = xs[i * 2] + 1.5f;
            ys[i * 2 + 1] = ys[i * 2] + 0.5f;
            xs[i * 2 + 2] = xs[i * 2 + 1] + 1.5f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0.5f;
        }
        for (int i = 14; i < 15; i++)
        {
            xs[i * 2 + 1] = xs[i * 2] + 1.5f;
            ys[i * 2 + 1] = ys[i * 2] + 0.5f;
            xs[i * 2 + 2] = xs[i * 2 + 1] + 1.5f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 2.5f;

            xs[i * 2 + 3] = xs[i * 2 + 2] + 1.5f;
            ys[i * 2 + 3] = ys[i * 2 + 2] + 2.5f;
            xs[i * 2 + 4] = xs[i * 2 + 3] + 1.5f;
            ys[i * 2 + 4] = ys[i * 2 + 3] - 0.5f;
        }

        // From segment 16, starting at x 48, segments are 4 wide with bumps of 1, a tall bump of 2
        // and a dip of 3.5.
        for (int i = 16; i < 19; i++)
        {
            xs[i * 2 + 1] = xs[i * 2] + 2f;
            ys[i * 2 + 1] = ys[i * 2] + 1f;
            xs[i * 2 + 2] = xs[i * 2 + 1] + 2f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 1f;
        }
        for (int i = 19; i < 20; i++)
        {
            xs[i * 2 + 1] = xs[i * 2] + 2f;
            ys[i * 2 + 1] = ys[i * 2] + 2f;
            xs[i * 2 + 2] = xs[i * 2 + 1] + 2f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 2f;
        }

        for (int i = 20; i < 22; i++)
        {
            xs[i * 2 + 1] = xs[i * 2] + 2f;
            ys[i * 2 + 1] = ys[i * 2] + 1f;
            xs[i * 2 + 2] = xs[i * 2 + 1] + 2f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 1f;
        }
        for (int i = 22; i < 23; i++)
        {
            xs[i * 2 + 1] = xs[i * 2] + 2f;
            ys[i * 2 + 1] = ys[i * 2] + 1f;
            xs[i * 2 + 2] = xs[i * 2 + 1] + 2f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 3.5f;

            xs[i * 2 + 3] = xs[i * 2 + 2] + 2f;
            ys[i * 2 + 3] = ys[i * 2 + 2] + 3.5f;
            xs[i * 2 + 4] = xs[i * 2 + 3] + 2f;
            ys[i * 2 + 4] = ys[i * 2 + 3] - 1f;
        }

        // Segments 24 to 31 use a taller bump of 2.5 at segment 27 and a dip at segment 30.
        for (int i = 24; i < 27; i++)
        {
            xs[i * 2 + 1] = xs[i * 2] + 2f;
            ys[i * 2 + 1] = ys[i * 2] + 1f;
            xs[i * 2 + 2] = xs[i * 2 + 1] + 2f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 1f;
        }
        for (int i = 27; i < 28; i++)
        {
            xs[i * 2 + 1] = xs[i * 2] + 2f;
            ys[i * 2 + 1] = ys[i * 2] + 2.5f;
            xs[i * 2 + 2] = xs[i * 2 + 1] + 2f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 2.5f;

        }
        for (int i = 28; i < 30; i++)
        {
            xs[i * 2 + 1] = xs[i * 2] + 2f;
            ys[i * 2 + 1] = ys[i * 2] + 1f;
            xs[i * 2 + 2] = xs[i * 2 + 1] + 2f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 1f;

        }
        for (int i = 30; i < 31; i++)
        {
            xs[i * 2 + 1] = xs[i * 2] + 2f;
            ys[i * 2 + 1] = ys[i * 2] + 1f;
            xs[i * 2 + 2] = xs[i * 2 + 1] + 2f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 3.5f;

            xs[i * 2 + 3] = xs[i * 2 + 2] + 2f;
            ys[i * 2 + 3] = ys[i * 2 + 2] + 3.5f;
            xs[i * 2 + 4] = xs[i * 2 + 3] + 2f;
            ys[i * 2 + 4] = ys[i * 2 + 3] - 1f;
        }

        for (int i = 32; i < 35; i++)
        {
            xs[i * 2 + 1] = xs[i * 2] + 2f;
            ys[i * 2 + 1] = ys[i * 2] + 1f;
            xs[i * 2 + 2] = xs[i * 2 + 1] + 2f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 1f;

        }
        for (int i = 35; i < 36; i++)
        {
            xs[i * 2 + 1] = xs[i * 2] + 2f;
            ys[i * 2 + 1] = ys[i * 2] + 2.5f;
            xs[i * 2 + 2] = xs[i * 2 + 1] + 2f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 2.5f;

        }
        // Plain bumps for segments 36 to 42; the last one ends at x 156 before the stretch below.
        for (int i = 36; i < 43; i++)
        {
            xs[i * 2 + 1] = xs[i * 2] + 2f;
            ys[i * 2 + 1] = ys[i * 2] + 1f;
            xs[i * 2 + 2] = xs[i * 2 + 1] + 2f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 1f;

        }

        // The chained assignment copies ys[84], which is 3.5, into ys[86] and then ys[85], making
        // the final segment flat.
        ys[this.getSegmentCount() * 2 - 1] =
                ys[this.getSegmentCount() * 2] =
                        ys[this.getSegmentCount() * 2 - 2];
        // The end moves from 156 to 171 and the middle point from 154 to 162, giving a flat
        // run-out 19 wide from x 152.
        xs[this.getSegmentCount() * 2] += 15f;
        xs[this.getSegmentCount() * 2 - 1] += 8f;
    }

    /**
     * Must match the 43 segments the loops write, since initialize uses it to index the last
     * segment.
     */
    @Override
    public int getSegmentCount()
    {
        return 43;
    }
}
