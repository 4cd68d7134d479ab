/*
 * Lays out 111 points from a start at (0, 19), combining loops with hand-placed points: bumps, a
 * descent, a drop, closely spaced flat steps, a double jump and long bumps. Segments 31 to 54
 * repeat the shape of segments 3 to 26 at 28 segments' offset, and the checkpoint indices fall in
 * both copies.
 */
package com.dorrevo.racingpenguin.shape;

import com.dorrevo.util.Vector2;
import com.dorrevo.racingpenguin.Terrain;

public class ObstacleTrackLayout extends Terrain {
	@Override
	public void initialize()
	{
		xs = new float[201];
		ys = new float[201];
		weights = new float[201];
		
		xs[0] = 0;
		ys[0] = 19f;
		
		for (int i = 0; i < 3; i++)
		{
			xs[i*2+1] = xs[i*2+0]+1f;
			ys[i*2+1] = ys[i*2+0]+0.5f;
		
			xs[i*2+2] = xs[i*2+1]+1f;
			ys[i*2+2] = ys[i*2+1]-0.5f;
		}
		
		for (int i = 3; i < 8; i++)
		{
			xs[i*2+1] = xs[i*2+0]+1f;
			ys[i*2+1] = ys[i*2+0]-0.5f;
		
			xs[i*2+2] = xs[i*2+1]+1f;
			ys[i*2+2] = ys[i*2+1]-0.5f;
		}
		
		// Segment 8 is placed directly as a 3-across, 1-down drop, from (16, 14) through (17,
		// 13.5) to (20, 12.5).
		xs[17] = xs[16]+1f;
		ys[17] = ys[16]-0.5f;
		
		xs[18] = xs[17]+3f;
		ys[18] = ys[17]-1f;
		
		// Points 19 to 24 sit 0.2 apart at one height, ending near x 21.2.
		for (int i = 9; i < 12; i++)
		{
			xs[i*2+1] = xs[i*2+0]+0.2f;
			ys[i*2+1] = ys[i*2+0]+0.0f;
		
			xs[i*2+2] = xs[i*2+1]+0.2f;
			ys[i*2+2] = ys[i*2+1]-0.0f;
		}
		
		// Segments 12 and 13 rise 2, dip across 5, climb 3 and then step down, ending near (35.2,
		// 16).
		xs[25] = xs[24]+2f;
		ys[25] = ys[24]+2f;
		
		xs[26] = xs[25]+5f;
		ys[26] = ys[25]-1f;
		
		xs[27] = xs[26]+5f;
		ys[27] = ys[26]+3f;
		
		xs[28] = xs[27]+2f;
		ys[28] = ys[27]-0.5f;

		
		for (int i = 14; i < 27; i++)
		{
			xs[i*2+1] = xs[i*2+0]+1.5f;
			ys[i*2+1] = ys[i*2+0]+0.5f;
		
			xs[i*2+2] = xs[i*2+1]+1.5f;
			ys[i*2+2] = ys[i*2+1]-0.5f;
		}
		
		for (int i = 27; i < 31; i++)
		{
			xs[i*2+1] = xs[i*2+0]+1f;
			ys[i*2+1] = ys[i*2+0]+0.5f;
		
			xs[i*2+2] = xs[i*2+1]+1f;
			ys[i*2+2] = ys[i*2+1]-0.5f;
		}
		
		for (int i = 31; i < 36; i++)
		{
			xs[i*2+1] = xs[i*2+0]+1f;
			ys[i*2+1] = ys[i*2+0]-0.5f;
		
			xs[i*2+2] = xs[i*2+1]+1f;
			ys[i*2+2] = ys[i*2+1]-0.5f;
		}
		
		xs[73] = xs[72]+1f;
		ys[73] = ys[72]-0.5f;
		
		xs[74] = xs[73]+3f;
		ys[74] = ys[73]-1f;
		
		for (int i = 37; i < 40; i++)
		{
			xs[i*2+1] = xs[i*2+0]+0.2f;
			ys[i*2+1] = ys[i*2+0]+0.0f;
		
			xs[i*2+2] = xs[i*2+1]+0.2f;
			ys[i*2+2] = ys[i*2+1]-0.0f;
		}
		
		xs[81] = xs[80]+2f;
		ys[81] = ys[80]+2f;
		
		xs[82] = xs[81]+5f;
		ys[82] = ys[81]-1f;
		
		xs[83] = xs[82]+5f;
		ys[83] = ys[82]+3f;
		
		xs[84] = xs[83]+2f;
		ys[84] = ys[83]-0.5f;
		
		for (int i = 42; i < 55; i++)
		{
			xs[i*2+1] = xs[i*2+0]+1.5f;
			ys[i*2+1] = ys[i*2+0]+0.5f;
		
			xs[i*2+2] = xs[i*2+1]+1.5f;
			ys[i*2+2] = ys[i*2+1]-0.5f;
		}
	}

	@Override
	public int getSegmentCount() {
		return 55;
	}
	
	@Override
	public float getCurvature()
	{
		return 0.01f;
	}
	
	@Override
	public int getPointCount()
	{
		return 14;
	}
	
	@Override
	public Vector2[] getCheckpoints()
	{
		// Fourteen indices, matching getPointCount; 18, 20, 22, 30, 32 and 40 each reappear 56
		// indices later.
		return getPointsAt(new int[] { 4, 18, 20, 22, 30, 32, 40, 58, 74, 76, 78, 86, 88, 96 } );
	}
}
