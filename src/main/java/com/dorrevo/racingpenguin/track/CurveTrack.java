/*
 * Builds a curve track as a polyline in the inherited xs and ys arrays, starting at (0, 8) and
 * adding two points per part for the 42 parts that getSegmentCount reports. Each part writes
 * points 2*part+1 and 2*part+2 as offsets from point 2*part, so the parts must be filled in order.
 * The last index written is 84 of the 201 slots. Runs of two large hills alternate with runs of
 * four small bumps, and weights is allocated here but left at zero.
 */
package com.dorrevo.racingpenguin.track;

import com.dorrevo.racingpenguin.Terrain;

public class CurveTrack extends Terrain {
	
	/**
	 * The number of segments.
	 */
	@Override
	public int getSegmentCount() {
		return 42;
	}

	/**
	 * Initialize the terrain.
	 */
	@Override
	public void initialize() {
		xs = new float[201];
		ys = new float[201];
		weights = new float[201];
		
		// start point
		xs[0] = 0; ys[0] = 8;
		int part;
		
		// Each pass handles two parts because part is also incremented inside the body, so this
		// loop runs once, for parts 0 and 1; every paired loop below works the same way. Traced:
		// part 0 gives (1, 11) and (4, 8), and part 1 gives (7, 9) and (8, 6).
		for(part = 0; part < 2; part++) {
			xs[part*2 + 1] = xs[part*2 + 0] + 1;
			ys[part*2 + 1] = ys[part*2 + 0] + 3;
			xs[part*2 + 2] = xs[part*2 + 1] + 3f;
			ys[part*2 + 2] = ys[part*2 + 1] - 3;

			part++;
			xs[part*2 + 1] = xs[part*2 + 0] + 3;
			ys[part*2 + 1] = ys[part*2 + 0] + 1;
			xs[part*2 + 2] = xs[part*2 + 1] + 1;
			ys[part*2 + 2] = ys[part*2 + 1] - 3;
		}

		// Small bump: each part advances x by 1.4 and ends at the height it started from.
		for(part = 2; part < 6; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + .7f;
			ys[part*2 + 1] = ys[part*2 + 0] + .5f;
			xs[part*2 + 2] = xs[part*2 + 1] + .7f;
			ys[part*2 + 2] = ys[part*2 + 1] - .5f;
		}
		// The net height change of this pair is +3: part 6 goes up 4 and down 1, and part 7 goes
		// up 1 and down 1.
		for(part = 6; part < 8; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + 1;
			ys[part*2 + 1] = ys[part*2 + 0] + 4;
			xs[part*2 + 2] = xs[part*2 + 1] + 3;
			ys[part*2 + 2] = ys[part*2 + 1] - 1;

			part++;
			xs[part*2 + 1] = xs[part*2 + 0] + 3;
			ys[part*2 + 1] = ys[part*2 + 0] + 1;
			xs[part*2 + 2] = xs[part*2 + 1] + 1;
			ys[part*2 + 2] = ys[part*2 + 1] - 1;
		}

		for(part = 8; part < 12; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + .7f;
			ys[part*2 + 1] = ys[part*2 + 0] + .5f;
			xs[part*2 + 2] = xs[part*2 + 1] + .7f;
			ys[part*2 + 2] = ys[part*2 + 1] - .5f;
		}
		// From here on, the paired hills differ mainly in their final drop. Here that drop is 5,
		// so the pair loses 3 in height overall.
		for(part = 12; part < 14; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + 1;
			ys[part*2 + 1] = ys[part*2 + 0] + 2;
			xs[part*2 + 2] = xs[part*2 + 1] + 3;
			ys[part*2 + 2] = ys[part*2 + 1] - 1;

			part++;
			xs[part*2 + 1] = xs[part*2 + 0] + 3;
			ys[part*2 + 1] = ys[part*2 + 0] + 1;
			xs[part*2 + 2] = xs[part*2 + 1] + 1;
			ys[part*2 + 2] = ys[part*2 + 1] - 5;
		}
		
		for(part = 14; part < 18; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + .7f;
			ys[part*2 + 1] = ys[part*2 + 0] + .5f;
			xs[part*2 + 2] = xs[part*2 + 1] + .7f;
			ys[part*2 + 2] = ys[part*2 + 1] - .5f;
		}
		for(part = 18; part < 20; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + 1;
			ys[part*2 + 1] = ys[part*2 + 0] + 2;
			xs[part*2 + 2] = xs[part*2 + 1] + 3;
			ys[part*2 + 2] = ys[part*2 + 1] - 1;

			part++;
			xs[part*2 + 1] = xs[part*2 + 0] + 3;
			ys[part*2 + 1] = ys[part*2 + 0] + 1;
			xs[part*2 + 2] = xs[part*2 + 1] + 1;
			ys[part*2 + 2] = ys[part*2 + 1] - 1;
		}

		for(part = 20; part < 24; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + .7f;
			ys[part*2 + 1] = ys[part*2 + 0] + .5f;
			xs[part*2 + 2] = xs[part*2 + 1] + .7f;
			ys[part*2 + 2] = ys[part*2 + 1] - .5f;
		}
		for(part = 24; part < 26; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + 1;
			ys[part*2 + 1] = ys[part*2 + 0] + 2;
			xs[part*2 + 2] = xs[part*2 + 1] + 3;
			ys[part*2 + 2] = ys[part*2 + 1] - 1;

			part++;
			xs[part*2 + 1] = xs[part*2 + 0] + 3;
			ys[part*2 + 1] = ys[part*2 + 0] + 1;
			xs[part*2 + 2] = xs[part*2 + 1] + 1;
			ys[part*2 + 2] = ys[part*2 + 1] - 1;
		}
		
		for(part = 26; part < 30; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + .7f;
			ys[part*2 + 1] = ys[part*2 + 0] + .5f;
			xs[part*2 + 2] = xs[part*2 + 1] + .7f;
			ys[part*2 + 2] = ys[part*2 + 1] - .5f;
		}
		for(part = 30; part < 32; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + 1;
			ys[part*2 + 1] = ys[part*2 + 0] + 2;
			xs[part*2 + 2] = xs[part*2 + 1] + 3;
			ys[part*2 + 2] = ys[part*2 + 1] - 1;

			part++;
			xs[part*2 + 1] = xs[part*2 + 0] + 3;
			ys[part*2 + 1] = ys[part*2 + 0] + 1;
			xs[part*2 + 2] = xs[part*2 + 1] + 1;
			ys[part*2 + 2] = ys[part*2 + 1] - 4;
		}
		
		for(part = 32; part < 36; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + .7f;
			ys[part*2 + 1] = ys[part*2 + 0] + .5f;
			xs[part*2 + 2] = xs[part*2 + 1] + .7f;
			ys[part*2 + 2] = ys[part*2 + 1] - .5f;
		}
		for(part = 36; part < 38; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + 1;
			ys[part*2 + 1] = ys[part*2 + 0] + 2;
			xs[part*2 + 2] = xs[part*2 + 1] + 3;
			ys[part*2 + 2] = ys[part*2 + 1] - 1;

			part++;
			xs[part*2 + 1] = xs[part*2 + 0] + 3;
			ys[part*2 + 1] = ys[part*2 + 0] + 1;
			xs[part*2 + 2] = xs[part*2 + 1] + 1;
			ys[part*2 + 2] = ys[part*2 + 1] - 3;
		}

		// Part 41 is the last part, matching the 42 segments that getSegmentCount returns, so
		// changing one of them alone leaves the two out of step. Summing the paired hills gives
		// -2, +3, -3, +1, +1, -2 and -1, and the bumps add nothing, so point 84 ends at height 5.
		for(part = 38; part < 42; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + .7f;
			ys[part*2 + 1] = ys[part*2 + 0] + .5f;
			xs[part*2 + 2] = xs[part*2 + 1] + .7f;
			ys[part*2 + 2] = ys[part*2 + 1] - .5f;
		}
	}

}
