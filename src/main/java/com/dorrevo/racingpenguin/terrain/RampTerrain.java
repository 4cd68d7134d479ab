/*
 * Builds a 27-segment downhill ramp course as points in the inherited xs and ys arrays; each point
 * is an offset from the one before, so writes must run in index order. getCurvature reports 0.1.
 */
package com.dorrevo.racingpenguin.terrain;

public class RampTerrain extends BaseTrack {

	@Override
	public int getSegmentCount()
	{
		return 27;
	}
	
	@Override
	public void initialize() 
	{
		this.xs = new float[201];
		this.ys = new float[201];
		this.weights = new float[201];
		xs[0] = 0.0f;
		ys[0] = 10.0f;

		// Points 1 to 6 form three bumps, each rising and falling 0.5 over two units of x.
		for (int i = 0; i < 3; i++) 
		{
			this.xs[i * 2 + 1] = this.xs[i * 2] + 1f;
			this.ys[i * 2 + 1] = this.ys[i * 2] + 0.5f;

			this.xs[i * 2 + 2] = this.xs[i * 2 + 1] + 1f;
			this.ys[i * 2 + 2] = this.ys[i * 2 + 1] - 0.5f;
		}
		
		// each pass builds two segments, so the counter advances by four points
		for (int i = 3; i < 3+5*4; i+=4) 
		{
			// Passes run with i = 3, 7, 11, 15, 19 and write points 2i+1 to 2i+8, so i=3 fills
			// points 7 to 14 and the next pass starts at 15.
			this.xs[i * 2 + 1] = this.xs[i * 2] + 1.0f;
			this.ys[i * 2 + 1] = this.ys[i * 2] - 0.5f;

			this.xs[i * 2 + 2] = this.xs[i * 2 + 1] + 1.0f;
			this.ys[i * 2 + 2] = this.ys[i * 2 + 1] - 0.3f;

			this.xs[i * 2 + 3] = this.xs[i * 2 + 2] + 0.75f;
			// Only the i=3 pass dips here; later passes rise 0.3.
			this.ys[i * 2 + 3] = this.ys[i * 2 + 2] + (i < 7 ? -0.3f : 0.3f);

			this.xs[i * 2 + 4] = this.xs[i * 2 + 3] + 2f;
			// The drop steepens with i: 0.875 at i=3, 2.875 at i=19.
			this.ys[i * 2 + 4] = this.ys[i * 2 + 3] - 0.5f - ((float) i) / 8.0f;
			
			this.xs[i * 2 + 2*2 + 1] = this.xs[i * 2 + 2*2] + 1.0f;
			this.ys[i * 2 + 2*2 + 1] = this.ys[i * 2 + 2*2] + 1.5f;

			this.xs[i * 2 + 2*2 + 2] = this.xs[i * 2 + 2*2 + 1] + 0.5f;
			this.ys[i * 2 + 2*2 + 2] = this.ys[i * 2 + 2*2 + 1] - 0.25f;

			this.xs[i * 2 + 2*2 + 3] = this.xs[i * 2 + 2*2 + 2] + 0.5f;
			this.ys[i * 2 + 2*2 + 3] = this.ys[i * 2 + 2*2 + 2] + 0.25f;

			this.xs[i * 2 + 2*2 + 4] = this.xs[i * 2 + 2*2 + 3] + 1f;
			this.ys[i * 2 + 2*2 + 4] = this.ys[i * 2 + 2*2 + 3] - 0.5f;
		}
		
		// Runs once, at i=23, filling points 47 to 54, which ends the track at index 54, twice the
		// segment count.
		for (int i = 3+5*4; i < 7+5*4; i+=4) 
		{
			this.xs[i * 2 + 1] = this.xs[i * 2] + 1.0f;
			this.ys[i * 2 + 1] = this.ys[i * 2] - 0.5f;

			this.xs[i * 2 + 2] = this.xs[i * 2 + 1] + 1.0f;
			this.ys[i * 2 + 2] = this.ys[i * 2 + 1] - 0.3f;

			this.xs[i * 2 + 3] = this.xs[i * 2 + 2] + 0.75f;
			this.ys[i * 2 + 3] = this.ys[i * 2 + 2] + 0.3f;

			this.xs[i * 2 + 4] = this.xs[i * 2 + 3] + 2f;
			// A fixed drop of 2 takes the place of the i-based formula.
			this.ys[i * 2 + 4] = this.ys[i * 2 + 3] - 0.5f - 3f*0.5f;
			
			this.xs[i * 2 + 2*2 + 1] = this.xs[i * 2 + 2*2] + 1.0f;
			this.ys[i * 2 + 2*2 + 1] = this.ys[i * 2 + 2*2] + 1.5f;

			this.xs[i * 2 + 2*2 + 2] = this.xs[i * 2 + 2*2 + 1] + 0.5f;
			this.ys[i * 2 + 2*2 + 2] = this.ys[i * 2 + 2*2 + 1] - 0.25f;

			this.xs[i * 2 + 2*2 + 3] = this.xs[i * 2 + 2*2 + 2] + 0.5f;
			this.ys[i * 2 + 2*2 + 3] = this.ys[i * 2 + 2*2 + 2] + 0.25f;

			this.xs[i * 2 + 2*2 + 4] = this.xs[i * 2 + 2*2 + 3] + 1f;
			this.ys[i * 2 + 2*2 + 4] = this.ys[i * 2 + 2*2 + 3] - 0.5f;
		}
	}
	
	@Override
	public float getCurvature() {
		return 0.1f;
	}
}
