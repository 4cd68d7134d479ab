package com.dorrevo.racingpenguin.achievements;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The achievements that win one penguin, and the groups that must be won before it is revealed.
 * Its whole state lives in the serializable data the manager saves.
 */
public class AchievementGroup {

    /**
     * Saved in one list by the manager, so a required group is the same object as that group's own
     * data after a load.
     */
    public static class AchievementGroupSerializableData implements Serializable {
        private static final long serialVersionUID = 1L;

        private String id;
        private boolean enabled = true;
        private boolean unlocked;
        private final List<Achievement> achievements = new ArrayList<Achievement>();
        private final List<AchievementGroupSerializableData> requiredGroups = new ArrayList<AchievementGroupSerializableData>();

        private boolean isCompleted() {
            if (achievements.isEmpty()) {
                return false;
            }
            for (Achievement achievement : achievements) {
                if (!achievement.isCompleted()) {
                    return false;
                }
            }
            return true;
        }
    }

    private final AchievementGroupSerializableData data;

    public AchievementGroup(String id) {
        data = new AchievementGroupSerializableData();
        data.id = id;
    }

    public AchievementGroup(AchievementGroupSerializableData data, AchievementObserver observer) {
        this.data = data;
        for (Achievement achievement : data.achievements) {
            achievement.setObserver(observer);
        }
    }

    public String getId() {
        return data.id;
    }

    public void addAchievement(Achievement achievement) {
        data.achievements.add(achievement);
    }

    public List<Achievement> getAchievements() {
        return data.achievements;
    }

    /** Null when the group has no achievement with that id. */
    public Achievement getAchievement(String id) {
        for (Achievement achievement : data.achievements) {
            if (achievement.getId().equals(id)) {
                return achievement;
            }
        }
        return null;
    }

    public void addRequiredGroup(AchievementGroup group) {
        data.requiredGroups.add(group.data);
    }

    /** How many of the required groups' penguins are neither won nor owned yet. */
    public int getWinsNeeded() {
        int needed = 0;
        for (AchievementGroupSerializableData required : data.requiredGroups) {
            if (!required.isCompleted() && !required.unlocked) {
                needed++;
            }
        }
        return needed;
    }

    public boolean isEnabled() {
        return data.enabled;
    }

    public void setEnabled(boolean enabled) {
        data.enabled = enabled;
    }

    public boolean isUnlocked() {
        return data.unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        data.unlocked = unlocked;
    }

    public boolean isCompleted() {
        return data.isCompleted();
    }

    public AchievementGroupSerializableData getSerializableData() {
        return data;
    }
}
