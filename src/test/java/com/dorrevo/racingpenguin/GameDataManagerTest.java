/*
 * Tests GameDataManager's saved progress, penguin locks and fish counts on the Robolectric
 * application. The first test writes progress, waits on BackgroundSaves until no thread runs code
 * of the manager's inner classes so the file is complete, checks that the file does not open with
 * Java serialization's 0xACED header, then reads everything back through a new manager. The other
 * tests check the starting locks and fish balance, and that reading the unset last-time-played
 * value keeps a change not yet saved.
 */
package com.dorrevo.racingpenguin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dorrevo.racingpenguin.Penguin.PenguinType;
import com.dorrevo.racingpenguin.activities.RacingPenguinApplication;

@RunWith(RobolectricTestRunner.class)
public class GameDataManagerTest {

	private RacingPenguinApplication app;
	private GameDataManager data;

	@Before
	public void setUp() {
		app = (RacingPenguinApplication) RuntimeEnvironment.getApplication();
		data = app.getGameDataManager();
	}

	@Test
	public void progressSurvivesARestartInTheEncryptedFile() throws Exception {
		// Level 1-2 is set to 3 and then 1, yet the restarted manager must report 3, so a lower
		// result never replaces a higher one; world 1 then holds 3 + 2 = 5 stars and the total is
		// 5 + 1 = 6.
		data.setLevelStars(1, 2, 3);
		data.setLevelStars(1, 2, 1);
		data.setLevelStars(1, 3, 2);
		data.setLevelStars(2, 1, 1);
		data.unlockPenguin(PenguinType.NINJA);
		data.setSuperFishes(5);
		data.setMusicAllowed(false);
		// Waits until no thread runs GameDataManager's inner-class code, so the save has been
		// written before the file is read.
		BackgroundSaves.await("com.dorrevo.racingpenguin.GameDataManager$");

		FileInputStream in = new FileInputStream(new File(app.getFilesDir(), "RacingPenguin.swp"));
		// Reads the first two bytes as one big-endian value; a file written by a plain
		// ObjectOutputStream would start with 0xACED.
		int magic = (in.read() << 8) | in.read();
		in.close();
		assertNotEquals("plain serialization", 0xACED, magic);

		// A new manager reads the same file, as the game would after a restart.
		GameDataManager restarted = new GameDataManager(app, false);
		assertEquals(3, restarted.getLevelNumStars(1, 2));
		assertEquals(5, restarted.getWorldStars(1));
		assertEquals(6, restarted.getTotalStars());
		assertFalse(restarted.isPenguinLocked(PenguinType.NINJA));
		assertTrue(restarted.isPenguinLocked(PenguinType.BEAR));
		assertEquals(5, restarted.getSuperFishes());
		assertFalse(restarted.isMusicAllowed());
		// Sound effects were never changed, so they must still be on by default.
		assertTrue(restarted.isSoundEffectsAllowed());
	}

	@Test
	public void penguinLocksAndFishBalance() {
		// On a fresh game only REGULAR is unlocked.
		for (PenguinType type : PenguinType.values()) {
			assertEquals(type.name(), type != PenguinType.REGULAR, data.isPenguinLocked(type));
		}
		data.unlockPenguin(PenguinType.ZOMBIE);
		assertFalse(data.isPenguinLocked(PenguinType.ZOMBIE));
		data.lockPenguin(PenguinType.ZOMBIE);
		assertTrue(data.isPenguinLocked(PenguinType.ZOMBIE));

		// A fresh game holds 3 fish; after setting 2 super fishes, 4 gained and 5 used, the
		// balance must come to 4.
		assertEquals(3, data.getFishBalance());
		data.setSuperFishes(2);
		data.setSuperFishesGained(4);
		data.setFishesUsed(5);
		assertEquals(4, data.getFishBalance());
	}

	@Test
	public void readingTheUnsetLastTimePlayedKeepsUnsavedChanges() {
		// Holding the manager's lock keeps the save of the new value from running before the read.
		synchronized (data) {
			data.setSuperFishes(7);
			// Reading a value never set must not reload saved data over the unsaved 7.
			data.getLastTimePlayed();
			assertEquals(7, data.getSuperFishes());
		}
	}
}
