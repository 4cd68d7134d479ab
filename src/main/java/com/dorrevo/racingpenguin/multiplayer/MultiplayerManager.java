package com.dorrevo.racingpenguin.multiplayer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.dorrevo.racingpenguin.GameDataManager;
import com.dorrevo.racingpenguin.TimestampChecker;
import com.dorrevo.racingpenguin.achievements.AchievementManager;
import com.dorrevo.racingpenguin.activities.RacingPenguinApplication;
import com.dorrevo.racingpenguin.multiplayer.server.GameServer;
import com.dorrevo.topfacebook.FacebookProfile;
import com.dorrevo.topfacebook.Friend;
import com.dorrevo.topfacebook.loader.FriendList;
import com.dorrevo.topfacebook.loader.FriendListListener;
import com.dorrevo.topfacebook.manager.TopFacebookManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player's multiplayer account and games: login as a guest or with Facebook, the games list
 * and the new games, pokes, deletes, and the turns (through the turn sender). Also the account the
 * options screen shows. Listeners hear of changes off the UI thread.
 */
public class MultiplayerManager {
	private static final int MAX_GAMES = 10;
	/** A poke can be sent again to the same opponent after this time. */
	static final long POKE_INTERVAL_MILLIS = 24L * 60L * 60L * 1000L;
	private static final String PREFS = "multiplayer";
	private static final String GUEST_NAME = "Guest";

	private final Context context;
	private final SharedPreferences prefs;
	private final List<MultiplayerGamesListener> gamesListeners = new CopyOnWriteArrayList<MultiplayerGamesListener>();
	private final List<MultiplayerSessionListener> sessionListeners = new CopyOnWriteArrayList<MultiplayerSessionListener>();
	private final List<MultiplayerData> games = new CopyOnWriteArrayList<MultiplayerData>();
	private final TurnSender turnSender = new TurnSender(this);

	/** The stored user is logged in to the server in this run of the app. */
	private boolean loggedIn = false;
	private boolean refreshNeeded = true;
	/** The opponent of the game being played. */
	private String selectedOpponentId;
	private Bitmap avatar;

	public MultiplayerManager(Context context) {
		this.context = context.getApplicationContext();
		this.prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (isFacebookLoggedIn()) {
			TopFacebookManager.getInstance().restoreSession(this.context);
		}
	}

	public void addSessionListener(MultiplayerSessionListener listener) {
		sessionListeners.add(listener);
	}

	public void removeSessionListener(MultiplayerSessionListener listener) {
		sessionListeners.remove(listener);
	}

	public void addGamesListener(MultiplayerGamesListener listener) {
		gamesListeners.add(listener);
	}

	public void removeGamesListener(MultiplayerGamesListener listener) {
		gamesListeners.remove(listener);
	}

	public int getMaxGames() {
		return MAX_GAMES;
	}

	public boolean isServerAvailable() {
		return GameServer.getInstance().ping();
	}

	/** A user (guest or Facebook) is kept on this device. */
	public boolean isLoggedIn() {
		return getUserId() != null;
	}

	public boolean isFacebookLoggedIn() {
		return prefs.getBoolean("facebook", false);
	}

	public String getUserId() {
		return prefs.getString("userId", null);
	}

	public String getUserName() {
		return prefs.getString("userName", null);
	}

	/** Set when the games must be read again from the server at the next refresh. */
	public void setRefreshNeeded(boolean refreshNeeded) {
		this.refreshNeeded = refreshNeeded;
	}

	/**
	 * Logs in as this device's guest (made on first use) unless already logged in as that guest,
	 * then reads the games. Waits for the server, so it runs off the UI thread.
	 */
	public void loginAsGuest(Activity activity) {
		String guestId = prefs.getString("guestId", null);
		if (guestId == null) {
			guestId = MultiplayerUsers.GUEST_PREFIX + UUID.randomUUID();
			prefs.edit().putString("guestId", guestId).commit();
		}
		boolean userChanged = !guestId.equals(getUserId());
		boolean success = (loggedIn && !userChanged) || login(guestId, prefs.getString("guestName", GUEST_NAME), false);
		for (MultiplayerGamesListener listener : gamesListeners) {
			listener.onGamesRetrieved(success, userChanged);
		}
		if (success) {
			refresh(!userChanged);
		}
	}

