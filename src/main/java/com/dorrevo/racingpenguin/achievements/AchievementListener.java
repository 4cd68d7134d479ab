package com.dorrevo.racingpenguin.achievements;

/**
 * Callback passed the achievement; registered through AchievementDisplay.showAchievement.
 */
public interface AchievementListener {
    void onAchievement(Achievement achievement);
}
