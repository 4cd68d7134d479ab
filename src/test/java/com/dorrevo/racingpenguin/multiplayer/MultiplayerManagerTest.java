/*
 * Tests MultiplayerManager and the profile loaders without any screen. setUp registers listeners
 * that put the manager's callbacks into a blocking queue: strings for list updates and retrievals,
 * and the game or NO_GAME for session readiness. next() takes them one at a time with a 10 s
 * limit, so each call that answers asynchronously is followed by the next() that its answer should
 * fill. Turns go through the manager's turn sender with local enums that mirror Jogo's, and
 * replays are built from a penguin that move() places at given times. The profile tests hold the
 * ImageLoader busy with holdPictures and drain it with awaitPictures, which fixes when pictures
 * arrive.
 */
package com.dorrevo.racingpenguin.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dorrevo.racingpenguin.Penguin;
import com.dorrevo.racingpenguin.activities.RacingPenguinApplication;
import com.dorrevo.topfacebook.Friend;
import com.dorrevo.topfacebook.loader.BitmapListener;
import com.dorrevo.topfacebook.loader.ImageLoader;
import com.dorrevo.topfacebook.loader.ImageRequest;
import com.dorrevo.topfacebook.loader.UserInfoListener;
import com.dorrevo.topfacebook.loader.UserInfoLoader;
import com.dorrevo.topfacebook.loader.UserInfoRequest;
import com.facebook.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dorrevo")
public class MultiplayerManagerTest {
    /** Jogo's MultiPlayerState and MultiPlayerResult, which the turn sender takes by name. */
    private enum MultiPlayerState { PLAYING_FIRST, PLAYING_AGAINST, WATCHING }
    /**
     * Because the sender looks constants up by name, renaming one here breaks the turns that use
     * it.
     */
    private enum MultiPlayerResult { WIN, SENT }

    /**
     * Sentinel queued in place of a null game or friend, since LinkedBlockingQueue refuses null.
     */
    private static final Object NO_GAME = new Object();
    /** Friends of the Facebook user in stubs/facebook-users.json. */
    private static final String ANA = "100000000000002";
    private static final String BRUNO = "100000000000003";
    /**
     * The third friend's id is used only for the pictures that keep the image loader busy.
     */
    private static final String CARLA = "100000000000004";

    private MultiplayerManager manager;
    private Activity activity;
    /**
     * Filled from the manager's and loaders' threads and read by the test thread; polling with a
     * limit keeps a missing answer from hanging the test.
     */
    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

    @Before
    public void setUp() {
        manager = ((RacingPenguinApplication) RuntimeEnvironment.getApplication()).getMultiplayerManager();
        // The activity is only built, not started, and serves as a context for the manager's
        // calls.
        activity = Robolectric.buildActivity(Activity.class).get();
        // Listeners are added again in each setUp; only updates and retrievals are recorded, and
        // the other callbacks are ignored.
        manager.addGamesListener(new MultiplayerGamesListener() {
            public void onGamesRefreshing(boolean cleared) {
            }

            public void onGamesUpdated(boolean success) {
                events.add("updated " + success);
            }

            public void onGamesProgress(List<MultiplayerData> games, int current, int total, boolean waiting) {
            }

            public void onGamesRemoved(List<String> gameIds) {
            }

            public void onGamesRetrieved(boolean success, boolean cleared) {
                events.add("retrieved " + success + " " + cleared);
            }
        });
        manager.addSessionListener(new MultiplayerSessionListener() {
            public void onGameReady(MultiplayerData game) {
                // A null game, meaning no game was made, is queued as NO_GAME.
                events.add(game != null ? game : NO_GAME);
            }
        });
    }

