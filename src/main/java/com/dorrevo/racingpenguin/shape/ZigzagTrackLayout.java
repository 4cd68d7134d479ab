/*
 * Places 75 points for a zigzag course: two start points, five eight-point passes, two extra
 * 16-point sections and a closing point. Main passes compute x as 14 × k plus a constant plus
 * accX, a running offset shared by all passes, rather than chaining off the previous point. Each
 * extra section therefore feeds its width back into accX, and p = count × 16 moves later indices
 * past it.
 */
package com.dorrevo.racingpenguin.shape;

import com.dorrevo.racingpenguin.Terrain;

public class ZigzagTrackLayout extends Terrain {
	@Override
	public void initialize()
	{
		xs = new float[201];
		ys = new float[201];
		weights = new float[201];
		
		xs[0] = 0f;
		xs[1] = 5f / 3f;
		ys[0] = 3;
		ys[1] = 3;
		
		float accX = 0;
		float accY = 0;
		
		float inc = 14f;
		int count = 0;
		
		// k = 0 fills 2..9, k = 1 fills 10..17 plus 18..33, k = 2 and 3 fill 34..49, and k = 4
		// fills 50..57 plus 58..73.
		for (int k = 0; k < 5; k++)
		{
			int p = count * 16;
			
			// accX grows by 8/3 per pass, while accY returns to zero, so the y offsets only lower
			// points b+1 and b+2, where b = 2 + 8k + p.
			accX += 2f/3f;
			xs[2+k*8+0+p] = inc * k + 3 + accX;
			
			accX += 2f/3f;
			xs[2+k*8+1+p] = inc * k + 13f/3f + accX;
			xs[2+k*8+2+p] = inc * k + 16f/3f + accX;
			xs[2+k*8+3+p] = inc * k + 19f/3f + accX;
			xs[2+k*8+4+p] = inc * k + 23f/3f + accX;

			accX += 4f/3f;
			xs[2+k*8+5+p] = inc * k + 9 + accX;
			xs[2+k*8+6+p] = inc * k + 37f/3f + accX;
			xs[2+k*8+7+p] = inc * k + 47f/3f + accX;
			
			
			ys[2+k*8+0+p] = 7f/3f + accY;
			
			accY -= 1f/3f;
			ys[2+k*8+1+p] = 3 + accY;
			
			accY -= 1f/3f;
			ys[2+k*8+2+p] = 5f/2f + accY;
			
			accY += 2f/3f;
			ys[2+k*8+3+p] = 3 + accY;
			ys[2+k*8+4+p] = 7f/3f + accY;
			ys[2+k*8+5+p] = 3 + accY;
			ys[2+k*8+6+p] = 0 + accY;
			ys[2+k*8+7+p] = 3 + accY;
			
			
			// Every third pass appends an extra 16-point section and shifts the following ones.
			if (k%3==1)
			{
				// Runs at k = 1 and k = 4. The section chains off point b+7, spans 47/3 across and
				// ends 2 higher.
				int j = 8;
				
				xs[2+k*8+0+j+p] = xs[2+k*8+j-1+p] + 4f/3f;
				xs[2+k*8+1+j+p] = xs[2+k*8+0+j+p] + 4f/3f;
				xs[2+k*8+2+j+p] = xs[2+k*8+1+j+p] + 4f/3f;
				xs[2+k*8+3+j+p] = xs[2+k*8+2+j+p] + 1f/3f;
				xs[2+k*8+4+j+p] = xs[2+k*8+3+j+p] + 4f/3f;
				
				ys[2+k*8+0+j+p] = ys[2+k*8+j-1+p] + 5f/3f;
				ys[2+k*8+1+j+p] = ys[2+k*8+0+j+p] + 1f/3f;
				ys[2+k*8+2+j+p] = ys[2+k*8+1+j+p] - 3f/3f;
				ys[2+k*8+3+j+p] = ys[2+k*8+2+j+p] + 1f/3f;
				ys[2+k*8+4+j+p] = ys[2+k*8+3+j+p] - 2f/3f;
				
				xs[2+k*8+5+j+p] = xs[2+k*8+4+j+p] + 3f/3f;
				xs[2+k*8+6+j+p] = xs[2+k*8+5+j+p] + 4f/3f;
				xs[2+k*8+7+j+p] = xs[2+k*8+6+j+p] + 1f/3f;
				xs[2+k*8+8+j+p] = xs[2+k*8+7+j+p] + 5f/6f;
				xs[2+k*8+9+j+p] = xs[2+k*8+8+j+p] + 5f/6f;
				xs[2+k*8+10+j+p] = xs[2+k*8+9+j+p] + 1f/3f;
				xs[2+k*8+11+j+p] = xs[2+k*8+10+j+p] + 4f/3f;
				xs[2+k*8+12+j+p] = xs[2+k*8+11+j+p] + 3f/3f;
				
				ys[2+k*8+5+j+p] = ys[2+k*8+4+j+p] + 4f/3f;
				ys[2+k*8+6+j+p] = ys[2+k*8+5+j+p] - 4f/3f;
				ys[2+k*8+7+j+p] = ys[2+k*8+6+j+p] + 1.5f / 3f;
				ys[2+k*8+8+j+p] = ys[2+k*8+7+j+p] - 1.5f / 3f;
				ys[2+k*8+9+j+p] = ys[2+k*8+8+j+p] + 1.5f / 3f;
				ys[2+k*8+10+j+p] = ys[2+k*8+9+j+p] - 1.5f/3f;
				ys[2+k*8+11+j+p] = ys[2+k*8+10+j+p] + 4f/3f;
				ys[2+k*8+12+j+p] = ys[2+k*8+11+j+p] - 4f/3f;
				
				
				xs[2+k*8+13+j+p] = xs[2+k*8+12+j+p] + 4f/3f;
				xs[2+k*8+14+j+p] = xs[2+k*8+13+j+p] + 1f/3f;
				xs[2+k*8+15+j+p] = xs[2+k*8+14+j+p] + 4f/3f;
				
				ys[2+k*8+13+j+p] = ys[2+k*8+12+j+p] + 2f/3f;
				ys[2+k*8+14+j+p] = ys[2+k*8+13+j+p] - 1f/3f;
				ys[2+k*8+15+j+p] = ys[2+k*8+14+j+p] + 1f;
				
				// Adds 19, the 47/3 span plus the 10/3 step from b+6 to b+7, so the next pass
				// starts 16/3 past the section's end.
				accX += xs[2+k*8+15+j+p] - xs[2+k*8+j-2+p];
				
				count++;
			}
			
			
		}
		
		// Ends with a level run of 2 past point 73.
		xs[74] = xs[73] + 2f;
		ys[74] = ys[73];
		
		
	}

	@Override
	public int getSegmentCount() {
		return 32;
	}

}
