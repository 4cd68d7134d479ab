package com.dorrevo.racingpenguin.achievements;

import java.io.Serializable;

/**
 * One goal of an achievement group. Progress reports are totals (all stars, a world's stars, a
 * streak, all wins), so the highest total reported is kept; it completes at its goal.
 */
public class Achievement implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String id;
    private final int goal;
    private final String description;
    private int progress;
    private boolean completed;
    /** Re-attached by the group after a load. */
    private transient AchievementObserver observer;

    public Achievement(String id, int goal, String description, AchievementObserver observer) {
        this(id, goal, description, null, observer);
    }

    public Achievement(String id, int goal, String description, String progressDescription,
                       AchievementObserver observer) {
        this.id = id;
        this.goal = goal;
        this.description = description;
        this.observer = observer;
    }

    String getId() {
        return id;
    }

    void setObserver(AchievementObserver observer) {
        this.observer = observer;
    }

    public boolean isCompleted() {
        return completed;
    }

    /** The description with the goal filled in, e.g. "Get 12 stars". */
    public String getDescription() {
        return String.format(description, goal);
    }

    /**
     * Takes a reported total; only a higher one counts.
     */
    public void addProgress(int total) {
        if (completed || total <= progress) {
            return;
        }
        progress = total;
        if (progress >= goal) {
            complete();
        } else {
            observer.save();
        }
    }

    public void complete() {
        if (completed) {
            return;
        }
        completed = true;
        observer.save();
        observer.onAchievementUnlocked(this);
    }
}
