/*
 * Builds a 37-segment wavy track as points in the inherited xs and ys arrays, each point an offset
 * from the previous one, and places nine checkpoints at every eighth point from index 2. The main
 * loop lays down eight-point blocks and, after every third block, inserts an extra eight-point
 * hump, so later block positions shift by offset.
 */
package com.dorrevo.racingpenguin.terrain;

import com.dorrevo.util.Vector2;

public class WaveTerrain extends BaseTrack {

	@Override
	public int getSegmentCount() {
		return 37;
	}
	
	@Override
	public int getPointCount() {
		return 9;
	}

	@Override
	public Vector2[] getCheckpoints() {
		// Indices 2, 10, ..., 66; getPointCount sets the length, so changing it changes how many
		// checkpoints are taken.
		int[] result = new int[getPointCount()];
		
		for (int i = 0; i < getPointCount(); i++) {
			result[i] = 2 + i * 8;
		}
		
		return getPointsAt(result);
	}
	
	@Override
	public void initialize() 
	{
		this.xs = new float[201];
		this.ys = new float[201];
		this.weights = new float[201];
		this.xs[0] = 0.0f;
		this.xs[1] = 5.0f / 3.0f;

		this.ys[0] = 3.0f + 1f;
		this.ys[1] = 3.0f + 1f;

		float vx = 0f;
		float vy = 0f;
		// shifts later blocks past the extra segments inserted every third pass
		int offset = 0;
		
		// Each normal block climbs and falls back to its starting height: its eight y steps sum to
		// zero, so ys[9] equals ys[1], which is 4.
		for (int i = 0; i < 7; i++) 
		{
			vx = 4f / 3f;
			vy = 1.0f / 3.0f;
			this.xs[(i + offset) * 8 + 2] = this.xs[(i + offset) * 8 + 2 - 1] + vx;
			this.xs[(i + offset) * 8 + 3] = this.xs[(i + offset) * 8 + 3 - 1] + vx;
			this.xs[(i + offset) * 8 + 4] = this.xs[(i + offset) * 8 + 4 - 1] + vx;
			// vy here moves x, not y: this step is a short 1/3 advance.
			this.xs[(i + offset) * 8 + 5] = this.xs[(i + offset) * 8 + 5 - 1] + vy;
			this.xs[(i + offset) * 8 + 6] = this.xs[(i + offset) * 8 + 6 - 1] + vx;
			
			this.ys[(i + offset) * 8 + 2] = -1f / 3f + this.ys[(i + offset) * 8 + 2 - 1];
			this.ys[(i + offset) * 8 + 3] = 1f / 3f + this.ys[(i + offset) * 8 + 3 - 1];
			this.ys[(i + offset) * 8 + 4] = -1f + this.ys[(i + offset) * 8 + 4 - 1];
			this.ys[(i + offset) * 8 + 5] = 1f / 3f + this.ys[(i + offset) * 8 + 5 - 1];
			this.ys[(i + offset) * 8 + 6] = -2f / 3f + this.ys[(i + offset) * 8 + 6 - 1];
			
			// True for i=2 and i=5, so the humps fill points 23 to 30 and 55 to 62; their y steps
			// also sum to zero, over seven units of x.
			if (i % 3 == 2) 
			{
				this.xs[(i + offset) * 8 + 7] = this.xs[(i + offset) * 8 + 7 - 1] + 1.0f;
				this.xs[(i + offset) * 8 + 8] = this.xs[(i + offset) * 8 + 8 - 1] + 4f/3f;
				this.xs[(i + offset) * 8 + 9] = this.xs[(i + offset) * 8 + 9 - 1] + 1f/3f;
				this.xs[(i + offset) * 8 + 10] = this.xs[(i + offset) * 8 + 10 - 1] + 5f/6f;
				this.xs[(i + offset) * 8 + 11] = this.xs[(i + offset) * 8 + 11 - 1] + 5f/6f;
				this.xs[(i + offset) * 8 + 12] = this.xs[(i + offset) * 8 + 12 - 1] + 1f/3f;
				this.xs[(i + offset) * 8 + 13] = this.xs[(i + offset) * 8 + 13 - 1] + 4f/3f;
				this.xs[(i + offset) * 8 + 14] = this.xs[(i + offset) * 8 + 14 - 1] + 1f;
				
				this.ys[(i + offset) * 8 + 7] = this.ys[(i + offset) * 8 + 7 - 1] + 4f/3f;
				this.ys[(i + offset) * 8 + 8] = this.ys[(i + offset) * 8 + 8 - 1] + -4f/3f;
				this.ys[(i + offset) * 8 + 9] = this.ys[(i + offset) * 8 + 9 - 1] + 0.5f;
				this.ys[(i + offset) * 8 + 10] = this.ys[(i + offset) * 8 + 10 - 1] + -0.5f;
				this.ys[(i + offset) * 8 + 11] = this.ys[(i + offset) * 8 + 11 - 1] + 0.5f;
				this.ys[(i + offset) * 8 + 12] = this.ys[(i + offset) * 8 + 12 - 1] + -0.5f;
				this.ys[(i + offset) * 8 + 13] = this.ys[(i + offset) * 8 + 13 - 1] + 4f/3f;
				this.ys[(i + offset) * 8 + 14] = this.ys[(i + offset) * 8 + 14 - 1] + -4f/3f;

				// Raising offset before the next three writes puts them after the hump, at points
				// 31 to 33 for i=2.
				offset++;
			}
			
			this.xs[(i + offset) * 8 + 7] = this.xs[(i + offset) * 8 + 7 - 1] + 4f/3f;
			this.xs[(i + offset) * 8 + 8] = this.xs[(i + offset) * 8 + 8 - 1] + 1f/3f;
			this.xs[(i + offset) * 8 + 9] = this.xs[(i + offset) * 8 + 9 - 1] + 4f/3f;
			
			this.ys[(i + offset) * 8 + 7] = this.ys[(i + offset) * 8 + 7 - 1] + 2f / 3f;
			this.ys[(i + offset) * 8 + 8] = this.ys[(i + offset) * 8 + 8 - 1] + -1f / 3f;
			this.ys[(i + offset) * 8 + 9] = this.ys[(i + offset) * 8 + 9 - 1] + 1f;
		}
		
		// Closes the track at point 74, twice the segment count; vx still holds 4/3 from the loop.
		this.xs[74] = vx + this.xs[73];
		this.ys[74] = this.ys[73] + 1f;
	}
	
}
