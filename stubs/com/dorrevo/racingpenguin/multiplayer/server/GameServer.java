/*
 * Stand-in for the game's multiplayer server (it can't be reached here): one in-memory server per
 * process, called directly by the client code in com.dorrevo.racingpenguin.multiplayer. It keeps
 * the users (their names and total wins, from which the ranking follows), the games, their rounds
 * (turns) and each game's wins. Users who logged in here are "on this device"; every other opponent
 * (random opponents, creators of game links) is played by the server: when the player next asks for
 * the games, it answers each run with one derived from it (same replay, another time) and records
 * its own first run of the next round the same way.
 *
 * A game is a list of rounds. In each round one player races first on a level and the other races
 * against that run; the second player starts the next round. A game as seen by one player is the
 * JSON object the client reads (MultiplayerData): gameId, opponentId, opponentName, playerName,
 * wins, losses, updated, and the round to act on: match, world, level, turn (READY, SHOW_RESULT or
 * WAITING), waiting, player and opponent runs ({penguin, time, replay}); with SHOW_RESULT also
 * "next", the round that follows.
 */
package com.dorrevo.racingpenguin.multiplayer.server;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class GameServer {
    private static final String TAG = "GameServer";
    private static final int WORLDS = 5;
    private static final int LEVELS = 8;
    /** Ids of players the server makes start like the client's guest ids (no Facebook profile). */
    private static final String SERVER_PLAYER_PREFIX = "guest_";

    private static GameServer instance;

    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, Game> games = new HashMap<String, Game>();
    private final Random random = new Random();

    private static class User {
        final String id;
        String name;
        int wins;
        boolean onDevice;

        User(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static class Run {
        final String penguin;
        final float time;
        final String replay;

        Run(String penguin, float time, String replay) {
            this.penguin = penguin;
            this.time = time;
            this.replay = replay;
        }
    }

    private static class Round {
        final String first;
        int world;
        int level;
        Run firstRun;
        Run secondRun;
        boolean seen;

        Round(String first, int world, int level) {
            this.first = first;
            this.world = world;
            this.level = level;
        }
    }

    private static class Game {
        final String id = UUID.randomUUID().toString();
        final String[] players;
        final Map<String, Integer> wins = new HashMap<String, Integer>();
        final List<Round> rounds = new ArrayList<Round>();
        long updated = System.currentTimeMillis();

        Game(String player, String opponent) {
            players = new String[] {player, opponent};
            wins.put(player, 0);
            wins.put(opponent, 0);
        }

        String other(String userId) {
            return players[0].equals(userId) ? players[1] : players[0];
        }

        Round current() {
            return rounds.get(rounds.size() - 1);
        }
    }

    private GameServer() {
    }

    public static synchronized GameServer getInstance() {
        if (instance == null) {
            instance = new GameServer();
        }
        return instance;
    }

    public boolean ping() {
        return true;
    }

    /** Logs the user in from this device (made on first login): {userId, name, wins, serverTime}. */
    public synchronized JSONObject login(String userId, String name) {
        User user = users.get(userId);
        if (user == null) {
            user = new User(userId, name);
            users.put(userId, user);
        }
        user.name = name;
        user.onDevice = true;
        try {
            return new JSONObject().put("userId", user.id).put("name", user.name).put("wins", user.wins)
                    .put("serverTime", System.currentTimeMillis());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user's total wins, or -1 for an unknown user. */
    public synchronized int getWins(String userId) {
        User user = users.get(userId);
        return user == null ? -1 : user.wins;
    }

    /** The user's games, after the server has played the turns due from the players it plays. */
    public synchronized JSONArray getGames(String userId) {
        JSONArray list = new JSONArray();
        for (Game game : games.values()) {
            if (game.wins.containsKey(userId)) {
                playServerTurns(game);
                list.put(view(game, userId));
            }
        }
        return list;
    }

    /** A new game against an opponent the server plays; the user races first. */
    public synchronized JSONObject createRandomGame(String userId) {
        if (!users.containsKey(userId)) {
            return null;
        }
        String opponentId = SERVER_PLAYER_PREFIX + UUID.randomUUID();
        users.put(opponentId, new User(opponentId, "Player " + (1000 + random.nextInt(9000))));
        return view(newGame(userId, opponentId), userId);
    }

    /** A new game against the creator of a game link; the user races first. null for one's own link. */
    public synchronized JSONObject joinGame(String userId, String creatorId, String creatorName) {
        if (!users.containsKey(userId) || creatorId == null || creatorId.equals(userId)) {
            return null;
        }
        if (!users.containsKey(creatorId)) {
            users.put(creatorId, new User(creatorId, creatorName != null ? creatorName : "Player"));
        }
        return view(newGame(userId, creatorId), userId);
    }

    /**
     * The user's run in round match of the game. In a round the user starts it sets the level; in
     * the opponent's round it takes the result the client reports (WIN, LOSE or TIE) and starts the
     * next round with the user first. A run already given for that round is refused unless resend.
     * Returns the game as the user now sees it, or null when refused.
     */
    public synchronized JSONObject submitTurn(String userId, String gameId, String match, String result,
            String penguin, float time, String replay, int world, int level, boolean resend) {
        Game game = find(userId, gameId);
        Round round = game != null ? findRound(game, match) : null;
        if (round == null) {
            return null;
        }
        boolean first = round.first.equals(userId);
        if ((first ? round.firstRun : round.secondRun) != null) {
            return resend ? view(game, userId) : null;
        }
        if (round != game.current()) {
            return null;
        }
        Run run = new Run(penguin, time, replay);
        if (first) {
            round.world = world;
            round.level = level;
            round.firstRun = run;
        } else {
            if (round.firstRun == null) {
                return null;
            }
            round.secondRun = run;
            if ("WIN".equals(result)) {
                addWin(game, userId);
            } else if ("LOSE".equals(result)) {
                addWin(game, round.first);
            }
            game.rounds.add(new Round(userId, nextWorld(round), nextLevel(round)));
        }
        game.updated = System.currentTimeMillis();
        return view(game, userId);
    }

    /** The user has watched the result of round match, which the user started. */
    public synchronized JSONObject resultSeen(String userId, String gameId, String match) {
        Game game = find(userId, gameId);
        if (game == null) {
            return null;
        }
        Round round = findRound(game, match);
        if (round != null && round.first.equals(userId) && round.secondRun != null) {
            round.seen = true;
        }
        return view(game, userId);
    }

    public synchronized boolean deleteGame(String userId, String gameId) {
        if (find(userId, gameId) == null) {
            return false;
        }
        games.remove(gameId);
        return true;
    }

    /** Reminds the opponent it is their turn (a push message on their device). */
    public synchronized boolean poke(String userId, String opponentId) {
        User opponent = users.get(opponentId);
        if (opponent == null || !users.containsKey(userId)) {
            return false;
        }
        Log.i(TAG, userId + " poked " + opponentId);
        return true;
    }

    public synchronized boolean rename(String userId, String name) {
        User user = users.get(userId);
        if (user == null) {
            return false;
        }
        user.name = name;
        return true;
    }

    /** The users with these ids (all users when null) by total wins, most first: [{id, name, wins}]. */
    public synchronized JSONArray getRanking(Collection<String> userIds) {
        List<User> ranked = new ArrayList<User>();
        for (User user : users.values()) {
            if (userIds == null || userIds.contains(user.id)) {
                ranked.add(user);
            }
        }
        Collections.sort(ranked, new Comparator<User>() {
            public int compare(User a, User b) {
                return b.wins - a.wins;
            }
        });
        JSONArray list = new JSONArray();
        try {
            for (User user : ranked) {
                list.put(new JSONObject().put("id", user.id).put("name", user.name).put("wins", user.wins));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    private Game newGame(String userId, String opponentId) {
        Game game = new Game(userId, opponentId);
        game.rounds.add(new Round(userId, 1 + random.nextInt(WORLDS), 1 + random.nextInt(LEVELS)));
        games.put(game.id, game);
        return game;
    }

    /** The game with this id when the user plays in it, else null. */
    private Game find(String userId, String gameId) {
        Game game = games.get(gameId);
        return game != null && game.wins.containsKey(userId) ? game : null;
    }

    private static Round findRound(Game game, String match) {
        for (int i = 0; i < game.rounds.size(); i++) {
            if (String.valueOf(i).equals(match)) {
                return game.rounds.get(i);
            }
        }
        return null;
    }

    private void addWin(Game game, String userId) {
        game.wins.put(userId, game.wins.get(userId) + 1);
        users.get(userId).wins++;
    }

    private static int nextLevel(Round round) {
        return round.level % LEVELS + 1;
    }

    private static int nextWorld(Round round) {
        return round.level < LEVELS ? round.world : round.world % WORLDS + 1;
    }

    /**
     * The server races for each player not on this device whose turn it is: against the other's
     * run it sends that run back with a time 5% better or worse, and it starts its round with the
     * other's last run on the same level, at another time.
     */
    private void playServerTurns(Game game) {
        while (true) {
            Round round = game.current();
            String next = round.firstRun == null ? round.first : game.other(round.first);
            if (users.get(next).onDevice) {
                return;
            }
            if (round.firstRun == null) {
                Round previous = game.rounds.size() > 1 ? game.rounds.get(game.rounds.size() - 2) : null;
                if (previous == null || previous.firstRun == null) {
                    return;
                }
                round.world = previous.world;
                round.level = previous.level;
                round.firstRun = derive(previous.firstRun);
            } else {
                round.secondRun = derive(round.firstRun);
                float mine = round.secondRun.time;
                float theirs = round.firstRun.time;
                if (mine >= 0 && (theirs < 0 || mine < theirs)) {
                    addWin(game, next);
                } else if (theirs >= 0 && (mine < 0 || theirs < mine)) {
                    addWin(game, round.first);
                }
                game.rounds.add(new Round(next, round.world, round.level));
            }
            game.updated = System.currentTimeMillis();
        }
    }

    private Run derive(Run run) {
        float factor = random.nextBoolean() ? 0.95f : 1.05f;
        return new Run(run.penguin, run.time * factor, run.replay);
    }

    private JSONObject view(Game game, String userId) {
        String opponentId = game.other(userId);
        try {
            JSONObject json = new JSONObject()
                    .put("gameId", game.id)
                    .put("opponentId", opponentId)
                    .put("opponentName", users.get(opponentId).name)
                    .put("playerName", users.get(userId).name)
                    .put("wins", game.wins.get(userId))
                    .put("losses", game.wins.get(opponentId))
                    .put("updated", game.updated);
            int index = game.rounds.size() - 1;
            Round previous = index > 0 ? game.rounds.get(index - 1) : null;
            if (previous != null && previous.first.equals(userId) && !previous.seen) {
                putRound(json, previous, index - 1, userId, "SHOW_RESULT");
                json.put("next", putRound(new JSONObject(), game.current(), index, userId, null));
            } else {
                putRound(json, game.current(), index, userId, null);
            }
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject putRound(JSONObject json, Round round, int index, String userId, String turn) throws JSONException {
        boolean first = round.first.equals(userId);
        Run mine = first ? round.firstRun : round.secondRun;
        Run theirs = first ? round.secondRun : round.firstRun;
        if (turn == null) {
            // Ready when it is the user's run: the user starts the round, or the opponent's run is in.
            turn = mine == null && (first || theirs != null) ? "READY" : "WAITING";
        }
        json.put("match", String.valueOf(index)).put("world", round.world).put("level", round.level)
                .put("turn", turn).put("waiting", "WAITING".equals(turn));
        if (mine != null) {
            json.put("player", run(mine));
        }
        if (theirs != null) {
            json.put("opponent", run(theirs));
        }
        return json;
    }

    private static JSONObject run(Run run) throws JSONException {
        return new JSONObject().put("penguin", run.penguin).put("time", run.time).put("replay", run.replay);
    }
}
