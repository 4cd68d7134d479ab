package com.dorrevo.racingpenguin.achievements;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Shows completed achievements one at a time on the screen that registered last; the next one
 * waits until that screen reports the banner done, or another screen registers (a screen that
 * goes away during the banner never reports it). Achievements wait while no screen is registered.
 */
class AchievementNotifier {
    private final List<AchievementDisplay> listeners = new ArrayList<AchievementDisplay>();
    private final LinkedList<Achievement> pending = new LinkedList<Achievement>();
    private boolean showing;
    private AchievementDisplay showingOn;

    private final AchievementListener doneListener = new AchievementListener() {
        @Override
        public void onAchievement(Achievement ignored) {
            synchronized (AchievementNotifier.this) {
                showing = false;
            }
            showNext();
        }
    };

    AchievementNotifier() {
    }

    /** A screen added again moves to the end, so it is the one that shows the banners. */
    void addListener(AchievementDisplay listener) {
        synchronized (this) {
            listeners.remove(listener);
            listeners.add(listener);
            if (listener != showingOn) {
                showing = false;
            }
        }
        showNext();
    }

    synchronized void removeListener(AchievementDisplay listener) {
        listeners.remove(listener);
    }

    void notifyAchievement(Achievement achievement) {
        synchronized (this) {
            pending.add(achievement);
        }
        showNext();
    }

    private void showNext() {
        Achievement next;
        AchievementDisplay target;
        synchronized (this) {
            if (showing || pending.isEmpty() || listeners.isEmpty()) {
                return;
            }
            showing = true;
            next = pending.removeFirst();
            target = listeners.get(listeners.size() - 1);
            showingOn = target;
        }
        target.showAchievement(next, doneListener);
    }
}
