package com.dorrevo.racingpenguin.shape;

import com.dorrevo.racingpenguin.Terrain;

/**
 * A plain downhill track, 51 segments (points 0..102) and about 125 long: twelve steps, each a
 * slope that drops 2.5 over 5 and a flat of 5. Its points are also the geometry of
 * track2.TrackLayoutFour, where every segment carries a wave of height 1: the long slopes keep the
 * speed that carries the penguin over the waves.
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

		// The opening segment from point 0 to point 1 is flat at height 33.
		xs[0] = 0f;
		xs[1] = 5f / 3f;
		ys[0] = 33f;
		ys[1] = 33f;

		// One step of eight points is 10 wide: four points down 0.625 each, then four flat. Twelve
		// steps write points 2..97 and end at height 3.
		for (int k = 0; k < 12; k++)
		{
			for (int j = 0; j < 8; j++)
			{
				xs[2 + k * 8 + j] = xs[2 + k * 8 + j - 1] + 1.25f;
				ys[2 + k * 8 + j] = ys[2 + k * 8 + j - 1] - (j < 4 ? 0.625f : 0f);
			}
		}

		// Flat to the finish at point 100 and beyond.
		for (int i = 98; i <= 102; i++)
		{
			xs[i] = xs[i - 1] + 1f;
			ys[i] = ys[i - 1];
		}
	}
}
