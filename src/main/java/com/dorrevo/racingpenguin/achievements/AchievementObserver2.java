package com.dorrevo.racingpenguin.achievements;

/**
 * Ties a listener to one achievement; implementations decide when it fires.
 */
public interface AchievementObserver2 {
    void subscribe(Achievement achievement, AchievementListener achievementListener);
}
