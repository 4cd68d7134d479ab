package com.dorrevo.racingpenguin;

import java.util.Locale;

import com.dorrevo.util.Vector2;

/**
 * One penguin on the track: its position, velocity and state, and the penguin types the game knows.
 */
public class Penguin {

	public enum PenguinType {
		REGULAR, KIDS, SUPER, GIRL, MAGIC, SOLDIER, NINJA, ELVIS, ZOMBIE, PUNK, VIKING, FIREFIGHTER, BEAR, SPACE;

		/** Prefix of the shop product ids (the Shop_Item_Penguin*ID strings): prefix + the type's name in lower case. */
		private static final String PRODUCT_ID_PREFIX = "com.dorrevo.racingpenguin.free.penguin_";

		/**
		 * The type sold under the given product id, or null when the id names no penguin.
		 */
		public static PenguinType fromId(String productId) {
			if (productId == null || !productId.startsWith(PRODUCT_ID_PREFIX)) {
				return null;
			}
			String name = productId.substring(PRODUCT_ID_PREFIX.length());
			for (PenguinType type : values()) {
				if (type != REGULAR && type.name().toLowerCase(Locale.US).equals(name)) {
					return type;
				}
			}
			return null;
		}

		public static PenguinType fromOrdinal(int ordinal) {
			return values()[ordinal];
		}
	}

	public Vector2 position = new Vector2(0, 0);
	public Vector2 velocity = new Vector2(0, 0);
	public boolean flipped;
	/** Set while the player holds the screen (the penguin dives). */
	public boolean accelerating;

	/** The direction of travel in degrees, counter-clockwise from the x axis. */
	public float getAngle() {
		return (float) Math.toDegrees(Math.atan2(velocity.vertical, velocity.horizontal));
	}
}
