package com.dorrevo.racingpenguin.multiplayer;

import java.util.Comparator;

/**
 * The order of the games list: results to watch, then games to play, then games waiting for the
 * opponent; within each, the most recently changed first, then by opponent name.
 */
public class MultiplayerDataComparator implements Comparator<MultiplayerData> {
	@Override
	public int compare(MultiplayerData a, MultiplayerData b) {
		int result = rank(a.getTurnState()) - rank(b.getTurnState());
		if (result == 0) {
			long updatedA = a.getUpdated();
			long updatedB = b.getUpdated();
			result = updatedA > updatedB ? -1 : (updatedA < updatedB ? 1 : 0);
		}
		if (result == 0) {
			result = a.getOpponentName().compareToIgnoreCase(b.getOpponentName());
		}
		return result;
	}

	private static int rank(MultiplayerData.TurnState state) {
		switch (state) {
			case SHOW_RESULT:
				return 0;
			case READY:
				return 1;
			default:
				return 2;
		}
	}
}
