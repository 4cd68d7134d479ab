/*
 * Builds a hilly track in xs and ys from a start at (0, 20), filling two points per part for 36
 * parts, each as offsets from the part's first point. It then flattens and lengthens the last
 * stretch. Most loops cover one part, and loops that also increment part in their body cover two.
 * Parts 18 to 19 and 23 to 29 repeat the offsets of parts 0 to 1 and 5 to 11, while the parts
 * between and after them use their own values. getCheckpoints passes eight fixed values to
 * getPointsAt.
 */
package com.dorrevo.racingpenguin.track;

import com.dorrevo.util.Vector2;
import com.dorrevo.racingpenguin.Terrain;

public class HillsTrack extends Terrain {

	/*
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
		return 8;
	}
	
	/**
	 * The eight values match the 8 returned by getPointCount. Read as indices into xs and ys, each
	 * is even, which is where a part ends (22 is where part 10 ends). None exceeds 72, the last
	 * index that initialize writes.
	 */
	@Override
	public Vector2 [] getCheckpoints() {
		return getPointsAt(new int [] { 22, 26, 30, 34, 36, 48, 66, 70 });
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
		xs[0] = 0; ys[0] = 20;
		
		// Part 0 rises 0.5 and then drops 1, which puts point 2 at (2.5, 19.5).
		for(int part = 0; part < 1; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + 1;
			ys[part*2 + 1] = ys[part*2 + 0] + .5f;
			xs[part*2 + 2] = xs[part*2 + 1] + 1.5f;
			ys[part*2 + 2] = ys[part*2 + 1] - 1;
		}	

		for(int part = 1; part < 2; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + 1;
			ys[part*2 + 1] = ys[part*2 + 0] - .5f;
			xs[part*2 + 2] = xs[part*2 + 1] + 4f;
			ys[part*2 + 2] = ys[part*2 + 1] - 3;
		}	
		
		// Part 2 is the longest descent: a short dip, then a slope 10 wide that drops 5.
		for(int part = 2; part < 3; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + 1.5f;
			ys[part*2 + 1] = ys[part*2 + 0] - .5f;
			xs[part*2 + 2] = xs[part*2 + 1] + 10f;
			ys[part*2 + 2] = ys[part*2 + 1] - 5;
		}	

		for(int part = 3; part < 4; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + 2;
			ys[part*2 + 1] = ys[part*2 + 0] + 1f;
			xs[part*2 + 2] = xs[part*2 + 1] + 1f;
			ys[part*2 + 2] = ys[part*2 + 1] - 2f;
		}	

		for(int part = 4; part < 5; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + 3;
			ys[part*2 + 1] = ys[part*2 + 0] + .5f;
			xs[part*2 + 2] = xs[part*2 + 1] + 3;
			ys[part*2 + 2] = ys[part*2 + 1] - .5f;
		}	

		// Two parts per pass: part 6 is handled inside the body, and the loop's own increment then
		// moves part to 7 and ends the loop.
		for(int part = 5; part < 7; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + 1;
			ys[part*2 + 1] = ys[part*2 + 0] + 4;
			xs[part*2 + 2] = xs[part*2 + 1] + 2;
			ys[part*2 + 2] = ys[part*2 + 1] - 1;

			part++;
			xs[part*2 + 1] = xs[part*2 + 0] + 2;
			ys[part*2 + 1] = ys[part*2 + 0] + 1;
			xs[part*2 + 2] = xs[part*2 + 1] + 1;
			ys[part*2 + 2] = ys[part*2 + 1] - 3;
		}

		for(int part = 7; part < 8; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + 2.0f;
			ys[part*2 + 1] = ys[part*2 + 0] + .5f;
			xs[part*2 + 2] = xs[part*2 + 1] + 2f;
			ys[part*2 + 2] = ys[part*2 + 1] - .5f;
		}	

		for(int part = 8; part < 9; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + 1;
			ys[part*2 + 1] = ys[part*2 + 0] + 2f;
			xs[part*2 + 2] = xs[part*2 + 1] + 2f;
			ys[part*2 + 2] = ys[part*2 + 1] - 1f;
		}	

		for(int part = 9; part < 10; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + 2;
			ys[part*2 + 1] = ys[part*2 + 0] + 1f;
			xs[part*2 + 2] = xs[part*2 + 1] + 1f;
			ys[part*2 + 2] = ys[part*2 + 1] - 4f;
		}	

		for(int part = 10; part < 12; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + 2;
			ys[part*2 + 1] = ys[part*2 + 0] + 1f;
			xs[part*2 + 2] = xs[part*2 + 1] + 2f;
			ys[part*2 + 2] = ys[part*2 + 1] - 1f;

			part++;
			xs[part*2 + 1] = xs[part*2 + 0] + 1;
			ys[part*2 + 1] = ys[part*2 + 0] + 4f;
			xs[part*2 + 2] = xs[part*2 + 1] + 1f;
			ys[part*2 + 2] = ys[part*2 + 1] - .5f;
		}	
		
		// Six identical rolling parts, each climbing 1.5 and dropping 1, so together they gain 3
		// in height.
		for(int part = 12; part < 18; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + 2f;
			ys[part*2 + 1] = ys[part*2 + 0] + 1.5f;
			xs[part*2 + 2] = xs[part*2 + 1] + 2f;
			ys[part*2 + 2] = ys[part*2 + 1] - 1f;
		}	

		for(int part = 18; part < 19; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + 1f;
			ys[part*2 + 1] = ys[part*2 + 0] + 0.5f;
			xs[part*2 + 2] = xs[part*2 + 1] + 1.5f;
			ys[part*2 + 2] = ys[part*2 + 1] - 1;
		}	
		
		for(int part = 19; part < 20; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + 1;
			ys[part*2 + 1] = ys[part*2 + 0] - .5f;
			xs[part*2 + 2] = xs[part*2 + 1] + 4f;
			ys[part*2 + 2] = ys[part*2 + 1] - 3;
		}	
		
		// This mirrors part 2 but is shorter and shallower, 8 wide with a drop of 3 instead of 10
		// and 5.
		for(int part = 20; part < 21; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + 1.5f;
			ys[part*2 + 1] = ys[part*2 + 0] - .5f;
			xs[part*2 + 2] = xs[part*2 + 1] + 8f;
			ys[part*2 + 2] = ys[part*2 + 1] - 3;
		}	

		for(int part = 21; part < 22; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + 2;
			ys[part*2 + 1] = ys[part*2 + 0] + 1f;
			xs[part*2 + 2] = xs[part*2 + 1] + 1f;
			ys[part*2 + 2] = ys[part*2 + 1] - 3f;
		}	

		for(int part = 22; part < 23; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + 2;
			ys[part*2 + 1] = ys[part*2 + 0] + .5f;
			xs[part*2 + 2] = xs[part*2 + 1] + 2;
			ys[part*2 + 2] = ys[part*2 + 1] - .5f;
		}	

		for(int part = 23; part < 25; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + 1;
			ys[part*2 + 1] = ys[part*2 + 0] + 4;
			xs[part*2 + 2] = xs[part*2 + 1] + 2;
			ys[part*2 + 2] = ys[part*2 + 1] - 1;

			part++;
			xs[part*2 + 1] = xs[part*2 + 0] + 2;
			ys[part*2 + 1] = ys[part*2 + 0] + 1;
			xs[part*2 + 2] = xs[part*2 + 1] + 1;
			ys[part*2 + 2] = ys[part*2 + 1] - 3;
		}

		for(int part = 25; part < 26; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + 2.0f;
			ys[part*2 + 1] = ys[part*2 + 0] + .5f;
			xs[part*2 + 2] = xs[part*2 + 1] + 2f;
			ys[part*2 + 2] = ys[part*2 + 1] - .5f;
		}	

		for(int part = 26; part < 27; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + 1;
			ys[part*2 + 1] = ys[part*2 + 0] + 2f;
			xs[part*2 + 2] = xs[part*2 + 1] + 2f;
			ys[part*2 + 2] = ys[part*2 + 1] - 1f;
		}	

		for(int part = 27; part < 28; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + 2;
			ys[part*2 + 1] = ys[part*2 + 0] + 1f;
			xs[part*2 + 2] = xs[part*2 + 1] + 1f;
			ys[part*2 + 2] = ys[part*2 + 1] - 4f;
		}	

		for(int part = 28; part < 30; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + 2;
			ys[part*2 + 1] = ys[part*2 + 0] + 1f;
			xs[part*2 + 2] = xs[part*2 + 1] + 2f;
			ys[part*2 + 2] = ys[part*2 + 1] - 1f;

			part++;
			xs[part*2 + 1] = xs[part*2 + 0] + 1;
			ys[part*2 + 1] = ys[part*2 + 0] + 4f;
			xs[part*2 + 2] = xs[part*2 + 1] + 1f;
			ys[part*2 + 2] = ys[part*2 + 1] - .5f;
		}	
		
		// Parts 30 to 35 each rise 1 and fall 1, so the height stays level across them before the
		// end adjustment below.
		for(int part = 30; part < 36; ++part) {
			xs[part*2 + 1] = xs[part*2 + 0] + 2f;
			ys[part*2 + 1] = ys[part*2 + 0] + 1f;
			xs[part*2 + 2] = xs[part*2 + 1] + 2f;
			ys[part*2 + 2] = ys[part*2 + 1] - 1f;
		}


		// flatten and stretch the end of the track
		ys[getSegmentCount()*2 - 1] = ys[getSegmentCount()*2 + 0] = ys[getSegmentCount()*2 - 2];
		// With 36 segments the end points are 71 and 72, and the line above has already set them
		// level with point 70. Point 72 then moves 15 and point 71 moves 8, which widens the gap
		// from 70 to 71 from 2 to 10 and the gap from 71 to 72 from 2 to 9. This relies on the
		// last loop having filled index 72, so its bound must agree with getSegmentCount.
		xs[getSegmentCount()*2 + 0] += 15;
		xs[getSegmentCount()*2 - 1] += 8;
	}
}
