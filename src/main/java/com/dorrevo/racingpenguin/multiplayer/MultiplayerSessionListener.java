package com.dorrevo.racingpenguin.multiplayer;

/**
 * Told when a new game asked for (random or from a link) is ready. Calls come off the UI thread.
 */
public interface MultiplayerSessionListener {
	/** game is null when it could not be made. */
	void onGameReady(MultiplayerData game);
}
