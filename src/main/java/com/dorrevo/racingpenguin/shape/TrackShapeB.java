package com.dorrevo.racingpenguin.shape;

import com.dorrevo.racingpenguin.Terrain;

/**
 * A plain hill track, 51 segments (points 0..102) and about 100 long. Its points are also the
 * geometry of track2.TrackLayoutFour.
 */
public class TrackShapeB extends Terrain {

	@Override
	public int getSegmentCount() {
		return 51;
	}

	@Override
	public void initialize()
	{
		xs = new float[201];
		ys = new float[201];
		weights = new float[201];

		// The opening segment from point 0 to point 1 is flat at height 3.
		xs[0] = 0f;
		xs[1] = 5f / 3f;
		ys[0] = 3f;
		ys[1] = 3f;

		// One pass of eight points is 8 wide and alternates dips and rises that net to zero, so
		// every pass starts at height 3.
		float[] dx = {1f, 1f, 2f / 3f, 1f, 1f, 4f / 3f, 4f / 3f, 2f / 3f};
		float[] dy = {-1f / 3f, 2f / 3f, -1f / 3f, 1f / 3f, -2f / 3f, 2f / 3f, -2f / 3f, 1f / 3f};

		// Twelve passes write points 2..97; the hills grow from 1 to 2 times the base heights.
		for (int k = 0; k < 12; k++)
		{
			float height = 1f + k / 11f;
			for (int j = 0; j < 8; j++)
			{
				xs[2 + k * 8 + j] = xs[2 + k * 8 + j - 1] + dx[j];
				ys[2 + k * 8 + j] = ys[2 + k * 8 + j - 1] + dy[j] * height;
			}
		}

		// A last small dip, then flat to the finish at point 100 (x about 99.7) and beyond.
		xs[98] = xs[97] + 1f;
		ys[98] = ys[97] - 1f / 3f;
		xs[99] = xs[98] + 1f;
		ys[99] = ys[98] + 1f / 3f;
		for (int i = 100; i <= 102; i++)
		{
			xs[i] = xs[i - 1] + 1f;
			ys[i] = ys[i - 1];
		}
	}
}
