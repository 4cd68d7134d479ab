/*
 * Tests AchievementManager's progress totals, group completion and the state it saves across a
 * restart. start() clears the static instance by reflection so getInstance builds a fresh manager,
 * then waits with BackgroundSaves until no thread runs the manager's inner-class code, as loading
 * and saving happen off the test thread. The delegate and the display record into
 * CopyOnWriteArrayLists because they may be called from those threads; the display passes each
 * achievement straight back to done, as a shown banner would.
 */
package com.dorrevo.racingpenguin.achievements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.dorrevo.racingpenguin.BackgroundSaves;
import com.dorrevo.racingpenguin.activities.RacingPenguinApplication;

@RunWith(RobolectricTestRunner.class)
public class AchievementManagerTest {

	private RacingPenguinApplication app;
	private final List<String> groupsHandedOn = new CopyOnWriteArrayList<String>();
	private final List<String> banners = new CopyOnWriteArrayList<String>();

	@Before
	public void setUp() {
		app = (RacingPenguinApplication) RuntimeEnvironment.getApplication();
	}

	/** A fresh manager, as after a restart of the app, once it has loaded. */
	private AchievementManager start() throws Exception {
		// Clearing the static instance makes getInstance build a new manager, which has to load
		// what the earlier one saved.
		ReflectionHelpers.setStaticField(AchievementManager.class, "instance", null);
		AchievementManager manager = AchievementManager.getInstance(app);
		awaitManager();
		return manager;
	}

	private static void awaitManager() throws InterruptedException {
		BackgroundSaves.await("com.dorrevo.racingpenguin.achievements.AchievementManager$");
	}

	@Test
	public void totalsCompleteGoalsAndTheCompletedGroupIsHandedOn() throws Exception {
		AchievementManager manager = start();
		manager.setDelegate(new AchievementGroupListener() {
			@Override
			public void onGroupCompleted(AchievementGroup group) {
				groupsHandedOn.add(group.getId());
			}
		});
		manager.addListener(new AchievementDisplay() {
			@Override
			public void showAchievement(Achievement achievement, AchievementListener done) {
				banners.add(achievement.getDescription());
				done.onAchievement(achievement);
			}
		});

		// Totals, not increments: 7 reported twice is still 7 of 12.
		manager.reportProgress("AchievGetStars", 7);
		manager.reportProgress("AchievGetStars", 7);
		assertEquals(1, manager.getPendingAchievements("AchievGetStars").size());
		// Reaching 12 completes the goal and with it AchievGroupPenguinSoldier, which the delegate
		// records.
		manager.reportProgress("AchievGetStars", 12);
		// Waits out the manager's background threads so the delegate call has been made before the
		// check.
		awaitManager();
		assertEquals("[AchievGroupPenguinSoldier]", groupsHandedOn.toString());

		// Half of the Ninja group: a banner, no group.
		manager.reportProgress("AchievMultiplayerWins", 5);
		awaitManager();
		assertTrue(banners.toString(), banners.contains("Win 5 games on multiplayer"));
		// Completing AchievDorreVoPage supplies the Ninja group's other half, so that group is
		// handed on second.
		manager.completeAchievements("AchievDorreVoPage");
		awaitManager();
		assertEquals("[AchievGroupPenguinSoldier, AchievGroupPenguinNinja]", groupsHandedOn.toString());

		AchievementManager restarted = start();
		assertTrue(restarted.getGroupById("AchievGroupPenguinSoldier").isCompleted());
		assertTrue(restarted.getGroupById("AchievGroupPenguinNinja").isCompleted());
		assertFalse(restarted.getGroupById("AchievGroupPenguinZombie").isCompleted());
		// After the restart, Elvis needs no more wins and Zombie needs one.
		assertEquals(0, restarted.getGroupById("AchievGroupPenguinElvis").getWinsNeeded());
		assertEquals(1, restarted.getGroupById("AchievGroupPenguinZombie").getWinsNeeded());
	}
}
