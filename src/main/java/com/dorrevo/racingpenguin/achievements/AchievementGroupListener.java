package com.dorrevo.racingpenguin.achievements;

/**
 * Called on a worker thread started by AchievementManager, not the caller's thread.
 */
public interface AchievementGroupListener
{	
	/**
	 * Notifies when a AchievementGroup achievements was completed
	 * @param group The completed AchievementGroup
	 */
	void onGroupCompleted(AchievementGroup group);
}
