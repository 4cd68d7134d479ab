package com.dorrevo.racingpenguin;

/**
 * Build-wide switches of the game.
 */
public final class MainConfig {

	private static final boolean DEBUG = false;

	private MainConfig() {
	}

	/** Stack traces are printed only in a debug build. */
	public static boolean isDebug() {
		return DEBUG;
	}

	public static boolean isDebugBuild() {
		return DEBUG;
	}

	/** The purchase buttons of the shop are shown. */
	public static boolean isPurchaseEnabled() {
		return true;
	}

	/** When on, multiplayer is switched off. */
	public static boolean isMultiplayerDisabled() {
		return false;
	}

	/** A "yes" to the rating prompt opens the store. */
	public static boolean isStoreRatingEnabled() {
		return true;
	}

	/** The rating prompt is shown. */
	public static boolean isNotReviewBuild() {
		return true;
	}

	/** Every world and level unlocked in a new save. */
	public static boolean isAllUnlocked() {
		return false;
	}

	/** When on, the no-ads purchase counts as made without reading the save. */
	public static boolean isNoAdsCheckDisabled() {
		return false;
	}

	/** When on, the online manager is left running when the app goes to the background. */
	public static boolean isOfflineMode() {
		return false;
	}

	/** Draw the track with an index buffer instead of one fan per segment. */
	public static boolean useIndexedDrawing() {
		return true;
	}
}
