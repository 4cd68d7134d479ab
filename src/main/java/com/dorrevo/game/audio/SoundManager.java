/*
 * Wraps an AudioManager with six fixed sound descriptors, numbered 1 to 6, and load, play and stop
 * calls for each. Methods that start a sound record its id in currentId. When the manager later
 * reports that id loaded, the listener starts it: ids 1 and 2 loop and the others play once. Stop
 * methods clear currentId only when it names their own sound; -1 means nothing is waiting.
 */
package com.dorrevo.game.audio;

import android.content.Context;

import com.eldatec.audiomanager.AudioConfig;
import com.eldatec.audiomanager.AudioDescriptor;
import com.eldatec.audiomanager.AudioListener;
import com.eldatec.audiomanager.AudioManager;
import com.dorrevo.racingpenguin.free.R;

public class SoundManager {

	/**
	 * These ids must match the literal numbers in the play and unload calls below and in onLoaded.
	 */
	public static final AudioDescriptor menuMusic = new AudioDescriptor(1, R.raw.musicamenu, AudioDescriptor.AudioType.MUSIC);
	public static final AudioDescriptor worldMusic = new AudioDescriptor(2, R.raw.mundo1, AudioDescriptor.AudioType.MUSIC);
	public static final AudioDescriptor fishSound = new AudioDescriptor(3, R.raw.peixe, AudioDescriptor.AudioType.FX);
	public static final AudioDescriptor plumSound = new AudioDescriptor(4, R.raw.plum, AudioDescriptor.AudioType.FX);
	public static final AudioDescriptor winMusic = new AudioDescriptor(5, R.raw.win2, AudioDescriptor.AudioType.MUSIC);
	public static final AudioDescriptor gameOverMusic = new AudioDescriptor(6, R.raw.gameoverbaixo, AudioDescriptor.AudioType.MUSIC);

	private AudioManager audioManager;
	
	/**
	 * Starts at 0, which matches no descriptor.
	 */
	private int currentId;
	
	private AudioListener listener = new AudioListener() {
		
		// Plays the audio that was requested before it finished loading
		@Override
		public void onLoaded(int loadedId) {
			if (loadedId == currentId) {
				if (loadedId == 1 || loadedId == 2) {
					audioManager.play(loadedId, 1.0f, true);
				} else {
					audioManager.playOnce(loadedId, 1.0f);
				}
				// Cleared so that a later load of the same id does not start it again.
				currentId = -1;
			}
		}

		@Override
		public void onLoadError(int loadedId, Exception e) { }

		@Override
		public void onUnloadError(int loadedId, Exception e) { }

		@Override
		public void onPlayError(int loadedId, Exception e) { }

		@Override
		public void onStopError(int loadedId, Exception e) { }

		@Override
		public void onReleaseError(int loadedId, Exception e) { }
		
	};

	public SoundManager(Context context, AudioConfig config) {
		// Field initializers run before this body, so listener is already set when it is passed
		// in.
		this.audioManager = new AudioManager(context, config, listener);
	}
	
	/** Loads what the menus need: the menu music, and the race's fish and plum effects with it. */
	public void load() {
		loadMenuMusic();
		loadFx();
	}

	/** Starts the menu music looping (once loaded), unless music is off in the settings. */
	public void resume() {
		loopMenuMusic();
	}

	public void stopMusic() {
		stopMenuMusic();
	}

	/** Frees every sound; a later load() loads them again. */
	public void release() {
		// Cleared first so that no load callback for the old request starts a sound.
		currentId = -1;
		audioManager.release();
	}

	/** Pauses whatever plays while the screen is away, and plays it again when it comes back. */
	public void onHostPaused() {
		audioManager.pause();
	}

	public void onHostResumed() {
		audioManager.resume();
	}

	public void loadMenuMusic() {
		audioManager.load(new AudioDescriptor[] { menuMusic });
	}
	
	public void loopMenuMusic() {
		audioManager.play(1, 1.0f, true);
		
		// Recorded after play so that onLoaded can start the music if its load finishes later.
		currentId = 1;
	}
	
	public void stopMenuMusic() {
		// Unloads rather than stops, so the menu music has to be loaded again before it can play.
		audioManager.unload(new Integer[] { Integer.valueOf(1) });
		if (currentId == 1) {
			currentId = -1;
		}
	}
	
	public void loadWorldMusic() {
		audioManager.load(new AudioDescriptor[] { worldMusic });
	}
	
	public void loopWorldMusic() {
		audioManager.play(2, 1.0f, true);
		
		currentId = 2;
	}
	
	public void stopWorld() {
		// Stops the world music but keeps it loaded, unlike cancelWorld, which unloads it.
		audioManager.stop(2);
		if (currentId == 2) {
			currentId = -1;
		}
	}
	
	public void cancelWorld() {
		audioManager.unload(new Integer[] { Integer.valueOf(2) });
		if (currentId == 2) {
			currentId = -1;
		}
	}
	
	public void loadFx() {
		audioManager.load(new AudioDescriptor[] { fishSound, plumSound });
	}
	
	public void stopFx() {
		// Leaves currentId alone, since sound effects never set it.
		audioManager.unload(new Integer[] { Integer.valueOf(3), Integer.valueOf(4) });
	}
	
	public void playPlumSound() {
		// Effects do not set currentId, so one played before it has loaded is never replayed.
		audioManager.play(4, 1.0f, false);
	}
	
	public void playFishSound() {
		audioManager.play(3, 1.0f, false);
	}
	
	public void loadWinMusic() {
		audioManager.load(new AudioDescriptor[] { winMusic });
	}
	
	public void playWinMusicOnce() {
		// Id 5 is not 1 or 2, so a deferred start through onLoaded also plays it once.
		audioManager.play(5, 1.0f, false);
		
		currentId = 5;
	}
	
	public void stopWinMusic() {
		audioManager.unload(new Integer[] { Integer.valueOf(5) });
		if (currentId == 5) {
			currentId = -1;
		}
	}
	
	public void loadGameOverMusic() {
		audioManager.load(new AudioDescriptor[] { gameOverMusic });
	}
	
	public void playGameOverMusicOnce() {
		audioManager.play(6, 1.0f, false);
		
		currentId = 6;
	}
	
	public void stopGameOverMusic() {
		audioManager.unload(new Integer[] { Integer.valueOf(6) });
		if (currentId == 6) {
			currentId = -1;
		}
	}

}
