package com.dorrevo.racingpenguin.multiplayer;

import com.dorrevo.racingpenguin.multiplayer.server.GameServer;

import org.json.JSONObject;

/**
 * Sends the turn played in Jogo to the server: the run kept by MultiplayerData.submitTurn, or,
 * after watching a result, that it was seen.
 */
public class TurnSender {
	private static final long RETRY_DELAY_MILLIS = 1000;

	private final MultiplayerManager manager;

	TurnSender(MultiplayerManager manager) {
		this.manager = manager;
	}

	/**
	 * Tries up to maxTries times, on the calling thread. The race's state and result (Jogo's
	 * MultiPlayerState and MultiPlayerResult) go to the server by name. resend lets the server take
	 * again a run it already has. Once the server has the run, the game is as the server gives it,
	 * and a win or a loss against the opponent's run moves the win streak.
	 */
	public void sendTurn(MultiplayerData data, Enum<?> state, Enum<?> result, String matchId, boolean resend, int maxTries) {
		GameServer server = GameServer.getInstance();
		String userId = manager.getUserId();
		for (int i = 0; i < maxTries; i++) {
			if (i > 0) {
				try {
					Thread.sleep(RETRY_DELAY_MILLIS);
				} catch (InterruptedException e) {
					return;
				}
			}
			if ("WATCHING".equals(state.name())) {
				// The game moves on here when the player leaves the result (setResultSeen).
				if (server.resultSeen(userId, data.getGameId(), matchId) != null) {
					return;
				}
			} else {
				JSONObject game = server.submitTurn(userId, data.getGameId(), matchId, result.name(),
						data.getPlayerPenguin().name(), data.getPlayerTime(), data.getReplaySeed(), data.runWorld, data.runLevel, resend);
				if (game != null) {
					data.update(game);
					manager.onTurnSent(result.name(), server.getWins(userId));
					return;
				}
			}
		}
	}
}
