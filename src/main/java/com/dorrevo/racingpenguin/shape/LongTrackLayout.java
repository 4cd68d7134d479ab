/*
 * Builds a long course as a chain of 151 points in xs and ys, where segment i runs from point 2i
 * through 2i+1 to 2i+2. Each point is an offset from the one before it, so the loops must run in
 * order, and changing one step shifts every later point. The 27-segment pattern of segments 0 to
 * 26 (bumps, descent, drop, waves, jumps) recurs from segment 27 and again from 54 with slightly
 * different steps. The last two points are then levelled and pushed right.
 */
package com.dorrevo.racingpenguin.shape;

import com.dorrevo.racingpenguin.Terrain;

public class LongTrackLayout extends Terrain {
	@Override
	public void initialize()
	{
		// The 201 slots leave room for 100 segments; this layout fills indices 0 to 150, which is
		// 2 × getSegmentCount().
		xs = new float[201];
		ys = new float[201];
		weights = new float[201];
		
		xs[0] = 0;
		ys[0] = 8f;
		
		// Four bumps that each rise and fall 0.4 over 1.2 across, so point 8 ends at (4.8, 8).
		for (int i = 0; i < 4; i++)
		{
			xs[i*2+1] = xs[i*2+0]+0.6f;
			ys[i*2+1] = ys[i*2+0]+0.4f;
		
			xs[i*2+2] = xs[i*2+1]+0.6f;
			ys[i*2+2] = ys[i*2+1]-0.4f;
		}
		
		// Eight segments, each 1.1 across and 0.5 down, take point 24 to about (13.6, 4).
		for (int i = 4; i < 12; i++)
		{
			xs[i*2+1] = xs[i*2+0]+0.5f;
			ys[i*2+1] = ys[i*2+0]-0.2f;
		
			xs[i*2+2] = xs[i*2+1]+0.6f;
			ys[i*2+2] = ys[i*2+1]-0.3f;
		}
		
		// Each single-pass loop handles one segment; here a long 4-across, 2-down drop brings
		// point 26 to about (18.1, 1.8).
		for (int i = 12; i < 13; i++)
		{
			xs[i*2+1] = xs[i*2+0]+0.5f;
			ys[i*2+1] = ys[i*2+0]-0.2f;
		
			xs[i*2+2] = xs[i*2+1]+4f;
			ys[i*2+2] = ys[i*2+1]-2f;
		}
		
		for (int i = 13; i < 14; i++)
		{
			xs[i*2+1] = xs[i*2+0]+1.4f;
			ys[i*2+1] = ys[i*2+0]+0.8f;		
			
			xs[i*2+2] = xs[i*2+1]+0.4f;
			ys[i*2+2] = ys[i*2+1]-0.1f;
		}
		
		// Six V-shaped dips, each 2 across, fall and rise 1.2 and leave the height unchanged.
		for (int i = 14; i < 20; i++)
		{
			xs[i*2+1] = xs[i*2+0]+1f;
			ys[i*2+1] = ys[i*2+0]-1.2f;
		
			xs[i*2+2] = xs[i*2+1]+1f;
			ys[i*2+2] = ys[i*2+1]+1.2f;
		}
		
		for (int i = 20; i < 21; i++)
		{
			xs[i*2+1] = xs[i*2+0]+0.2f;
			ys[i*2+1] = ys[i*2+0]+0.2f;
		
			xs[i*2+2] = xs[i*2+1]+2f;
			ys[i*2+2] = ys[i*2+1]-1.2f;
		}
		
		
		// Steps by two because each pass writes four points, segments i and i+1. Each pass gains 8
		// across and 2.4 up, so three passes lift point 54 from 1.5 to about 8.7.
		for (int i = 21; i < 27; i+=2)
		{
			xs[i*2+1] = xs[i*2+0]+2f;
			ys[i*2+1] = ys[i*2+0]+1.4f;
					
			xs[i*2+2] = xs[i*2+1]+2f;
			ys[i*2+2] = ys[i*2+1]-1.2f;
			
			xs[i*2+3] = xs[i*2+2]+2f;
			ys[i*2+3] = ys[i*2+2]+3.2f;
			
			xs[i*2+4] = xs[i*2+3]+2f;
			ys[i*2+4] = ys[i*2+3]-1f;
		}
		
		for (int i = 27; i < 31; i++)
		{
			xs[i*2+1] = xs[i*2+0]+0.6f;
			ys[i*2+1] = ys[i*2+0]+0.4f;
		
			xs[i*2+2] = xs[i*2+1]+0.6f;
			ys[i*2+2] = ys[i*2+1]-0.4f;
		}
		
		for (int i = 31; i < 39; i++)
		{
			xs[i*2+1] = xs[i*2+0]+0.5f;
			ys[i*2+1] = ys[i*2+0]-0.3f;
		
			xs[i*2+2] = xs[i*2+1]+0.6f;
			ys[i*2+2] = ys[i*2+1]-0.3f;
		}
		
		for (int i = 39; i < 40; i++)
		{
			xs[i*2+1] = xs[i*2+0]+0.5f;
			ys[i*2+1] = ys[i*2+0]-0.2f;
		
			xs[i*2+2] = xs[i*2+1]+4f;
			ys[i*2+2] = ys[i*2+1]-2f;
		}
		
		for (int i = 40; i < 41; i++)
		{
			xs[i*2+1] = xs[i*2+0]+1.4f;
			ys[i*2+1] = ys[i*2+0]+0.8f;		
			
			xs[i*2+2] = xs[i*2+1]+0.4f;
			ys[i*2+2] = ys[i*2+1]-0.1f;
		}
		
		for (int i = 41; i < 47; i++)
		{
			xs[i*2+1] = xs[i*2+0]+0.8f;
			ys[i*2+1] = ys[i*2+0]-0.8f;
		
			xs[i*2+2] = xs[i*2+1]+0.8f;
			ys[i*2+2] = ys[i*2+1]+0.8f;
		}
		
		for (int i = 47; i < 48; i++)
		{
			xs[i*2+1] = xs[i*2+0]+0.2f;
			ys[i*2+1] = ys[i*2+0]+0.2f;
		
			xs[i*2+2] = xs[i*2+1]+2f;
			ys[i*2+2] = ys[i*2+1]-1.2f;
		}
		
		for (int i = 48; i < 54; i+=2)
		{
			xs[i*2+1] = xs[i*2+0]+2f;
			ys[i*2+1] = ys[i*2+0]+1.4f;
					
			xs[i*2+2] = xs[i*2+1]+2f;
			ys[i*2+2] = ys[i*2+1]-1.2f;
			
			xs[i*2+3] = xs[i*2+2]+2f;
			ys[i*2+3] = ys[i*2+2]+3.2f;
			
			xs[i*2+4] = xs[i*2+3]+2f;
			ys[i*2+4] = ys[i*2+3]-1f;
		}
		
		for (int i = 54; i < 58; i++)
		{
			xs[i*2+1] = xs[i*2+0]+0.6f;
			ys[i*2+1] = ys[i*2+0]+0.4f;
		
			xs[i*2+2] = xs[i*2+1]+0.6f;
			ys[i*2+2] = ys[i*2+1]-0.4f;
		}
		
		for (int i = 58; i < 66; i++)
		{
			xs[i*2+1] = xs[i*2+0]+0.5f;
			ys[i*2+1] = ys[i*2+0]-0.3f;
		
			xs[i*2+2] = xs[i*2+1]+0.6f;
			ys[i*2+2] = ys[i*2+1]-0.3f;
		}
		
		for (int i = 66; i < 67; i++)
		{
			xs[i*2+1] = xs[i*2+0]+0.5f;
			ys[i*2+1] = ys[i*2+0]-0.2f;
		
			xs[i*2+2] = xs[i*2+1]+4f;
			ys[i*2+2] = ys[i*2+1]-2f;
		}
		
		for (int i = 67; i < 68; i++)
		{
			xs[i*2+1] = xs[i*2+0]+1.4f;
			ys[i*2+1] = ys[i*2+0]+0.8f;		
			
			xs[i*2+2] = xs[i*2+1]+0.4f;
			ys[i*2+2] = ys[i*2+1]-0.1f;
		}
		
		for (int i = 68; i < 74; i++)
		{
			xs[i*2+1] = xs[i*2+0]+0.8f;
			ys[i*2+1] = ys[i*2+0]-0.8f;
		
			xs[i*2+2] = xs[i*2+1]+0.8f;
			ys[i*2+2] = ys[i*2+1]+0.8f;
		}
		
		for (int i = 74; i < 75; i++)
		{
			xs[i*2+1] = xs[i*2+0]+0.2f;
			ys[i*2+1] = ys[i*2+0]+0.2f;
		
			xs[i*2+2] = xs[i*2+1]+2f;
			ys[i*2+2] = ys[i*2+1]-1.2f;
		}
		
		// The chained assignment copies ys[148] into ys[150] and then into ys[149], so segment
		// 74's rise and fall become a level run.
		ys[getSegmentCount()*2-1] = ys[getSegmentCount()*2] = ys[getSegmentCount()*2-2];
		
		// Segment 74's steps of 0.2 and 2 become xs[149] = xs[148] + 8.2 and xs[150] = xs[148] +
		// 17.2.
		xs[getSegmentCount()*2] += 15;
		xs[getSegmentCount()*2-1] += 8;
	}

	/**
	 * Must stay in step with initialize, since 2 × 75 = 150 is both the last index filled and the
	 * index the end adjustment targets.
	 */
	@Override
	public int getSegmentCount() {
		return 75;
	}

}
