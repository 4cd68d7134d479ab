package com.dorrevo.racingpenguin.achievements;

/**
 * A screen that shows an achievement; implementations decide when the listener fires.
 */
public interface AchievementDisplay {
    void showAchievement(Achievement achievement, AchievementListener achievementListener);
}