    @Test
    public void aTurnIsAnsweredWithTheResultToWatchAndTheGameMovesOn() throws Exception {
        // Clears the events from the guest login so next() returns the game.
        login();
        MultiplayerData game = newRandomGame();
        assertEquals(MultiplayerData.TurnState.READY, game.getTurnState());
        assertNull(game.getOpponentReplay());

        // About 1,200 frames recorded at 1/60 s steps over 20 s.
        String replay = recordRun(20f);
        game.submitTurn(Penguin.PenguinType.GIRL, 20f, replay, "", "Guest");
        assertEquals(MultiplayerData.TurnState.WAITING, game.getTurnState());
        // Submitting alone only changes the turn state; isWaiting becomes true once the turn is
        // sent.
        assertFalse(game.isWaiting());
        manager.getTurnSender().sendTurn(game, MultiPlayerState.PLAYING_FIRST, MultiPlayerResult.SENT, game.getMatchId(), false, 3);
        assertTrue(game.isWaiting());

        // After the refresh the opponent has answered with the same replay seed and a time within
        // 1.01 s of 20 but never exactly 20, so exactly one of win or loss is counted.
        refresh();
        assertEquals(MultiplayerData.TurnState.SHOW_RESULT, game.getTurnState());
        assertEquals(replay, game.getReplaySeed());
        assertEquals(replay, game.getOpponentReplay());
        assertEquals(20f, game.getPlayerTime(), 0f);
        assertEquals(20f, game.getOpponentTime(), 1.01f);
        assertTrue(game.getOpponentTime() != 20f);
        assertEquals(1, game.getWinCount() + game.getLossCount());
        int world = game.getWorld();
        int level = game.getLevel();

        // Watching the result: the opponent's run of the next round is there to race against.
        manager.getTurnSender().sendTurn(game, MultiPlayerState.WATCHING, MultiPlayerResult.SENT, game.getMatchId(), false, 3);
        // Seeing the result puts the game back to READY, with the opponent's next run there to
        // race.
        game.setResultSeen(true);
        assertEquals(MultiplayerData.TurnState.READY, game.getTurnState());
        assertNotNull(game.getOpponentReplay());

        int wins = game.getWinCount();
        // The win is counted here, before the submit.
        game.addWin();
        game.submitTurn(Penguin.PenguinType.GIRL, 19f, recordRun(19f), "", "Guest");
        assertEquals(MultiplayerData.TurnState.READY, game.getTurnState());
        assertNull(game.getOpponentReplay());
        // The level moves to level % 8 + 1, and after level 8 the world moves to world % 5 + 1:
        // level 3 goes to 4, while level 8 of world 5 goes to level 1 of world 1.
        assertEquals(level < 8 ? world : world % 5 + 1, game.getWorld());
        assertEquals(level % 8 + 1, game.getLevel());
        manager.getTurnSender().sendTurn(game, MultiPlayerState.PLAYING_AGAINST, MultiPlayerResult.WIN, game.getMatchId(), false, 3);
        // addWin and the WIN send together raise the count by exactly one, and the manager's total
        // agrees.
        assertEquals(wins + 1, game.getWinCount());
        assertEquals(MultiplayerData.TurnState.READY, game.getTurnState());
        assertEquals(wins + 1, manager.getMultiplayerWins());
    }

    @Test
    public void joiningAnotherPlayersLinkGivesAGameAgainstThem() throws Exception {
        login();
        Uri link = Uri.parse("racingpenguin://newgame?id=guest_friend-1&name=Ana");
        // The id and name come from the link's query values, as a link opened from outside would
        // give them.
        manager.joinGameFromLink(activity, link.getQueryParameter("id"), link.getQueryParameter("name"));
        MultiplayerData game = (MultiplayerData) next();
        assertEquals("guest_friend-1", game.getOpponentId());
        assertEquals("Ana", game.getOpponentName());
        assertEquals(MultiplayerData.TurnState.READY, game.getTurnState());

        // One's own link gives no game.
        final String[] own = new String[1];
        GameLinkRequest.create(activity, manager.getUserId(), manager.getUserName(), new GameLinkRequest.Listener() {
            public void onLinkCreated(String created) {
                own[0] = created;
            }
        });
        Uri ownLink = Uri.parse(own[0]);
        assertEquals(manager.getUserId(), ownLink.getQueryParameter("id"));
        manager.joinGameFromLink(activity, ownLink.getQueryParameter("id"), ownLink.getQueryParameter("name"));
        // Joining one's own id gives a null game, queued as NO_GAME.
        assertEquals(NO_GAME, next());
    }

    @Test
    public void pokeIsRefusedAgainWithinItsInterval() throws Exception {
        login();
        MultiplayerData game = newRandomGame();
        // Poking is refused before any turn has been sent in the game.
        assertFalse(manager.canPoke(activity, game.getOpponentId()));
        game.submitTurn(Penguin.PenguinType.REGULAR, 15f, recordRun(15f), "", "Guest");
        manager.getTurnSender().sendTurn(game, MultiPlayerState.PLAYING_FIRST, MultiPlayerResult.SENT, game.getMatchId(), false, 3);

        assertTrue(manager.canPoke(activity, game.getOpponentId()));
        manager.sendPoke(activity, manager.getUserName(), game.getOpponentId(), game.getOpponentName());
        assertFalse(manager.canPoke(activity, game.getOpponentId()));
        // Advancing by exactly POKE_INTERVAL_MILLIS is enough for the poke to be allowed again.
        ShadowSystemClock.advanceBy(Duration.ofMillis(MultiplayerManager.POKE_INTERVAL_MILLIS));
        assertTrue(manager.canPoke(activity, game.getOpponentId()));
    }

