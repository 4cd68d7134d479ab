/*
 * Builds a jump track in xs and ys from (0, 6), with two points per part for 28 parts. Point 7
 * forms a peak, and a long row of dips follows it. getCheckpoints places five points in an arc
 * above that peak. Because the checkpoints read xs and ys, they depend on initialize having filled
 * those arrays first.
 */
package com.dorrevo.racingpenguin.track;

import com.dorrevo.util.Vector2;
import com.dorrevo.racingpenguin.Terrain;

public class JumpTrack extends Terrain {
	
	/**
	 * The number of segments.
	 */
	@Override
	public int getSegmentCount() {
		return 28;
	}
	
	/**
	 * The number of checkpoints.
	 */
	@Override
	public int getPointCount() {
		return 5;
	}
	
	/**
	 * The offsets are measured from point 7, which initialize puts at about (13.5, 4.15). The five
	 * checkpoints therefore run from about (13.9, 4.95) to (15.5, 5.65), and each one rises less
	 * than the one before.
	 */
	@Override
	public Vector2 [] getCheckpoints() {
		Vector2 [] ps = new Vector2[getPointCount()];
		ps[0] = new Vector2(xs[7] + 0.4f, ys[7] + 0.8f);
		ps[1] = new Vector2(xs[7] + 0.8f, ys[7] + 1.0f);
		ps[2] = new Vector2(xs[7] + 1.2f, ys[7] + 1.2f);
		ps[3] = new Vector2(xs[7] + 1.6f, ys[7] + 1.37f);
		ps[4] = new Vector2(xs[7] + 2.0f, ys[7] + 1.5f);
		
		return ps;
	}
	
	@Override
	public float getCurvature() {
		return 0.1f;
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
		xs[0] = 0; ys[0] = 6;
		int part;
		
		for(part = 0; part < 2; part++) {
			xs[part*2 + 1] = xs[part*2 + 0] + 1.5f;
			ys[part*2 + 1] = ys[part*2 + 0] + .85f;
			xs[part*2 + 2] = xs[part*2 + 1] + 1.5f;
			ys[part*2 + 2] = ys[part*2 + 1] - .7f;
			part++;
			xs[part*2 + 1] = xs[part*2 + 0] + 1.5f;
			ys[part*2 + 1] = ys[part*2 + 0] + .5f;
			xs[part*2 + 2] = xs[part*2 + 1] + 1.5f;
			ys[part*2 + 2] = ys[part*2 + 1] - .5f;
		}
		// Part 2 drops 4 over 4 in x. Part 3 then climbs 1.5 to point 7 before falling 3.
		for(part = 2; part < 3; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + 1.5f;
			ys[part*2 + 1] = ys[part*2 + 0] + .5f;
			xs[part*2 + 2] = xs[part*2 + 1] + 4f;
			ys[part*2 + 2] = ys[part*2 + 1] - 4;
		}
		
		for(part = 3; part < 4; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + 2.0f;
			ys[part*2 + 1] = ys[part*2 + 0] + 1.5f;
			xs[part*2 + 2] = xs[part*2 + 1] + 1;
			ys[part*2 + 2] = ys[part*2 + 1] - 3f;
		}
		
		// Ten dips, each falling 1 and then rising 1, so the height is unchanged across them.
		for(part = 4; part < 14; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + 1.5f;
			ys[part*2 + 1] = ys[part*2 + 0] - 1.0f;
			xs[part*2 + 2] = xs[part*2 + 1] + 1.5f;
			ys[part*2 + 2] = ys[part*2 + 1] + 1f;
		}
		
		for(part = 14; part < 15; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + 1.0f;
			ys[part*2 + 1] = ys[part*2 + 0] + 3.0f;
			xs[part*2 + 2] = xs[part*2 + 1] + 2f;
			ys[part*2 + 2] = ys[part*2 + 1] - 1.5f;
		}
		// Part 15 climbs 4 over 4 in x, the largest single rise on the track.
		for(part = 15; part < 16; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + 4f;
			ys[part*2 + 1] = ys[part*2 + 0] + 4.0f;
			xs[part*2 + 2] = xs[part*2 + 1] + 1.5f;
			ys[part*2 + 2] = ys[part*2 + 1] - .5f;
		}
		
		for(part = 16; part < 28; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + 1.5f;
			ys[part*2 + 1] = ys[part*2 + 0] + .5f;
			xs[part*2 + 2] = xs[part*2 + 1] + 1.5f;
			ys[part*2 + 2] = ys[part*2 + 1] - .5f;
		}
		
	}
}