	/**
	 * Signs in to Facebook, loads the user's picture and friend count, logs in to the server as
	 * that user and reads the games. Waits for the answers, so it runs off the UI thread.
	 */
	public void loginWithFacebook(Activity activity) {
		FacebookProfile me = TopFacebookManager.getInstance().login(activity);
		boolean success = me != null && login(me.getId(), me.getName(), true);
		if (success) {
			avatar = me.getPicture();
			new FriendList(new FriendListListener() {
				@Override
				public void onFriendsLoaded(Dictionary<String, Friend> friends, FriendList list, boolean cached) {
					prefs.edit().putInt("friendCount", friends != null ? friends.size() : 0).commit();
				}

				@Override
				public void onSessionExpired() {
				}
			}).start();
		}
		for (MultiplayerGamesListener listener : gamesListeners) {
			listener.onGamesRetrieved(success, success);
		}
		if (success) {
			refresh(false);
		}
	}

	private boolean login(String userId, String userName, boolean facebook) {
		JSONObject answer = GameServer.getInstance().login(userId, userName);
		if (answer == null) {
			return false;
		}
		if (!userId.equals(getUserId())) {
			games.clear();
		}
		prefs.edit().putString("userId", userId).putString("userName", answer.optString("name")).putBoolean("facebook", facebook).commit();
		loggedIn = true;
		refreshNeeded = true;
		TimestampChecker.check(answer.optLong("serverTime"));
		getGameData().setMultiplayerWins(answer.optInt("wins"));
		return true;
	}

	/** Reads the games from the server, when needed, off the calling thread. */
	public void refreshGames(final boolean canReload) {
		new Thread() {
			public void run() {
				refresh(!canReload);
			}
		}.start();
	}

	/**
	 * keepRows: update the rows shown instead of loading the list anew. The games stay the same
	 * objects, so a game held by a screen follows the server.
	 */
	private void refresh(boolean keepRows) {
		if (!loggedIn && getUserId() != null) {
			login(getUserId(), getUserName(), isFacebookLoggedIn());
		}
		if (!loggedIn || !refreshNeeded) {
			for (MultiplayerGamesListener listener : gamesListeners) {
				listener.onGamesUpdated(true);
			}
			return;
		}
		refreshNeeded = false;
		for (MultiplayerGamesListener listener : gamesListeners) {
			listener.onGamesRefreshing(keepRows);
		}

		GameServer server = GameServer.getInstance();
		JSONArray list = server.getGames(getUserId());
		List<String> removed = new ArrayList<String>();
		for (MultiplayerData game : games) {
			removed.add(game.getGameId());
		}
		for (int i = 0; i < list.length(); i++) {
			JSONObject json = list.optJSONObject(i);
			removed.remove(json.optString("gameId"));
			put(json);
		}
		for (String gameId : removed) {
			games.remove(getGame(gameId));
		}
		getGameData().setMultiplayerWins(server.getWins(getUserId()));

		List<MultiplayerData> current = new ArrayList<MultiplayerData>(games);
		for (MultiplayerGamesListener listener : gamesListeners) {
			listener.onGamesProgress(current, current.size(), current.size(), keepRows);
			listener.onGamesRemoved(removed);
			listener.onGamesUpdated(true);
		}
	}

	/** The game the server sent, as the one object kept for its id. */
	private synchronized MultiplayerData put(JSONObject json) {
		MultiplayerData game = getGame(json.optString("gameId"));
		if (game == null) {
			game = new MultiplayerData(json);
			games.add(game);
		} else {
			game.update(json);
		}
		return game;
	}

	public List<MultiplayerData> getGames() {
		return games;
	}

	public MultiplayerData getGame(String gameId) {
		for (MultiplayerData game : games) {
			if (game.getGameId().equals(gameId)) {
				return game;
			}
		}
		return null;
	}

	/** Starts a game against an opponent the server finds; the session listeners get it. */
	public void createRandomGame() {
		new Thread() {
			public void run() {
				JSONObject json = loggedIn ? GameServer.getInstance().createRandomGame(getUserId()) : null;
				MultiplayerData game = json != null ? put(json) : null;
				if (game != null) {
					AchievementManager.getInstance(context).completeAchievements("AchievCreateGameRandom");
				}
				for (MultiplayerSessionListener listener : sessionListeners) {
					listener.onGameReady(game);
				}
			}
		}.start();
	}

