/*
 * Runs the game from the command line under Robolectric and prints, after each step, what the
 * player would see. The @BeforeClass method can serve a remote config JSON on loopback. play()
 * then seeds saved stars, waits for the first fetch of that config, launches the game through
 * GameDriver and runs the -Dsteps words in order. After the start and after each step, show()
 * prints the top activity, the intents sent to other apps, any dialog, the screen texts, the music
 * that is playing, alarms, push state and notifications, and it saves a numbered screenshot.
 */
package com.dorrevo.racingpenguin.play;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.dorrevo.racingpenguin.GameDataManager;
import com.dorrevo.racingpenguin.activities.RacingPenguinApplication;
import com.eldatec.libs.remoteconfig.RemoteConfigManager;
import com.eldatec.libs.remoteconfig.UpdateListener;
import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.Callable;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game: {@code mvn -q test -Dtest=Play -Dsteps="tap:inicialplay wait:1"}. Launches the launcher
 * activity on a landscape phone screen, performs the steps one after another and, after each, prints the
 * resumed activity and the texts on screen and writes target/play/NN.png. Steps: tap:ID, text:ID=TEXT, back,
 * hold:SECONDS, release, wait:SECONDS, open:URI, home (leave the app), return (come back to it), notification
 * (tap the newest one). Options: -Dstars=1:3321,2:3 (stars a save already holds, per world and level),
 * -Dconfig=FILE (the remote config JSON, served on loopback).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi", instrumentedPackages = "com.dorrevo", shadows = ShadowRaceSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
    /**
     * Null when no -Dconfig was given; play() then waits for no fetch, and stopServing() has
     * nothing to stop.
     */
    private static HttpServer configServer;
    /**
     * Filled by MediaPlayers.record() at the start of play(); show() reads it to report the
     * players that are in the STARTED state.
     */
    private static List<MediaPlayer> players;

    @BeforeClass
    public static void serveRemoteConfig() throws IOException {
        String file = System.getProperty("config");
        if (file == null) {
            return;
        }
        // Read once, so every request gets the same bytes even if the file changes during the run.
        final byte[] body = Files.readAllBytes(Paths.get(file));
        configServer = LoopbackServer.serve(0, new Callable<byte[]>() {
            public byte[] call() {
                return body;
            }
        });
        // The URL uses the port the server actually bound, and it is set before play() launches
        // the game.
        System.setProperty("racingpenguin.remoteconfig.url", "http://127.0.0.1:" + configServer.getAddress().getPort() + "/config.json");
    }

    @AfterClass
    public static void stopServing() {
        if (configServer != null) {
            configServer.stop(0);
        }
    }

    @Test
    public void play() throws Exception {
        players = MediaPlayers.record();
        // Robolectric's MediaPlayer knows no media by itself: here every sound is a clip of ten days. Its looping
        // doubles the player's events at each turn, so a short looping clip soon stalls the main looper.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Ten days is 10*24*60*60*1000 = 864,000,000 ms, which still fits in an int (the
                // limit is about 2.1 billion).
                return new ShadowMediaPlayer.MediaInfo(10 * 24 * 60 * 60 * 1000, 0);
            }
        });
        GameDataManager data = ((RacingPenguinApplication) RuntimeEnvironment.getApplication()).getGameDataManager();
        // For "1:3321,2:3", the entry "1:3321" gives world 1, levels 1 to 4, with 3, 3, 2 and 1
        // stars, and "2:3" gives world 2, level 1, with 3 stars. An empty property splits to one
        // empty entry whose colon index is -1, so nothing is set.
        for (String world : System.getProperty("stars", "").trim().split("[\\s,]+")) {
            int colon = world.indexOf(':');
            // Level n reads the nth character after the colon; an entry that starts with ':' or
            // has no colon sets nothing.
            for (int level = 1; colon > 0 && colon + level < world.length(); level++) {
                data.setLevelStars(Integer.parseInt(world.substring(0, colon)), level, world.charAt(colon + level) - '0');
            }
        }
        // With a config served, the steps wait for the first screen's fetch of it.
        final CountDownLatch fetched = new CountDownLatch(configServer != null ? 1 : 0);
        RemoteConfigManager.getInstance().addListener(new UpdateListener() {
            public void onBeforeUpdate() {
            }

            public void onUpdateSuccess() {
                fetched.countDown();
            }

            public void onUpdateFailure() {
                fetched.countDown();
            }
        });
        GameDriver game = new GameDriver().launch();
        // Returns when either callback fires or after 20 seconds, whichever comes first; the
        // result is not checked, so the steps run even if the fetch never finished.
        fetched.await(20, TimeUnit.SECONDS);
        game.settle();
        String steps = System.getProperty("steps", "").trim();
        // An empty string would split into one empty step and hit the unknown-step error, so no
        // steps gives an empty array.
        String[] list = steps.isEmpty() ? new String[0] : steps.split("\\s+");
        show(game, 0, "start");
        for (int i = 0; i < list.length; i++) {
            String step = list[i];
            // "wait:1" gives word "wait" and arg "1"; "back" has no colon and so gets an empty
            // arg.
            int colon = step.indexOf(':');
            String word = colon < 0 ? step : step.substring(0, colon);
            String arg = colon < 0 ? "" : step.substring(colon + 1);
            if (word.equals("tap")) {
                game.tap(arg);
            } else if (word.equals("text")) {
                // Splits at the first '=', so TEXT may itself contain '='; an arg without '='
                // makes substring throw.
                game.text(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            } else if (word.equals("back")) {
                game.back();
            } else if (word.equals("hold")) {
                game.hold(Double.parseDouble(arg));
            } else if (word.equals("release")) {
                game.release();
            } else if (word.equals("wait")) {
                game.waitFor(Double.parseDouble(arg));
            } else if (word.equals("open")) {
                game.open(arg);
            } else if (word.equals("home")) {
                game.home();
            } else if (word.equals("return")) {
                game.comeBack();
            } else if (word.equals("notification")) {
                game.tapNotification();
            } else {
                // An unknown word ends the run before the step is shown; the steps before it have
                // already been printed and captured.
                throw new IllegalArgumentException("unknown step " + step);
            }
            // Steps are numbered from 1, because 00 is the start screen.
            show(game, i + 1, step);
        }
    }

    /**
     * Prints one step's state and saves the screenshot NN.png, where NN is the step number padded
     * to two digits.
     */
    private static void show(GameDriver game, int number, String step) throws Exception {
        System.out.println(String.format("%02d %s -> %s", number, step,
                game.top() == null ? "(no activity)" : game.top().getClass().getSimpleName()));
        // Removes each intent as it is printed, so every intent appears once, under the step that
        // sent it.
        while (!game.opened.isEmpty()) {
            Intent other = game.opened.remove(0);
            // Prints the intent's data URI when it has one, otherwise its MIME type and extras (a
            // share intent, for example).
            System.out.println("   opened for another app: " + (other.getData() != null ? other.getData() : other.getType() + " " + other.getExtras()));
        }
        if (game.dialog() != null) {
            System.out.println("   dialog showing");
        }
        for (String text : game.texts()) {
            System.out.println("   | " + text.replace('\n', ' '));
        }
        Context app = RuntimeEnvironment.getApplication();
        for (MediaPlayer player : players) {
            if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
                String uri = shadowOf(player).getSourceUri().toString();
                // Takes the last path segment of the source URI as a resource id and prints that
                // resource's entry name.
                System.out.println("   music playing: " + app.getResources().getResourceEntryName(
                        Integer.parseInt(uri.substring(uri.lastIndexOf('/') + 1))));
            }
        }
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Counts days from the Robolectric clock that the alarms were scheduled against; a
            // trigger 172,800,000 ms ahead prints 2.0.
            System.out.println(String.format("   reminder set for %.1f days on", (alarm.getTriggerAtMs() - ShadowSystem.currentTimeMillis()) / 86400000.0));
        }
        // Printed only when the key exists, so a game that never registered shows no push line at
        // all.
        if (app.getSharedPreferences("push", Context.MODE_PRIVATE).contains("registered")) {
            System.out.println("   push: " + (app.getSharedPreferences("push", Context.MODE_PRIVATE).getBoolean("registered", false)
                    ? "registered" : "unregistered"));
        }
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("   notification: " + shadowOf(notification).getContentText());
        }
        if (game.top() != null) {
            // Skipped when no activity is resumed, for example after "home", so that number has no
            // PNG.
            game.screenshot(new File(System.getProperty("play.dir", "target/play"), String.format("%02d.png", number)));
        }
    }
}
