package com.dorrevo.racingpenguin;

import com.dorrevo.util.Vector2;

/**
 * Where each pose of a penguin lies in its texture (texture_regular, texture_kids ...). Each pose is five
 * texture points: top-left, bottom-left, top-right, bottom-right, and the point drawn at the penguin's
 * position, relative to the top-left one.
 */
public class PenguinShapes {

	/** Every penguin texture uses the same layout: a 4 x 4 grid of poses, the sled's underside near the cell's bottom. */
	private static final float CELL = 0.25f;
	private static final PenguinShapes SHARED_LAYOUT = new PenguinShapes();

	public Vector2[] ground = pose(0, 0, false);
	public Vector2[] airFirst = pose(1, 0, false);
	public Vector2[] airSecond = pose(2, 0, false);
	public Vector2[] flippedGround = pose(3, 0, true);
	public Vector2[] flippedAir = pose(0, 1, true);

	public static PenguinShapes forType(Penguin.PenguinType type) {
		return SHARED_LAYOUT;
	}

	private static Vector2[] pose(int column, int row, boolean flipped) {
		float u = column * CELL;
		float v = row * CELL;
		// Upright, the sled's underside is 60/64 down the cell; upside down, the penguin's back is at 48/64.
		float pivotY = CELL * (flipped ? 48f : 60f) / 64f;
		return new Vector2[]{new Vector2(u, v), new Vector2(u, v + CELL), new Vector2(u + CELL, v),
				new Vector2(u + CELL, v + CELL), new Vector2(CELL / 2, pivotY)};
	}
}