    @Test
    public void aReplayPutsTheRemotePenguinWhereTheRecordedOneWas() {
        MultiplayerStats stats = new MultiplayerStats();
        Penguin penguin = new Penguin();
        // 121 frames at 60 fps, from 0 to 2 s inclusive.
        for (int frame = 0; frame <= 120; frame++) {
            move(penguin, frame / 60f);
            stats.recordFrame(penguin, frame / 60f);
        }
        RemotePenguin remote = new RemotePenguin(stats.buildReplay(penguin, 2f), 2f);
        Penguin target = new Penguin();
        // Each time checked falls on a recorded frame (0.5 s is frame 30, 1.3 s is frame 78);
        // position, speed, flip and acceleration must all match within 0.01.
        for (float t : new float[] {0f, 0.5f, 1.3f, 2f}) {
            move(penguin, t);
            remote.update(t, target);
            assertEquals(penguin.position.horizontal, target.position.horizontal, 0.01f);
            assertEquals(penguin.position.vertical, target.position.vertical, 0.01f);
            assertEquals(penguin.velocity.horizontal, target.velocity.horizontal, 0.01f);
            assertEquals(penguin.flipped, target.flipped);
            assertEquals(penguin.accelerating, target.accelerating);
        }
        // Sent with a time twice as long, the same run plays at half the pace.
        new RemotePenguin(stats.buildReplay(penguin, 2f), 4f).update(2.6f, target);
        move(penguin, 1.3f);
        assertEquals(penguin.position.horizontal, target.position.horizontal, 0.01f);
    }

    @Test
    public void facebookLoginGivesTheConfiguredUserAndFriends() throws Exception {
        manager.loginWithFacebook(activity);
        // The login answers with one successful retrieval that clears the list.
        assertEquals("retrieved true true", next());
        assertTrue(manager.isFacebookLoggedIn());
        assertEquals("100000000000001", manager.getUserId());
        assertEquals("Test Player", manager.getUserName());
        assertEquals(3, manager.getFacebookFriendCount());
        assertNotNull(manager.getAvatar());

        // Logging out drops both the Facebook login and the friend count.
        manager.logout(activity);
        assertFalse(manager.isFacebookLoggedIn());
        assertEquals(0, manager.getFacebookFriendCount());
    }

    @Test
    public void aProfileWhosePictureCameAfterTheTimeoutIsAnsweredOnce() throws Exception {
        Session.openActiveSession(activity, true, null);
        // The picture loader is held before the request, so the profile's picture cannot arrive in
        // time.
        CountDownLatch pictures = holdPictures();
        Answers answers = new Answers();
        // Asks for the profile with a picture and a 2000 wait; it must answer without the picture
        // once the wait runs out.
        new UserInfoRequest(new WeakReference<UserInfoListener>(answers), ANA, true, null, 2000).start();
        Friend friend = (Friend) answers.poll(10, TimeUnit.SECONDS);
        assertEquals("Ana Lima", friend.getName());
        assertNull(friend.getPicture());

        pictures.countDown();
        awaitPictures();
        // Releasing the late picture must not make the listener answer a second time.
        assertTrue(answers.isEmpty());
        Session.getActiveSession().closeAndClearTokenInformation();
    }

