/*
 * Lays out a track as points in the inherited xs and ys arrays: a flat start, four 24-unit-wide
 * blocks of steps and peaks, then a three-step tail.
 */
package com.dorrevo.racingpenguin.terrain;

public class GridTerrain extends BaseTrack {

	@Override
	public int getSegmentCount()
	{
		return 32;	
	}

	@Override
	public void initialize() 
	{
		this.xs = new float[201];
		this.ys = new float[201];
		this.weights = new float[201];
		
		float vy = 0f;
		this.xs[0] = 0f;
		this.xs[1] = 4f;

		this.ys[0] = 4f / 3f + 1f;
		this.ys[1] = 4f / 3f + 1f;

		int index = 0;
		
		for (int y = 0; y < 4; y++) 
		{
			for (int x = 0; x < 4; x++) 
			{
				// Heights drop a third per column and rise a third per block, so x=0, y=1 gives
				// 4/3.
				vy = (3 - x + y) / 3f;
				
				this.xs[2 + x * 2 + y * 14] = 16f / 3f + x * 8f / 3f + y * 24f;
				this.ys[2 + x * 2 + y * 14] = 0f + vy;

				this.xs[3 + x * 2 + y * 14] = 20f / 3f + x * 8f / 3f + y * 24f;
				this.ys[3 + x * 2 + y * 14] = 4f / 3f + vy;
			}
			
			// Block y covers points 2+14y to 15+14y; these six points reuse column 3's vy, which
			// is y/3.
			index = 2 + 4*2 + y * 14;

			this.xs[index] = 16f + y * 24f;
			this.xs[index + 1] = 18f + y * 24f;
			this.xs[index + 2] = 64f / 3f + y * 24f;
			this.xs[index + 3] = 74f / 3f + y * 24f;
			this.xs[index + 4] = 80f / 3f + y * 24f;
			this.xs[index + 5] = 28f + y * 24f;

			this.ys[index] = 0f + vy;
			this.ys[index + 1] = 14f / 3f + vy;
			this.ys[index + 2] = 0f + vy;
			this.ys[index + 3] = 14f / 3f + vy;
			this.ys[index + 4] = 0f + vy;
			this.ys[index + 5] = 4f / 3f + vy;
		}
		
		for (int x = 0; x < 3; x++) 
		{
			vy = (float) x / 3f;
			
			this.xs[2 + x * 2 + 14 * 4] = 16f / 3f + x * 8f / 3f + 4*24f;
			this.ys[2 + x * 2 + 14 * 4] = 0f + vy;

			this.xs[3 + x * 2 + 14 * 4] = 20f / 3f + x * 8f / 3f + 4*24f;
			this.ys[3 + x * 2 + 14 * 4] = 4f / 3f + vy;
		}

		// vy here is 2/3, left from the tail loop, so point 17 becomes 4, replacing the 8/3 its
		// block gave it.
		this.ys[17] = vy + 10f / 3f;
	}
}
