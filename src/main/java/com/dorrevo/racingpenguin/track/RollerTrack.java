/*
 * Builds a roller track of 36 parts from (0, 6) by repeating one pair of parts 18 times. Each pair
 * advances 10.4 in x with no net height change, so the track ends at height 6 at index 72.
 */
package com.dorrevo.racingpenguin.track;

import com.dorrevo.util.Vector2;
import com.dorrevo.racingpenguin.Terrain;

public class RollerTrack extends Terrain {
	
	/**
	 * The number of segments.
	 */
	@Override
	public int getSegmentCount() {
		return 36;
	}

	/**
	 * The number of checkpoints.
	 */
	@Override
	public int getPointCount() {
		return 32;
	}
	
	/**
	 * Places two checkpoints above each point 4i+5 (5, 9, up to 65), which is the rise point of
	 * every even part from 2 to 32. For i = 0, point 5 is (12.1, 6.85), which gives checkpoints at
	 * (13.5, 8.15) and (15.1, 8.65).
	 */
	@Override
	public Vector2 [] getCheckpoints() {
		Vector2 [] ps = new Vector2[getPointCount()];
		for(int i = 0; i < 16; i++) {
			ps[i*2] = new Vector2(xs[i*4 + 5] + 1.4f, ys[i*4 + 5] + 1.3f);
			ps[i*2 + 1] = new Vector2(xs[i*4 + 5] + 3.0f, ys[i*4 + 5] + 1.8f);
		}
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
		
		// part also advances inside the body, so each pass writes two parts that mirror each
		// other.
		for(part = 0; part < 36; part++) {
			xs[part*2 + 1] = xs[part*2 + 0] + 1.7f;
			ys[part*2 + 1] = ys[part*2 + 0] + .85f;
			xs[part*2 + 2] = xs[part*2 + 1] + 3.5f;
			ys[part*2 + 2] = ys[part*2 + 1] - 1.15f;
			part++;
			xs[part*2 + 1] = xs[part*2 + 0] + 3.5f;
			ys[part*2 + 1] = ys[part*2 + 0] + 1.15f;
			xs[part*2 + 2] = xs[part*2 + 1] + 1.7f;
			ys[part*2 + 2] = ys[part*2 + 1] - .85f;
		}
		
	}
}