	/**
	 * Starts a game against the player who made the link; the session listeners get it. Logs in
	 * first when opening the link is what started the app.
	 */
	public void joinGameFromLink(Activity activity, String creatorId, String creatorName) {
		if (!loggedIn && getUserId() != null) {
			login(getUserId(), getUserName(), isFacebookLoggedIn());
		} else if (!loggedIn) {
			loginAsGuest(activity);
		}
		JSONObject json = loggedIn ? GameServer.getInstance().joinGame(getUserId(), creatorId, creatorName) : null;
		MultiplayerData game = json != null ? put(json) : null;
		for (MultiplayerSessionListener listener : sessionListeners) {
			listener.onGameReady(game);
		}
	}

	/**
	 * The ranking by total wins: this player and the friends with these ids, or everyone when
	 * friendIds is null. Waits for the server, so it runs off the UI thread.
	 */
	public JSONArray getRanking(Collection<String> friendIds) {
		List<String> ids = null;
		if (friendIds != null) {
			ids = new ArrayList<String>(friendIds);
			ids.add(getUserId());
		}
		return GameServer.getInstance().getRanking(ids);
	}

	public void selectGame(Context context, String opponentId) {
		selectedOpponentId = opponentId;
	}

	/** Reminds the opponent of the game it is their turn; the next one waits POKE_INTERVAL_MILLIS. */
	public void sendPoke(Context context, String userName, String opponentId, String opponentName) {
		if (GameServer.getInstance().poke(getUserId(), opponentId)) {
			prefs.edit().putLong("poke." + opponentId, System.currentTimeMillis()).commit();
		}
	}

	/**
	 * The opponent of this player's game against opponentId can be poked: the game waits for them
	 * with this player's turn delivered, and no poke was sent to them within the interval.
	 */
	public boolean canPoke(Context context, String opponentId) {
		for (MultiplayerData game : games) {
			if (game.getOpponentId().equals(opponentId) && game.getTurnState() == MultiplayerData.TurnState.WAITING && game.isWaiting()) {
				String key = "poke." + opponentId;
				return !prefs.contains(key) || System.currentTimeMillis() - prefs.getLong(key, 0) >= POKE_INTERVAL_MILLIS;
			}
		}
		return false;
	}

	public void deleteGame(String gameId) {
		if (GameServer.getInstance().deleteGame(getUserId(), gameId)) {
			games.remove(getGame(gameId));
		}
	}

	public String getGameLink() {
		return prefs.getString("gameLink", null);
	}

	public void setGameLink(String link) {
		prefs.edit().putString("gameLink", link).commit();
	}

	/** Renames this device's guest; the listeners are told as after a login, so the name shown follows. */
	public void setGuestName(String name) {
		prefs.edit().putString("guestName", name).commit();
		if (!isFacebookLoggedIn() && GameServer.getInstance().rename(getUserId(), name)) {
			prefs.edit().putString("userName", name).commit();
		}
		for (MultiplayerGamesListener listener : gamesListeners) {
			listener.onGamesRetrieved(true, false);
		}
	}

	public int getMultiplayerWins() {
		return getGameData().getMultiplayerTotalWins();
	}

	public int getFacebookFriendCount() {
		return isFacebookLoggedIn() ? prefs.getInt("friendCount", 0) : 0;
	}

	/** The Facebook user's picture, or null. */
	public Bitmap getAvatar() {
		return isFacebookLoggedIn() ? avatar : null;
	}

	public TurnSender getTurnSender() {
		return turnSender;
	}

	/** Signs out of Facebook and forgets the user and the games; the next login is the guest's. */
	public void logout(Activity activity) {
		if (isFacebookLoggedIn()) {
			TopFacebookManager.getInstance().logout();
		}
		prefs.edit().remove("userId").remove("userName").remove("facebook").remove("friendCount").commit();
		avatar = null;
		loggedIn = false;
		games.clear();
	}

	/** A turn reached the server: the result moves the win streak, and the wins follow the server. */
	void onTurnSent(String result, int wins) {
		if ("WIN".equals(result)) {
			getGameData().incrementMultiplayerConsecutiveWins();
		} else if ("LOSE".equals(result)) {
			getGameData().resetMultiplayerConsecutiveWins();
		}
		if (wins >= 0) {
			getGameData().setMultiplayerWins(wins);
		}
	}

	private GameDataManager getGameData() {
		return ((RacingPenguinApplication) context).getGameDataManager();
	}
}
