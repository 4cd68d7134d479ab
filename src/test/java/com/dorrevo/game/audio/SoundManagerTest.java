/*
 * Drives the application's SoundManager under Robolectric and checks that menu music and race
 * effects follow the game settings. setUp starts MediaPlayers.record before anything loads, so the
 * menu track can later be looked up among the recorded players by its resource id. Music is
 * checked after idling the main looper, which runs what load() and resume() posted there. Effects
 * are checked on the SoundPool inside the manager; loadEffects must follow each load(), because it
 * reports the effect resources as loaded on the pool that load() built.
 */
package com.dorrevo.game.audio;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import com.dorrevo.racingpenguin.GameDataManager;
import com.dorrevo.racingpenguin.activities.RacingPenguinApplication;
import com.dorrevo.racingpenguin.free.R;
import com.dorrevo.racingpenguin.play.MediaPlayers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dorrevo")
public class SoundManagerTest {

	private List<MediaPlayer> players;
	private RacingPenguinApplication app;
	private SoundManager sound;

	@Before
	public void setUp() {
		// Taken before load() runs, so the list is in place when the players under test are
		// created.
		players = MediaPlayers.record();
		app = (RacingPenguinApplication) RuntimeEnvironment.getApplication();
		sound = app.getSoundManager();
	}

	/** Menu music asked for before its load ends starts once loaded, pauses with the host, and stays off when music is off. */
	@Test
	public void menuMusicFollowsTheMusicSetting() {
		GameDataManager settings = app.getGameDataManager();
		settings.setMusicAllowed(true);
		sound.load();
		sound.resume();
		// Runs the work posted by load() and resume(), so music asked for before its load ended
		// can start.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MediaPlayers.playing(players, R.raw.musicamenu));

		sound.onHostPaused();
		assertFalse(MediaPlayers.playing(players, R.raw.musicamenu));
		sound.onHostResumed();
		assertTrue(MediaPlayers.playing(players, R.raw.musicamenu));

		// With music off, the track is stopped and the manager loaded and resumed again; the menu
		// track must then stay silent even after the looper is idled.
		settings.setMusicAllowed(false);
		sound.stopMusic();
		sound.load();
		sound.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(MediaPlayers.playing(players, R.raw.musicamenu));
	}

	/** The race's effects load with the menus, play unless effects are off, and load again after a release. */
	@Test
	public void effectsLoadedByLoadArePlayedWhenAllowed() {
		GameDataManager settings = app.getGameDataManager();
		// Effects off first: plum must not be played on the pool even though both effects are
		// reported loaded.
		settings.setSoundFxAllowed(false);
		SoundPool pool = loadEffects();
		sound.playPlumSound();
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.plum));

		settings.setSoundFxAllowed(true);
		sound.playFishSound();
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.peixe));

		// After release a fresh load() must give a working pool, so the pool is fetched again
		// rather than reusing the earlier reference.
		sound.release();
		pool = loadEffects();
		sound.playPlumSound();
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.plum));
	}

	private SoundPool loadEffects() {
		sound.load();
		// Reaches the pool through two private fields, audioManager and then soundPool; renaming
		// either of them breaks this helper.
		SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(sound, "audioManager"), "soundPool");
		// Reports both effect resources as loaded successfully, as a finished load would, before
		// any play call.
		shadowOf(pool).notifyResourceLoaded(R.raw.peixe, true);
		shadowOf(pool).notifyResourceLoaded(R.raw.plum, true);
		return pool;
	}
}
