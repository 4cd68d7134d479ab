package com.dorrevo.racingpenguin.multiplayer;

import java.util.List;

/**
 * Told how the player's games list changes. Calls come off the UI thread.
 */
public interface MultiplayerGamesListener {
	/** A refresh starts; with cleared false the list is loaded anew, with true the rows are kept and updated. */
	void onGamesRefreshing(boolean cleared);

	/** A refresh ended. */
	void onGamesUpdated(boolean success);

	/** Games from the server, current of total; waiting when known rows are updated. */
	void onGamesProgress(List<MultiplayerData> games, int current, int total, boolean waiting);

	/** These games are gone. */
	void onGamesRemoved(List<String> gameIds);

	/** A login ended; cleared when the user changed and the list must be emptied. */
	void onGamesRetrieved(boolean success, boolean cleared);
}
