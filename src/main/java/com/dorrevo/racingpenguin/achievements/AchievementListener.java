package com.dorrevo.racingpenguin.achievements;

/**
 * Callback passed the achievement; registered through AchievementObserver2.subscribe.
 */
public interface AchievementListener {
    void onAchievement(Achievement achievement);
}
