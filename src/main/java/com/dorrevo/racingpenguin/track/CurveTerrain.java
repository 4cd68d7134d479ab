/*
 * Builds a 36-segment track from a fixed table of point offsets in the inherited xs and ys arrays.
 * It drops from height 8 to 1.5, runs bumps and flats at that level, jumps up to 7.5, then ends
 * with sixteen small bumps and a stretched, flat final segment. Each loop writes points 2i+1 and
 * 2i+2 from point 2i, so the loops must run in order; checkpoints are fixed point indices.
 */
package com.dorrevo.racingpenguin.track;

import com.dorrevo.util.Vector2;
import com.dorrevo.racingpenguin.Terrain;

public class CurveTerrain extends Terrain
{
	@Override
	public int getSegmentCount() {
		return 36;
	}
	
	@Override
	public int getPointCount() {
		return 8;
	}

	@Override
	public Vector2[] getCheckpoints() {
		return getPointsAt(new int[] {20, 24, 28, 30, 32, 34, 36, 60});
	}
	
	@Override
	public float getCurvature() {
		return 0.1f;
	}
	
	@Override
	public void initialize() 
	{
		this.xs = new float[201];
		this.ys = new float[201];
		this.weights = new float[201];
		
		xs[0] = 0f;
		ys[0] = 8f;

		for (int i = 0; i < 1; i++) 
		{
			this.xs[i * 2 + 1] = this.xs[i * 2] + 1f;
			this.ys[i * 2 + 1] = this.ys[i * 2] + 0.5f;

			this.xs[i * 2 + 2] = this.xs[i * 2 + 1] + 1.5f;
			this.ys[i * 2 + 2] = this.ys[i * 2 + 1] - 1f;
		}
		
		// Segment 1 drops 6 over 6.5 units of x, taking the height from 7.5 to 1.5.
		for (int i = 1; i < 2; i++) 
		{
			this.xs[i * 2 + 1] = this.xs[i * 2] + 1.5f;
			this.ys[i * 2 + 1] = this.ys[i * 2] - 1f;

			this.xs[i * 2 + 2] = this.xs[i * 2 + 1] + 5f;
			this.ys[i * 2 + 2] = this.ys[i * 2 + 1] - 5f;
		}
		
		for (int i = 2; i < 3; i++) 
		{
			this.xs[i * 2 + 1] = this.xs[i * 2] + 1f;
			this.ys[i * 2 + 1] = this.ys[i * 2] + 1f;

			this.xs[i * 2 + 2] = this.xs[i * 2 + 1] + 1f;
			this.ys[i * 2 + 2] = this.ys[i * 2 + 1] - 1f;
		}
		
		for (int i = 3; i < 3 + 2; i++) 
		{
			this.xs[i * 2 + 1] = this.xs[i * 2] + 1.5f;
			this.ys[i * 2 + 1] = this.ys[i * 2] + 0.5f;

			this.xs[i * 2 + 2] = this.xs[i * 2 + 1] + 1.5f;
			this.ys[i * 2 + 2] = this.ys[i * 2 + 1] - 0.5f;
		}
		
		for (int i = 5; i < 5 + 2; i++) 
		{
			// Runs once: the extra i++ lets one pass shape segments 5 and 6 differently, then the
			// loop test fails at 7.
			this.xs[i * 2 + 1] = this.xs[i * 2] + 1f;
			this.ys[i * 2 + 1] = this.ys[i * 2] + 3f;

			this.xs[i * 2 + 2] = this.xs[i * 2 + 1] + 4f;
			this.ys[i * 2 + 2] = this.ys[i * 2 + 1] - 3f;

			i++;

			this.xs[i * 2 + 1] = this.xs[i * 2] + 4f;
			this.ys[i * 2 + 1] = this.ys[i * 2] + 1f;

			this.xs[i * 2 + 2] = this.xs[i * 2 + 1] + 3f;
			this.ys[i * 2 + 2] = this.ys[i * 2 + 1] - 1f;
		}

		for (int i = 7; i < 7 + 3; i++) 
		{
			this.xs[i * 2 + 1] = this.xs[i * 2] + 2f;
			this.ys[i * 2 + 1] = this.ys[i * 2] + 0.5f;

			this.xs[i * 2 + 2] = this.xs[i * 2 + 1] + 2f;
			this.ys[i * 2 + 2] = this.ys[i * 2 + 1] - 0.5f;
		}
		
		for (int i = 10; i < 10 + 4; i++) 
		{
			this.xs[i * 2 + 1] = this.xs[i * 2] + 1f;
			this.ys[i * 2 + 1] = this.ys[i * 2] + 0f;

			this.xs[i * 2 + 2] = this.xs[i * 2 + 1] + 1f;
			this.ys[i * 2 + 2] = this.ys[i * 2 + 1] - 0f;
		}
		
		for (int i = 14; i < 14 + 4; i++) 
		{
			// Steps of 0.31 make four short flat segments, 0.62 wide each.
			this.xs[i * 2 + 1] = this.xs[i * 2] + 0.31f;
			this.ys[i * 2 + 1] = this.ys[i * 2] + 0f;

			this.xs[i * 2 + 2] = this.xs[i * 2 + 1] + 0.31f;
			this.ys[i * 2 + 2] = this.ys[i * 2 + 1] - 0f;
		}
		
		for (int i = 18; i < 18 + 2; i++) 
		{
			// As with the loop at segment 5, one pass covers segments 18 and 19; segment 19 rises
			// 6 over 14 units, then drops 0.5 to end at 7.5.
			this.xs[i * 2 + 1] = this.xs[i * 2] + 2f;
			this.ys[i * 2 + 1] = this.ys[i * 2] + 1f;

			this.xs[i * 2 + 2] = this.xs[i * 2 + 1] + 8f;
			this.ys[i * 2 + 2] = this.ys[i * 2 + 1] - 0.5f;

			i++;

			this.xs[i * 2 + 1] = this.xs[i * 2] + 14f;
			this.ys[i * 2 + 1] = this.ys[i * 2] + 6f;

			this.xs[i * 2 + 2] = this.xs[i * 2 + 1] + 1f;
			this.ys[i * 2 + 2] = this.ys[i * 2 + 1] - 0.5f;
		}
		
		for (int i = 20; i < 36; i++) 
		{
			this.xs[i * 2 + 1] = this.xs[i * 2] + 1f;
			this.ys[i * 2 + 1] = this.ys[i * 2] + 0.5f;

			this.xs[i * 2 + 2] = this.xs[i * 2 + 1] + 1f;
			this.ys[i * 2 + 2] = this.ys[i * 2 + 1] - 0.5f;
		}

		// Sets ys[71] and ys[72] to ys[70], flattening the last segment.
		this.ys[2 * getSegmentCount()-1] = this.ys[2 * getSegmentCount()] = this.ys[2 * getSegmentCount()-2];
		// With xs[71] moved by 8 and xs[72] by 15, the last two gaps grow from 1 to 9 and 8.
		this.xs[getSegmentCount() * 2] += 15;
		this.xs[getSegmentCount() * 2 - 1] += 8;
	}	
}
