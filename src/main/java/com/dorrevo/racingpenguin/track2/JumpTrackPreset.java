/*
 * Builds a track that alternates seven two-segment jump blocks with seven four-segment flat
 * stretches, running from (0, 8) to about (95.2, 5). Each segment i adds points 2i+1 and 2i+2 as
 * offsets from point 2i, so the loops must run in order over the unbroken segment range 0..41.
 * Through the base preset, only checkpoint indices up to 2*42-2 = 82 count, which gives 18 points.
 */
package com.dorrevo.racingpenguin.track2;

public class JumpTrackPreset extends BaseTrackPreset {

    @Override
    public void initialize() {
        xs = new float[201];
        ys = new float[201];
        weights = new float[201];

        for (int i = 0; i < getSegmentCount(); i++) {
            // weights is indexed by segment, not by point. Jump segments keep this 0, and the flat
            // loops overwrite their own segments with 0.5.
            weights[i] = 0;
        }

        xs[0] = 0;
        ys[0] = 8;

        //subida/descida
        for (int i = 0; i < 2; i++) {
            // Each jump loop runs once. The body handles segment i, the inner i++ moves to i+1,
            // and the header's i++ then reaches the bound, so each loop covers exactly two
            // segments. Here y goes 8 → 11 → 8 → 9 → 6 while x advances by 1, 3, 3 and 1.
            xs[i * 2 + 1] = xs[i * 2] + 1;
            ys[i * 2 + 1] = ys[i * 2] + 3f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 3;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 3f;

            i++;

            xs[i * 2 + 1] = xs[i * 2] + 3;
            ys[i * 2 + 1] = ys[i * 2] + 1f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 1;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 3f;
        }

        //trecho plano
        for (int i = 2; i < 6; i++) {
            // Each flat segment adds two 0.7-wide steps with no change in y, so a four-segment
            // stretch spans 5.6 in x; here y stays at 6.
            weights[i] = 0.5f;

            xs[i * 2 + 1] = xs[i * 2] + 0.7f;
            ys[i * 2 + 1] = ys[i * 2] + 0f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 0.7f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0f;
        }

        //subida/descida
        for (int i = 6; i < 8; i++) {
            xs[i * 2 + 1] = xs[i * 2] + 1;
            // The +4 first crest and the small last drop give this block a net gain of 3, with y
            // running 6 → 10 → 9 → 10 → 9.
            ys[i * 2 + 1] = ys[i * 2] + 4f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 3;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 1;

            i++;

            xs[i * 2 + 1] = xs[i * 2] + 3;
            ys[i * 2 + 1] = ys[i * 2] + 1;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 1;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 1;
        }

        //trecho plano
        for (int i = 8; i < 12; i++) {
            weights[i] = 0.5f;

            xs[i * 2 + 1] = xs[i * 2] + 0.7f;
            ys[i * 2 + 1] = ys[i * 2] + 0f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 0.7f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0f;
        }

        //subida/descida
        for (int i = 12; i < 14; i++) {
            xs[i * 2 + 1] = xs[i * 2] + 1;
            ys[i * 2 + 1] = ys[i * 2] + 2f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 3;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 1;

            i++;

            xs[i * 2 + 1] = xs[i * 2] + 3;
            ys[i * 2 + 1] = ys[i * 2] + 1;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 1;
            // The last drop of 5 makes this block net -3: y runs 9 → 11 → 10 → 11 → 6.
            ys[i * 2 + 2] = ys[i * 2 + 1] - 5;
        }

        //trecho plano
        for (int i = 14; i < 18; i++) {
            weights[i] = 0.5f;

            xs[i * 2 + 1] = xs[i * 2] + 0.7f;
            ys[i * 2 + 1] = ys[i * 2] + 0f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 0.7f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0f;
        }

        //subida/descida
        for (int i = 18; i < 20; i++) {
            xs[i * 2 + 1] = xs[i * 2] + 1;
            // This block and the one at segment 24 each gain 1, which lifts the following flat
            // stretches to heights 7 and then 8.
            ys[i * 2 + 1] = ys[i * 2] + 2f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 3;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 1;

            i++;

            xs[i * 2 + 1] = xs[i * 2] + 3;
            ys[i * 2 + 1] = ys[i * 2] + 1;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 1;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 1;
        }

        //trecho plano
        for (int i = 20; i < 24; i++) {
            weights[i] = 0.5f;

            xs[i * 2 + 1] = xs[i * 2] + 0.7f;
            ys[i * 2 + 1] = ys[i * 2] + 0f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 0.7f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0f;
        }

        //subida/descida
        for (int i = 24; i < 26; i++) {
            xs[i * 2 + 1] = xs[i * 2] + 1;
            ys[i * 2 + 1] = ys[i * 2] + 2f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 3;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 1;

            i++;

            xs[i * 2 + 1] = xs[i * 2] + 3;
            ys[i * 2 + 1] = ys[i * 2] + 1;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 1;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 1;
        }

        //trecho plano
        for (int i = 26; i < 30; i++) {
            weights[i] = 0.5f;

            xs[i * 2 + 1] = xs[i * 2] + 0.7f;
            ys[i * 2 + 1] = ys[i * 2] + 0f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 0.7f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0f;
        }

        //subida/descida
        for (int i = 30; i < 32; i++) {
            xs[i * 2 + 1] = xs[i * 2] + 1;
            ys[i * 2 + 1] = ys[i * 2] + 2f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 3;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 1;

            i++;

            xs[i * 2 + 1] = xs[i * 2] + 3;
            ys[i * 2 + 1] = ys[i * 2] + 1;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 1;
            // The drop of 4 makes this block net -2, from 8 down to 6.
            ys[i * 2 + 2] = ys[i * 2 + 1] - 4;
        }

        //trecho plano
        for (int i = 32; i < 36; i++) {
            weights[i] = 0.5f;

            xs[i * 2 + 1] = xs[i * 2] + 0.7f;
            ys[i * 2 + 1] = ys[i * 2] + 0f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 0.7f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0f;
        }

        //subida/descida
        for (int i = 36; i < 38; i++) {
            xs[i * 2 + 1] = xs[i * 2] + 1;
            ys[i * 2 + 1] = ys[i * 2] + 2f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 3;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 1;

            i++;

            xs[i * 2 + 1] = xs[i * 2] + 3;
            ys[i * 2 + 1] = ys[i * 2] + 1;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 1;
            // The final jump block nets -1, so the last flat stretch stays at height 5 through
            // point 84.
            ys[i * 2 + 2] = ys[i * 2 + 1] - 3;
        }

        //trecho plano
        for (int i = 38; i < 42; i++) {
            weights[i] = 0.5f;

            xs[i * 2 + 1] = xs[i * 2] + 0.7f;
            ys[i * 2 + 1] = ys[i * 2] + 0f;

            xs[i * 2 + 2] = xs[i * 2 + 1] + 0.7f;
            ys[i * 2 + 2] = ys[i * 2 + 1] - 0f;
        }
    }

    @Override
    public int getSegmentCount() {
        // This must match the loops, which fill segments 0..41, so the last point written is index
        // 84.
        return 42;
    }

    @Override
    public int getWavePeriod() {
        // A wave period of 1, overriding the base preset's 2.
        return 1;
    }
}
