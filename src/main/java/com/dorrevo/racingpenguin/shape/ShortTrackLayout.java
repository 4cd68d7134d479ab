/*
 * Builds a short course of 63 points from (0, 5.5), placing each point relative to the one before
 * it and then levelling and stretching the final two points.
 */
package com.dorrevo.racingpenguin.shape;

import com.dorrevo.racingpenguin.Terrain;

public class ShortTrackLayout extends Terrain {
	
	@Override
	public void initialize()
	{
		xs = new float[201];
		ys = new float[201];
		weights = new float[201];
		
		xs[0] = 0f;ys[0] = 5.5f;
		
		// Three bumps, each 1.5 across and 0.3 lower overall, leave point 6 at about (4.5, 4.6).
		for (int i = 0; i < 3; i++)
		{
			xs[i*2+1] = xs[i*2+0]+0.5f;
			ys[i*2+1] = ys[i*2+0]+0.5f;
		
			xs[i*2+2] = xs[i*2+1]+1f;
			ys[i*2+2] = ys[i*2+1]-0.8f;
		}
		
		// i grows by four per pass, giving starts of 3, 7, 11, 15 and 19. The bound is tested only
		// before the first group, so the last pass still writes through index 46. Each pass nets
		// 8.5 across and no height change.
		for (int i = 3; i < 21; i+=2)
		{
			xs[i*2+1] = xs[i*2+0]+2f;
			ys[i*2+1] = ys[i*2+0]+1f;
					
			xs[i*2+2] = xs[i*2+1]+0.75f;
			ys[i*2+2] = ys[i*2+1]-0.5f;
			
			xs[i*2+3] = xs[i*2+2]+0.75f;
			ys[i*2+3] = ys[i*2+2]+0.5f;
			
			xs[i*2+4] = xs[i*2+3]+2f;
			ys[i*2+4] = ys[i*2+3]-1f;
			
			// Each pass lays out two four-point groups; move on to the second one.
			i += 2;
			
			xs[i*2+1] = xs[i*2+0]+1f;
			ys[i*2+1] = ys[i*2+0]+0.5f;
					
			xs[i*2+2] = xs[i*2+1]+0.5f;
			ys[i*2+2] = ys[i*2+1]-0.25f;
			
			xs[i*2+3] = xs[i*2+2]+0.5f;
			ys[i*2+3] = ys[i*2+2]+0.25f;
			
			xs[i*2+4] = xs[i*2+3]+1f;
			ys[i*2+4] = ys[i*2+3]-0.5f;
		}
		
		// Passes at 23 and 27 cover segments 23 to 30; each nets 7.75 across and 1.5 down.
		for (int i = 23; i < 31; i+=2)
		{
			xs[i*2+1] = xs[i*2+0]+1f;
			ys[i*2+1] = ys[i*2+0]-0.5f;
					
			xs[i*2+2] = xs[i*2+1]+1f;
			ys[i*2+2] = ys[i*2+1]-0.3f;
			
			xs[i*2+3] = xs[i*2+2]+0.75f;
			ys[i*2+3] = ys[i*2+2]+0.3f;
			
			xs[i*2+4] = xs[i*2+3]+2f;
			ys[i*2+4] = ys[i*2+3]-0.5f-1.5f;
			
			// Each pass lays out two four-point groups; move on to the second one.
			i += 2;
			
			xs[i*2+1] = xs[i*2+0]+1f;
			ys[i*2+1] = ys[i*2+0]+1.5f;
					
			xs[i*2+2] = xs[i*2+1]+0.5f;
			ys[i*2+2] = ys[i*2+1]-0.25f;
			
			xs[i*2+3] = xs[i*2+2]+0.5f;
			ys[i*2+3] = ys[i*2+2]+0.25f;
			
			xs[i*2+4] = xs[i*2+3]+1f;
			ys[i*2+4] = ys[i*2+3]-0.5f;
		}
		
		ys[getSegmentCount()*2-1] = ys[getSegmentCount()*2] = ys[getSegmentCount()*2-2];
		
		// After this, xs[61] and xs[62] sit 8.5 and 16.5 past xs[60], instead of 0.5 and 1.5.
		xs[getSegmentCount()*2] += 15;
		xs[getSegmentCount()*2-1] += 8;
	}

	@Override
	public int getSegmentCount() {
		return 31;
	}
	
}
