/*
 * Supplies a fixed track shape to the Terrain base class: a segment count, a curvature value, and
 * an initialize method that fills the inherited xs and ys arrays with hand-set points. Each point
 * is built from its predecessor by adding a small x and y step, so the points form one chain
 * running left to right from (0, 8). Segment i uses points 2i, 2i+1 and 2i+2, so initialize fills
 * indices 0 to 104, which is exactly the 52 segments getSegmentCount reports.
 */
package com.dorrevo.racingpenguin.track;

import com.dorrevo.racingpenguin.Terrain;

public class TrackLayout extends Terrain {

	/**
	 * Must stay equal to the bound of the last loop in initialize: 52 segments need points 0 to
	 * 104, and raising it without adding loops would reach entries left at 0.
	 */
	@Override
	public int getSegmentCount() {
		return 52;
	}

	@Override
	public float getCurvature() {
		return 0.1f;
	}

    // Builds the track's control points, each one offset from the previous point.
    @Override
    public void initialize() {
		int i;
		// Sized 201, which is room for up to 100 segments; only indices 0 to 104 are filled below,
		// and the rest keep Java's default of 0.
		xs = new float[201];
		ys = new float[201];
		weights = new float[201];

    	// Start point (0, 8); every later y is relative to it, so changing it shifts the whole
    	// track up or down.
    	xs[0] = 0;
    	ys[0] = 8.0f;

    	// Segment 0 is written out by hand: x goes 0, 2, 4 and y goes 8, 10, 8, a symmetric rise
    	// and fall.
    	xs[1] = xs[0] + 2.0f;
    	ys[1] = ys[0] + 2.0f;

    	xs[2] = xs[1] + 2.0f;
    	ys[2] = ys[1] - 2.0f;

    	// Each of these two-step loops runs its body exactly once: the body handles segment i,
    	// bumps i, handles segment i+1, and the header's i++ then ends the loop. Here i=1 writes
    	// points 3 and 4, giving (6, 10) and (7, 9.5), then i=2 writes points 5 and 6, giving (8,
    	// 10) and (10, 9). The pair moves x by 6 and y by 2 - 0.5 + 0.5 - 1 = +1.
    	for(i = 1; i < 3; i++) {
	    	xs[i*2+1] = xs[i*2+0] + 2.0f;
	    	ys[i*2+1] = ys[i*2+0] + 2.0f;

	    	xs[i*2+2] = xs[i*2+1] + 1.0f;
	    	ys[i*2+2] = ys[i*2+1] - 0.5f;
	    	i++;

	    	xs[i*2+1] = xs[i*2+0] + 1.0f;
	    	ys[i*2+1] = ys[i*2+0] + 0.5f;

	    	xs[i*2+2] = xs[i*2+1] + 2.0f;
	    	ys[i*2+2] = ys[i*2+1] - 1.0f;
    	}

    	// Starting with +1 instead of +2 makes this pair net zero in y (1 - 0.5 + 0.5 - 1 = 0), so
    	// the track flattens while x still advances by 6.
    	for(i = 3; i < 5; i++) {
	    	xs[i*2+1] = xs[i*2+0] + 2.0f;
	    	ys[i*2+1] = ys[i*2+0] + 1.0f;

	    	xs[i*2+2] = xs[i*2+1] + 1.0f;
	    	ys[i*2+2] = ys[i*2+1] - 0.5f;
	    	i++;

	    	xs[i*2+1] = xs[i*2+0] + 1.0f;
	    	ys[i*2+1] = ys[i*2+0] + 0.5f;

	    	xs[i*2+2] = xs[i*2+1] + 2.0f;
	    	ys[i*2+2] = ys[i*2+1] - 1.0f;
    	}

    	for(i = 5; i < 7; i++) {
	    	xs[i*2+1] = xs[i*2+0] + 2.0f;
	    	ys[i*2+1] = ys[i*2+0] + 1.0f;

	    	xs[i*2+2] = xs[i*2+1] + 1.0f;
	    	ys[i*2+2] = ys[i*2+1] - 0.5f;
	    	i++;

	    	xs[i*2+1] = xs[i*2+0] + 1.0f;
	    	ys[i*2+1] = ys[i*2+0] + 0.5f;

	    	xs[i*2+2] = xs[i*2+1] + 2.0f;
	    	// A drop of 2 here instead of 1 makes this pair end 1 lower than it started.
	    	ys[i*2+2] = ys[i*2+1] - 2.0f;
    	}

    	// Each block continues from the last point the previous block wrote, so the order of these
    	// blocks sets the height profile.
    	for(i = 7; i < 9; i++) {
	    	xs[i*2+1] = xs[i*2+0] + 2.0f;
	    	ys[i*2+1] = ys[i*2+0] + 2.0f;

	    	xs[i*2+2] = xs[i*2+1] + 1.0f;
	    	ys[i*2+2] = ys[i*2+1] - 0.5f;
	    	i++;

	    	xs[i*2+1] = xs[i*2+0] + 1.0f;
	    	ys[i*2+1] = ys[i*2+0] + 0.5f;

	    	xs[i*2+2] = xs[i*2+1] + 2.0f;
	    	ys[i*2+2] = ys[i*2+1] - 1.0f;
    	}

    	for(i = 9; i < 11; i++) {
	    	xs[i*2+1] = xs[i*2+0] + 2.0f;
	    	ys[i*2+1] = ys[i*2+0] + 1.0f;

	    	xs[i*2+2] = xs[i*2+1] + 1.0f;
	    	ys[i*2+2] = ys[i*2+1] - 0.5f;
	    	i++;

	    	xs[i*2+1] = xs[i*2+0] + 1.0f;
	    	ys[i*2+1] = ys[i*2+0] + 0.5f;

	    	xs[i*2+2] = xs[i*2+1] + 2.0f;
	    	ys[i*2+2] = ys[i*2+1] - 1.0f;
    	}

    	for(i = 11; i < 13; i++) {
	    	xs[i*2+1] = xs[i*2+0] + 2.0f;
	    	ys[i*2+1] = ys[i*2+0] + 1.0f;

	    	xs[i*2+2] = xs[i*2+1] + 1.0f;
	    	ys[i*2+2] = ys[i*2+1] - 0.5f;
	    	i++;

	    	xs[i*2+1] = xs[i*2+0] + 1.0f;
	    	ys[i*2+1] = ys[i*2+0] + 0.5f;

	    	xs[i*2+2] = xs[i*2+1] + 2.0f;
	    	ys[i*2+2] = ys[i*2+1] - 2.0f;
    	}

    	for(i = 13; i < 15; i++) {
	    	xs[i*2+1] = xs[i*2+0] + 2.0f;
	    	ys[i*2+1] = ys[i*2+0] + 2.0f;

	    	xs[i*2+2] = xs[i*2+1] + 1.0f;
	    	ys[i*2+2] = ys[i*2+1] - 0.5f;
	    	i++;

	    	xs[i*2+1] = xs[i*2+0] + 1.0f;
	    	ys[i*2+1] = ys[i*2+0] + 0.5f;

	    	xs[i*2+2] = xs[i*2+1] + 2.0f;
	    	ys[i*2+2] = ys[i*2+1] - 1.0f;
    	}

    	for(i = 15; i < 17; i++) {
	    	xs[i*2+1] = xs[i*2+0] + 2.0f;
	    	ys[i*2+1] = ys[i*2+0] + 1.0f;

	    	xs[i*2+2] = xs[i*2+1] + 1.0f;
	    	ys[i*2+2] = ys[i*2+1] - 0.5f;
	    	i++;

	    	xs[i*2+1] = xs[i*2+0] + 1.0f;
	    	ys[i*2+1] = ys[i*2+0] + 0.5f;

	    	xs[i*2+2] = xs[i*2+1] + 2.0f;
	    	ys[i*2+2] = ys[i*2+1] - 1.0f;
    	}

    	for(i = 17; i < 19; i++) {
	    	xs[i*2+1] = xs[i*2+0] + 2.0f;
	    	ys[i*2+1] = ys[i*2+0] + 1.0f;

	    	xs[i*2+2] = xs[i*2+1] + 1.0f;
	    	ys[i*2+2] = ys[i*2+1] - 0.5f;
	    	i++;

	    	xs[i*2+1] = xs[i*2+0] + 1.0f;
	    	ys[i*2+1] = ys[i*2+0] + 0.5f;

	    	xs[i*2+2] = xs[i*2+1] + 2.0f;
	    	// Ending with -0.2 leaves this pair 0.8 higher than its start, just before the long
	    	// descent.
	    	ys[i*2+2] = ys[i*2+1] - 0.2f;
    	}

    	// Nine single-step segments (i = 19 to 27) with no inner i++, each moving x by 1.1 and y
    	// by -0.5, so together they drop 4.5 over 9.9 in x.
    	for(i = 19; i < 28; i++) {
	    	xs[i*2+1] = xs[i*2+0] + 0.5f;
	    	ys[i*2+1] = ys[i*2+0] - 0.2f;

	    	xs[i*2+2] = xs[i*2+1] + 0.6f;
	    	ys[i*2+2] = ys[i*2+1] - 0.3f;
    	}

    	for(i = 28; i < 29; i++) {
	    	xs[i*2+1] = xs[i*2+0] + 0.5f;
	    	ys[i*2+1] = ys[i*2+0] - 0.2f;

	    	// The 4.0 step stretches segment 28 to 4.5 in x with a total fall of 1.2.
	    	xs[i*2+2] = xs[i*2+1] + 4.0f;
	    	ys[i*2+2] = ys[i*2+1] - 1.0f;
    	}

    	// Segment 29 climbs 0.8 and then eases 0.1, a net rise of 0.7 over 1.8 in x.
    	for(i = 29; i < 30; i++) {
	    	xs[i*2+1] = xs[i*2+0] + 1.4f;
	    	ys[i*2+1] = ys[i*2+0] + 0.8f;

	    	xs[i*2+2] = xs[i*2+1] + 0.4f;
	    	ys[i*2+2] = ys[i*2+1] - 0.1f;
    	}

    	// From here to segment 47 the pair blocks repeat the same steps, in the same order, as
    	// segments 1 to 18.
    	for(i = 30; i < 32; i++) {
	    	xs[i*2+1] = xs[i*2+0] + 2.0f;
	    	ys[i*2+1] = ys[i*2+0] + 2.0f;

	    	xs[i*2+2] = xs[i*2+1] + 1.0f;
	    	ys[i*2+2] = ys[i*2+1] - 0.5f;
	    	i++;

	    	xs[i*2+1] = xs[i*2+0] + 1.0f;
	    	ys[i*2+1] = ys[i*2+0] + 0.5f;

	    	xs[i*2+2] = xs[i*2+1] + 2.0f;
	    	ys[i*2+2] = ys[i*2+1] - 1.0f;
    	}

    	for(i = 32; i < 34; i++) {
	    	xs[i*2+1] = xs[i*2+0] + 2.0f;
	    	ys[i*2+1] = ys[i*2+0] + 1.0f;

	    	xs[i*2+2] = xs[i*2+1] + 1.0f;
	    	ys[i*2+2] = ys[i*2+1] - 0.5f;
	    	i++;

	    	xs[i*2+1] = xs[i*2+0] + 1.0f;
	    	ys[i*2+1] = ys[i*2+0] + 0.5f;

	    	xs[i*2+2] = xs[i*2+1] + 2.0f;
	    	ys[i*2+2] = ys[i*2+1] - 1.0f;
    	}

    	for(i = 34; i < 36; i++) {
	    	xs[i*2+1] = xs[i*2+0] + 2.0f;
	    	ys[i*2+1] = ys[i*2+0] + 1.0f;

	    	xs[i*2+2] = xs[i*2+1] + 1.0f;
	    	ys[i*2+2] = ys[i*2+1] - 0.5f;
	    	i++;

	    	xs[i*2+1] = xs[i*2+0] + 1.0f;
	    	ys[i*2+1] = ys[i*2+0] + 0.5f;

	    	xs[i*2+2] = xs[i*2+1] + 2.0f;
	    	ys[i*2+2] = ys[i*2+1] - 2.0f;
    	}

    	for(i = 36; i < 38; i++) {
	    	xs[i*2+1] = xs[i*2+0] + 2.0f;
	    	ys[i*2+1] = ys[i*2+0] + 2.0f;

	    	xs[i*2+2] = xs[i*2+1] + 1.0f;
	    	ys[i*2+2] = ys[i*2+1] - 0.5f;
	    	i++;

	    	xs[i*2+1] = xs[i*2+0] + 1.0f;
	    	ys[i*2+1] = ys[i*2+0] + 0.5f;

	    	xs[i*2+2] = xs[i*2+1] + 2.0f;
	    	ys[i*2+2] = ys[i*2+1] - 1.0f;
    	}

    	for(i = 38; i < 40; i++) {
	    	xs[i*2+1] = xs[i*2+0] + 2.0f;
	    	ys[i*2+1] = ys[i*2+0] + 1.0f;

	    	xs[i*2+2] = xs[i*2+1] + 1.0f;
	    	ys[i*2+2] = ys[i*2+1] - 0.5f;
	    	i++;

	    	xs[i*2+1] = xs[i*2+0] + 1.0f;
	    	ys[i*2+1] = ys[i*2+0] + 0.5f;

	    	xs[i*2+2] = xs[i*2+1] + 2.0f;
	    	ys[i*2+2] = ys[i*2+1] - 1.0f;
    	}

    	for(i = 40; i < 42; i++) {
	    	xs[i*2+1] = xs[i*2+0] + 2.0f;
	    	ys[i*2+1] = ys[i*2+0] + 1.0f;

	    	xs[i*2+2] = xs[i*2+1] + 1.0f;
	    	ys[i*2+2] = ys[i*2+1] - 0.5f;
	    	i++;

	    	xs[i*2+1] = xs[i*2+0] + 1.0f;
	    	ys[i*2+1] = ys[i*2+0] + 0.5f;

	    	xs[i*2+2] = xs[i*2+1] + 2.0f;
	    	ys[i*2+2] = ys[i*2+1] - 2.0f;
    	}

    	for(i = 42; i < 44; i++) {
	    	xs[i*2+1] = xs[i*2+0] + 2.0f;
	    	ys[i*2+1] = ys[i*2+0] + 2.0f;

	    	xs[i*2+2] = xs[i*2+1] + 1.0f;
	    	ys[i*2+2] = ys[i*2+1] - 0.5f;
	    	i++;

	    	xs[i*2+1] = xs[i*2+0] + 1.0f;
	    	ys[i*2+1] = ys[i*2+0] + 0.5f;

	    	xs[i*2+2] = xs[i*2+1] + 2.0f;
	    	ys[i*2+2] = ys[i*2+1] - 1.0f;
    	}

    	for(i = 44; i < 46; i++) {
	    	xs[i*2+1] = xs[i*2+0] + 2.0f;
	    	ys[i*2+1] = ys[i*2+0] + 1.0f;

	    	xs[i*2+2] = xs[i*2+1] + 1.0f;
	    	ys[i*2+2] = ys[i*2+1] - 0.5f;
	    	i++;

	    	xs[i*2+1] = xs[i*2+0] + 1.0f;
	    	ys[i*2+1] = ys[i*2+0] + 0.5f;

	    	xs[i*2+2] = xs[i*2+1] + 2.0f;
	    	ys[i*2+2] = ys[i*2+1] - 1.0f;
    	}

    	for(i = 46; i < 48; i++) {
	    	xs[i*2+1] = xs[i*2+0] + 2.0f;
	    	ys[i*2+1] = ys[i*2+0] + 1.0f;

	    	xs[i*2+2] = xs[i*2+1] + 1.0f;
	    	ys[i*2+2] = ys[i*2+1] - 0.5f;
	    	i++;

	    	xs[i*2+1] = xs[i*2+0] + 1.0f;
	    	ys[i*2+1] = ys[i*2+0] + 0.5f;

	    	xs[i*2+2] = xs[i*2+1] + 2.0f;
	    	ys[i*2+2] = ys[i*2+1] - 0.2f;
    	}

    	// The last four segments are small bumps of +0.2 then -0.2, net flat; i = 51 writes index
    	// 104, the final filled point.
    	for(i = 48; i < 52; i++) {
	    	xs[i*2+1] = xs[i*2+0] + 1.0f;
	    	ys[i*2+1] = ys[i*2+0] + 0.2f;

	    	xs[i*2+2] = xs[i*2+1] + 1.0f;
	    	ys[i*2+2] = ys[i*2+1] - 0.2f;
    	}

    }

}