    @Test
    public void aProfileAskedAgainAfterTheLoaderCancelledItsQueueIsAnswered() throws Exception {
        Session.openActiveSession(activity, true, null);
        CountDownLatch pictures = holdPictures();
        UserInfoLoader loader = UserInfoLoader.getInstance();
        // Ana's profile waits for its picture, so Bruno's stays queued behind it.
        Answers ana = new Answers();
        Answers bruno = new Answers();
        loader.enqueue(new UserInfoRequest(new WeakReference<UserInfoListener>(ana), ANA, true, null, 10000));
        final CountDownLatch taken = new CountDownLatch(1);
        loader.enqueue(new UserInfoRequest(new WeakReference<UserInfoListener>(bruno), BRUNO, false, null, 10000) {
            @Override
            public WeakReference<UserInfoListener> getListener() {
                // Counted when the loader reads the listener, which shows the request has been
                // taken in.
                taken.countDown(); // the loader is taking it in
                return super.getListener();
            }
        });
        assertTrue(taken.await(10, TimeUnit.SECONDS));
        // Cancels both waiting requests, including the one already taken in.
        loader.cancelAll();

        Answers again = new Answers();
        loader.enqueue(new UserInfoRequest(new WeakReference<UserInfoListener>(again), BRUNO, false, null, 10000));
        // A fresh request for the same profile after the cancel is still answered.
        assertEquals("Bruno Costa", ((Friend) again.poll(10, TimeUnit.SECONDS)).getName());

        pictures.countDown();
        awaitPictures();
        // Neither cancelled request answers, even after the pictures are released.
        assertTrue(ana.isEmpty() && bruno.isEmpty());
        Session.getActiveSession().closeAndClearTokenInformation();
    }

    /** A profile request's listener; it keeps the answers (NO_GAME for none). */
    private static class Answers extends LinkedBlockingQueue<Object> implements UserInfoListener {
        public void onUserInfoLoaded(Friend friend, UserInfoRequest caller, boolean isSelf, boolean retrying) {
            // A null friend is queued as NO_GAME, since the queue refuses null.
            add(friend != null ? friend : NO_GAME);
        }

        public void onSessionExpired() {
        }
    }

    /** Keeps the picture loader busy (a slow picture) until the returned latch is counted down. */
    private static CountDownLatch holdPictures() {
        // The listener blocks the loader's thread for up to 20 s, so later picture requests wait
        // until the latch is released.
        final CountDownLatch release = new CountDownLatch(1);
        ImageLoader.getInstance().enqueue(new ImageRequest(new BitmapListener() {
            public void onBitmapLoaded(Bitmap bitmap, String key, ImageRequest caller, boolean retrying) {
                try {
                    release.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the loader's thread can still see it.
                    Thread.currentThread().interrupt();
                }
            }

            public void onSessionExpired() {
            }
        }, CARLA, 10000));
        return release;
    }

    /** Waits until the picture loader has answered every picture asked of it before. */
    private static void awaitPictures() throws InterruptedException {
        // Queued behind every earlier picture, so its answer comes only after theirs, given that
        // the loader answers in order.
        final CountDownLatch done = new CountDownLatch(1);
        ImageLoader.getInstance().enqueue(new ImageRequest(new BitmapListener() {
            public void onBitmapLoaded(Bitmap bitmap, String key, ImageRequest caller, boolean retrying) {
                done.countDown();
            }

            public void onSessionExpired() {
            }
        }, CARLA, 10000));
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    private void login() throws InterruptedException {
        // Clears the login's callbacks so they are not taken as the next answer.
        manager.loginAsGuest(activity);
        events.clear();
    }

    private MultiplayerData newRandomGame() throws InterruptedException {
        manager.createRandomGame();
        // The new game arrives through the session listener.
        return (MultiplayerData) next();
    }

    private void refresh() throws InterruptedException {
        // Marking a refresh as needed first makes refreshGames fetch, and its answer must be a
        // successful update.
        manager.setRefreshNeeded(true);
        manager.refreshGames(true);
        assertEquals("updated true", next());
    }

    private Object next() throws InterruptedException {
        // Fails with a message instead of hanging when no callback comes within 10 s.
        Object event = events.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer from the manager", event);
        return event;
    }

    /** A run of the given length, recorded as the race records it. */
    private static String recordRun(float seconds) {
        // Records frames at 1/60 s steps while t is below the length, then builds the replay from
        // the final penguin.
        MultiplayerStats stats = new MultiplayerStats();
        Penguin penguin = new Penguin();
        for (float t = 0; t < seconds; t += 1 / 60f) {
            move(penguin, t);
            stats.recordFrame(penguin, t);
        }
        return stats.buildReplay(penguin, seconds);
    }

    /** A penguin sliding at a steady speed, in the air for the first second. */
    private static void move(Penguin penguin, float t) {
        // Worked case: at t = 2 the penguin is at x = 6, y = 0.5, no longer flipped and
        // accelerating; before 1 s it is flipped and not accelerating.
        penguin.position.horizontal = 3f * t;
        penguin.position.vertical = 1f - 0.25f * t;
        penguin.velocity.horizontal = 3f;
        penguin.velocity.vertical = -0.25f;
        penguin.flipped = t < 1f;
        penguin.accelerating = t >= 1f;
    }
}
