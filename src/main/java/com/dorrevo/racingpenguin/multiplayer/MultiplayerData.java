package com.dorrevo.racingpenguin.multiplayer;

import com.dorrevo.racingpenguin.Penguin;

import org.json.JSONObject;

/**
 * One game as the server last gave it to this player, with the turn played here since. A game is
 * a series of rounds; in each, one player races first on a level and the other races against that
 * run. The round shown is the one to act on: READY to race, SHOW_RESULT to watch a round this
 * player started, WAITING for the opponent. With SHOW_RESULT the round that follows is kept too.
 */
public class MultiplayerData {
	public enum TurnState {
		READY, SHOW_RESULT, WAITING
	}

	private static final int WORLDS = 5;
	private static final int LEVELS = 8;

	private final String gameId;
	private String opponentId;
	private String opponentName;
	private String playerName;
	private int wins;
	private int losses;
	private boolean undeletable;
	private long updated;

	private String match;
	private int world;
	private int level;
	private TurnState turnState;
	private boolean waiting;
	private Penguin.PenguinType playerPenguin = Penguin.PenguinType.REGULAR;
	private float playerTime;
	private String playerReplay;
	private Penguin.PenguinType opponentPenguin = Penguin.PenguinType.REGULAR;
	private float opponentTime;
	private String opponentReplay;
	/** With SHOW_RESULT, the round that follows; else null. */
	private JSONObject next;

	/** The world and level of the run submitted here and not yet sent. */
	int runWorld;
	int runLevel;

	MultiplayerData(JSONObject json) {
		this.gameId = json.optString("gameId");
		update(json);
	}

	/** Takes the server's view of the game. */
	void update(JSONObject json) {
		opponentId = json.optString("opponentId");
		opponentName = json.optString("opponentName");
		playerName = json.optString("playerName");
		wins = json.optInt("wins");
		losses = json.optInt("losses");
		undeletable = json.optBoolean("undeletable");
		updated = json.optLong("updated");
		next = json.optJSONObject("next");
		takeRound(json);
	}

	private void takeRound(JSONObject round) {
		match = round.optString("match", "0");
		world = round.optInt("world");
		level = round.optInt("level");
		turnState = TurnState.valueOf(round.optString("turn"));
		waiting = round.optBoolean("waiting");
		JSONObject mine = round.optJSONObject("player");
		if (mine != null) {
			playerPenguin = penguin(mine);
			playerTime = (float) mine.optDouble("time");
			playerReplay = mine.optString("replay");
		}
		JSONObject theirs = round.optJSONObject("opponent");
		opponentPenguin = theirs != null ? penguin(theirs) : opponentPenguin;
		opponentTime = theirs != null ? (float) theirs.optDouble("time") : 0;
		opponentReplay = theirs != null ? theirs.optString("replay") : null;
	}

	private static Penguin.PenguinType penguin(JSONObject run) {
		return Penguin.PenguinType.valueOf(run.optString("penguin", Penguin.PenguinType.REGULAR.name()));
	}

	public String getGameId() {
		return gameId;
	}

	/** The server's id of the round the next turn belongs to. */
	public String getMatchId() {
		return match;
	}

	public String getOpponentId() {
		return opponentId;
	}

	public String getOpponentName() {
		return opponentName;
	}

	public String getPlayerName() {
		return playerName;
	}

	public int getWorld() {
		return world;
	}

	public int getLevel() {
		return level;
	}

	/** The game is on a world this version of the game does not have. */
	public boolean isWorldUnavailable() {
		return world < 1 || world > WORLDS;
	}

	public TurnState getTurnState() {
		return turnState;
	}

	/** True once the server has this player's turn and it waits for the opponent. */
	public boolean isWaiting() {
		return waiting;
	}

	public boolean isUndeletable() {
		return undeletable;
	}

	long getUpdated() {
		return updated;
	}

	public int getWinCount() {
		return wins;
	}

	public int getLossCount() {
		return losses;
	}

	public void addWin() {
		wins++;
	}

	public void addLoss() {
		losses++;
	}

	public Penguin.PenguinType getPlayerPenguin() {
		return playerPenguin;
	}

	/** This player's time in the round shown; negative when the race was not finished. */
	public float getPlayerTime() {
		return playerTime;
	}

	/** This player's replay in the round shown. */
	public String getReplaySeed() {
		return playerReplay;
	}

	public Penguin.PenguinType getOpponentPenguin() {
		return opponentPenguin;
	}

	/** The opponent's time in the round shown; negative when the race was not finished. */
	public float getOpponentTime() {
		return opponentTime;
	}

	/** The opponent's replay in the round shown; null while the opponent has not raced it. */
	public String getOpponentReplay() {
		return opponentReplay;
	}

	/**
	 * Keeps the run just raced for the turn sender. Racing first, the game then waits for the
	 * opponent; racing against the opponent's run, this player starts the next round, on the next
	 * level. The message and the name stay here: the server knows the player by id.
	 */
	public void submitTurn(Penguin.PenguinType penguin, float time, String replay, String message, String playerName) {
		submitTurnForLevel(penguin, time, replay, message, playerName, getWorld(), getLevel());
	}

	/** As submitTurn, for a run raced on the given world and level. */
	public void submitTurnForLevel(Penguin.PenguinType penguin, float time, String replay, String message, String playerName, int world, int level) {
		playerPenguin = penguin;
		playerTime = time;
		playerReplay = replay;
		runWorld = world;
		runLevel = level;
		waiting = false;
		if (opponentReplay == null) {
			turnState = TurnState.WAITING;
		} else {
			// The round keeps its id until the server's answer gives the next one.
			this.world = level < LEVELS ? world : world % WORLDS + 1;
			this.level = level % LEVELS + 1;
			turnState = TurnState.READY;
			opponentReplay = null;
			opponentTime = 0;
		}
		updated = System.currentTimeMillis();
	}

	/** Once the result is seen, the game moves on to the round that follows. */
	public void setResultSeen(boolean seen) {
		if (seen && turnState == TurnState.SHOW_RESULT && next != null) {
			takeRound(next);
			next = null;
		}
	}
}
