package com.dorrevo.racingpenguin.achievements;

/**
 * AchievementManager implements this and passes itself to every Achievement it creates.
 */
public interface AchievementObserver
{	
	/**
	 * Notifies when an achievement was completed
	 * @param achiev The completed achievement
	 */
	void onAchievementUnlocked(Achievement achiev);
	
	/**
	 * Saves the current achievements status
	 */
	void save();
}
