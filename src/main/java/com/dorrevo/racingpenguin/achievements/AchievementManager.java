/*
 * Keeps the game's achievement state as one process-wide instance: a list of groups, each with its
 * own achievements, enabled flag and required groups. Construction starts a background load of the
 * saved groups, and builds nine default groups when nothing usable is read. Game code reports
 * progress or completion by achievement id, and each achievement gets this manager as its
 * observer. Through onAchievementUnlocked, a completed group goes to the delegate on a new thread,
 * and otherwise the single achievement goes to the display listeners. All reads and changes of the
 * list, in the load and save threads too, lock on groupsLock.
 */
package com.dorrevo.racingpenguin.achievements;

import android.content.Context;

import com.dorrevo.racingpenguin.MainConfig;
import com.dorrevo.racingpenguin.Penguin;
import com.dorrevo.racingpenguin.activities.RacingPenguinApplication;
import com.dorrevo.racingpenguin.free.R;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class AchievementManager implements AchievementObserver {
    /**
     * Volatile so that a thread in getInstance that sees a non-null reference also sees the fully
     * constructed manager, which double-checked locking needs.
     */
    private static volatile AchievementManager instance = null;
    /**
     * Methods below lock on groupsLock, not on this list, since load and populateAchievements
     * replace it with a new list.
     */
    private volatile List<AchievementGroup> achievementGroups;
    /**
     * One monitor for the group list and everything reached through it. It is reentrant, so
     * reportProgress and completeAchievements can call getPendingAchievements while already
     * holding it.
     */
    private final Object groupsLock = new Object();
    /**
     * Receives completed groups on a fresh thread. It stays null until setDelegate is called, and
     * while it is null, completed groups fall through to the display notifier instead.
     */
    private AchievementGroupListener delegate;
    private Context appContext;
    /**
     * Fans single-achievement notifications out to the AchievementDisplay listeners registered
     * through addListener and removeListener.
     */
    private AchievementNotifier notifier;

    private AchievementManager(Context context) {
        this.appContext = null;
        this.achievementGroups = new ArrayList<AchievementGroup>();
        this.delegate = null;
        notifier = new AchievementNotifier();

        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null!");
        }

        // The casts in save, load and checkSmsAchievement need this application context to be a
        // RacingPenguinApplication, or they throw ClassCastException.
        this.appContext = context.getApplicationContext();
        // Returns as soon as the load thread is started, so the constructor finishes with the
        // empty list. A caller that takes groupsLock before the load thread does sees no groups,
        // and one that comes later waits until loading and the default checks are done.
        this.load();
    }

    /**
     * Gets the singleton instance of the AchievementManager class
     *
     * @param context Any context; its application context is used
     * @return AchievementManager
     */
    public static AchievementManager getInstance(Context context) {
        // The check without the lock keeps later calls cheap. The second check inside the class
        // lock stops two threads that both saw null from each building a manager with its own load
        // thread.
        if (instance == null) {
            synchronized (AchievementManager.class) {
                if (instance == null) {
                    // The context must not be null here, because getApplicationContext is called
                    // on it before the constructor's own null check runs.
                    instance = new AchievementManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Retrieves the pending achievements with the given id that belong to the enabled groups
     * May return an empty but never the null list
     *
     * @param id The type of the achievements that we are searching for
     * @return List<Achievement> - The achievements that have this id
     */
    public List<Achievement> getPendingAchievements(String id) {
        if (id == null) {
            throw new IllegalArgumentException("Id cannot be null!");
        }

        List<Achievement> result = new ArrayList<Achievement>();

        // Screens call this too, so it takes the lock that reportProgress and completeAchievements
        // already hold while calling it.
        synchronized (groupsLock) {
            for (AchievementGroup group : achievementGroups) {
                if (group.isEnabled()) {
                    // getAchievement returns one Achievement or null, so the result holds at most
                    // one entry per enabled group. For example, "AchievMultiplayerWins" with the
                    // Ninja group (built with 5) and the Zombie group (built with 250) both
                    // enabled and unfinished yields two entries.
                    Achievement achievement = group.getAchievement(id);

                    // Completed achievements are left out here, so the progress and completion
                    // reports that use this list skip them, just as they skip every achievement of
                    // a disabled group.
                    if (achievement != null && !achievement.isCompleted()) {
                        result.add(achievement);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Retrieves the achievement group with the given id
     * Returns null in case there is no group with the given id
     *
     * @param id The id of the group
     * @return AchievementGroup The group that is related with this id
     */
    public AchievementGroup getGroupById(String id) {
        if (id == null) {
            throw new IllegalArgumentException("Id cannot be null!");
        }

        synchronized (groupsLock) {
            for (AchievementGroup group : achievementGroups) {
                // The first match in list order is returned. The ids that populateAchievements
                // builds are all distinct.
                if (group.getId().equals(id)) {
                    return group;
                }
            }
        }

        return null;
    }

    /**
     * Adds the given progress to every pending achievement of the given type.
     * <p/>
     * If no such achievement is found, the progress report is ignored.
     *
     * @param type     The type of the achievements that we are reporting.
     * @param progress The progress that we wanna report
     */
    public void reportProgress(String type, int progress) {
        // Holding the lock across the lookup and the updates keeps the pending set from changing
        // between them, and stops a load from swapping the list midway.
        synchronized (groupsLock) {
            // Every matching achievement gets the same amount. Reporting 1 for
            // "AchievConsecutiveWins" adds 1 to both the Elvis entry (built with 3) and the Fire
            // Fighter entry (built with 7) when both groups are enabled and both entries are
            // pending.
            for (Achievement achievement : this.getPendingAchievements(type)) {
                achievement.addProgress(progress);
            }
        }
    }

    /**
     * Completes all pending achievements with the given type
     *
     * @param type The id of the achievements that will be completed
     */
    public void completeAchievements(String type) {
        // Uses the same lookup as reportProgress. Each pending achievement with this id in an
        // enabled group is completed, while one that is already finished or sits in a disabled
        // group is left as it is.
        synchronized (groupsLock) {
            for (Achievement achievement : this.getPendingAchievements(type)) {
                achievement.complete();
            }
        }
    }

    /**
     * Sets the group enabled/disabled and save it
     *
     * @param group   The group to be changed
     * @param enabled Whether the group is enabled
     */
    public void setGroupEnabled(AchievementGroup group, boolean enabled) {
        // Not done under groupsLock. The save started next takes the lock itself before it reads
        // the groups, so it writes the new flag.
        group.setEnabled(enabled);
        this.save();
    }

    /**
     * Report an achievement notification to observers
     *
     * @param achievement The achievement to report
     */
    public void reportAchievement(Achievement achievement) {
        if (achievement == null) {
            throw new IllegalArgumentException("Achievement cannot be null!");
        }

        // When reached from onAchievementUnlocked this runs after that method has left its
        // synchronized block, so display listeners are called without groupsLock held.
        notifier.notifyAchievement(achievement);
    }

    /**
     * Sets the achievement manager group listener.
     *
     * @param delegate The listener that will be notified when a group is completed
     */
    public void setDelegate(AchievementGroupListener delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException("Delegate cannot be null!");
        }

        // Only one delegate is kept: a second call replaces the first. Null is rejected, so the
        // field cannot be cleared back to null through this method.
        this.delegate = delegate;
    }

    /**
     * Listeners get only the achievements that reportAchievement passes on, not the completed
     * groups that went to the delegate instead.
     */
    public void addListener(AchievementDisplay observer) {
        notifier.addListener(observer);
    }

    public void removeListener(AchievementDisplay observer) {
        notifier.removeListener(observer);
    }

    /**
     * Creates list of achievements
     */
    private void populateAchievements() {
        Achievement achievement;

        // The list is replaced rather than cleared. The only caller, the load thread, holds
        // groupsLock, so no reader sees the list half built.
        this.achievementGroups = new ArrayList<AchievementGroup>();

        // Penguin Soldier Achievs
        achievement = new Achievement("AchievGetStars", 12, "Get %1$d stars", this);
        AchievementGroup soldierGroup = new AchievementGroup("AchievGroupPenguinSoldier");
        soldierGroup.addAchievement(achievement);
        // The order in which groups are added here is the order that save writes and that
        // getGroupById and getPendingAchievements walk. It differs from the unlock chain set up
        // below.
        this.achievementGroups.add(soldierGroup);


        // Penguin Ninja Achievs
        Achievement ninjaAchievement1 = new Achievement("AchievMultiplayerWins", 5, "Win %1$d games on multiplayer", "Has %1$d wins of %2$d necessary.", this);
        Achievement ninjaAchievement2 = new Achievement("AchievDorreVoPage", 1, "Like Top Free Games Page", this);
        AchievementGroup ninjaGroup = new AchievementGroup("AchievGroupPenguinNinja");
        ninjaGroup.addAchievement(ninjaAchievement1);
        ninjaGroup.addAchievement(ninjaAchievement2);
        this.achievementGroups.add(ninjaGroup);


        // Penguin Zombie Achievs
        achievement = new Achievement("AchievMultiplayerWins", 250, "Win %1$d games on multiplayer", "Has %1$d wins of %2$d necessary.", this);
        // This group's achievement uses the same id as Ninja's, "AchievMultiplayerWins", built
        // with 250 against Ninja's 5, so one reported win counts toward both. Viking and Space
        // share "AchievNumberFacebookFriends" in the same way, and Elvis and Fire Fighter share
        // "AchievConsecutiveWins".
        AchievementGroup zombieGroup = new AchievementGroup("AchievGroupPenguinZombie");
        zombieGroup.addAchievement(achievement);
        this.achievementGroups.add(zombieGroup);


        // Penguin Viking Achievs
        achievement = new Achievement("AchievNumberFacebookFriends", 5, "Play with %1$d friends", this);
        AchievementGroup vikingGroup = new AchievementGroup("AchievGroupPenguinViking");
        vikingGroup.addAchievement(achievement);
        this.achievementGroups.add(vikingGroup);


        // Penguin Space Achievs
        achievement = new Achievement("AchievNumberFacebookFriends", 20, "Play with %1$d friends", this);
        AchievementGroup spaceGroup = new AchievementGroup("AchievGroupPenguinSpace");
        spaceGroup.addAchievement(achievement);
        this.achievementGroups.add(spaceGroup);


        // Penguin Elvis Achievs
        Achievement elvisAchievement1 = new Achievement("AchievAllStarsAntarctic", 24, "Get %1$d stars in Antarctic", this);
        Achievement elvisAchievement2 = new Achievement("AchievAllStarsSahara", 24, "Get %1$d stars in Sahara", this);
        Achievement elvisAchievement3 = new Achievement("AchievAllStarsRio", 24, "Get %1$d stars in Brazil", this);
        Achievement elvisAchievement4 = new Achievement("AchievConsecutiveWins", 3, "Win %1$d consecutive races on multiplayer", this);
        AchievementGroup elvisGroup = new AchievementGroup("AchievGroupPenguinElvis");
        elvisGroup.addAchievement(elvisAchievement1);
        elvisGroup.addAchievement(elvisAchievement2);
        elvisGroup.addAchievement(elvisAchievement3);
        elvisGroup.addAchievement(elvisAchievement4);
        this.achievementGroups.add(elvisGroup);


        // Penguin Fire Fighter Achievs
        Achievement fireAchievement1 = new Achievement("AchievAllStarsRainbow", 24, "Get %1$d stars in Rainbow", this);
        Achievement fireAchievement2 = new Achievement("AchievAllStarsHawaii", 24, "Get %1$d stars in Hawaii", this);
        Achievement fireAchievement3 = new Achievement("AchievConsecutiveWins", 7, "Win %1$d consecutive races on multiplayer", this);
        Achievement fireAchievement4 = new Achievement("AchievBeatElvis", 1, "Beat an Elvis Penguin", this);
        AchievementGroup fireFighterGroup = new AchievementGroup("AchievGroupPenguinFireFighter");
        fireFighterGroup.addAchievement(fireAchievement1);
        fireFighterGroup.addAchievement(fireAchievement2);
        fireFighterGroup.addAchievement(fireAchievement3);
        fireFighterGroup.addAchievement(fireAchievement4);
        this.achievementGroups.add(fireFighterGroup);


        // Penguin Bear Achievs
        Achievement bearAchievement1 = new Achievement("AchievBeatZombie", 1, "Beat a Zombie Penguin", this);
        Achievement bearAchievement2 = new Achievement("AchievBeatSpace", 1, "Beat a Space Penguin", this);
        Achievement bearAchievement3 = new Achievement("AchievBeatViking", 1, "Beat a Viking Penguin", this);
        Achievement bearAchievement4 = new Achievement("AchievBeatSuper", 1, "Beat a Super Penguin", this);
        AchievementGroup bearGroup = new AchievementGroup("AchievGroupPenguinBear");
        bearGroup.addAchievement(bearAchievement1);
        bearGroup.addAchievement(bearAchievement3);
        bearGroup.addAchievement(bearAchievement4);
        bearGroup.addAchievement(bearAchievement2);
        this.achievementGroups.add(bearGroup);


        // Penguin Punk Achievs
        Achievement punkAchievement1 = new Achievement("AchievCreateGameFacebook", 1, "Create a game with a FB friend", this);
        Achievement punkAchievement2 = new Achievement("AchievCreateGameRandom", 1, "Create a game with a random user", this);
        Achievement punkAchievement3 = new Achievement("AchievCreateGameSMS", 1, "Create a game sending a SMS", this);
        Achievement punkAchievement4 = new Achievement("AchievCreateGameEmail", 1, "Create a game sending an email", this);
        AchievementGroup punkGroup = new AchievementGroup("AchievGroupPenguinPunk");
        punkGroup.addAchievement(punkAchievement1);
        punkGroup.addAchievement(punkAchievement2);
        punkGroup.addAchievement(punkAchievement3);
        punkGroup.addAchievement(punkAchievement4);
        this.achievementGroups.add(punkGroup);


        //set up the hierarchy
        ninjaGroup.addRequiredGroup(soldierGroup);
        // Each group requires every group before it in the chain Soldier, Ninja, Elvis, Zombie,
        // Punk, Viking, Fire Fighter, Bear, Space. Viking, for example, lists five required
        // groups, and Space lists all eight others.
        elvisGroup.addRequiredGroup(soldierGroup);
        elvisGroup.addRequiredGroup(ninjaGroup);
        zombieGroup.addRequiredGroup(soldierGroup);
        zombieGroup.addRequiredGroup(ninjaGroup);
        zombieGroup.addRequiredGroup(elvisGroup);
        punkGroup.addRequiredGroup(soldierGroup);
        punkGroup.addRequiredGroup(ninjaGroup);
        punkGroup.addRequiredGroup(elvisGroup);
        punkGroup.addRequiredGroup(zombieGroup);
        vikingGroup.addRequiredGroup(soldierGroup);
        vikingGroup.addRequiredGroup(ninjaGroup);
        vikingGroup.addRequiredGroup(elvisGroup);
        vikingGroup.addRequiredGroup(zombieGroup);
        vikingGroup.addRequiredGroup(punkGroup);
        fireFighterGroup.addRequiredGroup(soldierGroup);
        fireFighterGroup.addRequiredGroup(ninjaGroup);
        fireFighterGroup.addRequiredGroup(elvisGroup);
        fireFighterGroup.addRequiredGroup(zombieGroup);
        fireFighterGroup.addRequiredGroup(punkGroup);
        fireFighterGroup.addRequiredGroup(vikingGroup);
        bearGroup.addRequiredGroup(soldierGroup);
        bearGroup.addRequiredGroup(ninjaGroup);
        bearGroup.addRequiredGroup(elvisGroup);
        bearGroup.addRequiredGroup(zombieGroup);
        bearGroup.addRequiredGroup(punkGroup);
        bearGroup.addRequiredGroup(vikingGroup);
        bearGroup.addRequiredGroup(fireFighterGroup);
        spaceGroup.addRequiredGroup(soldierGroup);
        spaceGroup.addRequiredGroup(ninjaGroup);
        spaceGroup.addRequiredGroup(elvisGroup);
        spaceGroup.addRequiredGroup(zombieGroup);
        spaceGroup.addRequiredGroup(punkGroup);
        spaceGroup.addRequiredGroup(vikingGroup);
        spaceGroup.addRequiredGroup(fireFighterGroup);
        spaceGroup.addRequiredGroup(bearGroup);

        // This runs while the load thread still holds groupsLock. The save thread therefore blocks
        // until loading, ensureDefaultAchievement and checkSmsAchievement are finished, and then
        // writes the groups with their changes included.
        this.save();
    }

    /**
     * Notifies the delegate when the group holding the achievement is completed; otherwise
     * reports the achievement to the observers
     *
     * @param achievement The achievement that was completed
     */
    @Override
    public void onAchievementUnlocked(final Achievement achievement) {
        // Stays true unless a delegate takes the completed group. In that case the single
        // achievement is not also sent to the displays.
        boolean achievementReceived = true;

        // The lock is held only while looking for the group. The delegate runs on its own thread,
        // and reportAchievement runs after the block ends.
        synchronized (groupsLock) {
            groups:
            for (final AchievementGroup group : achievementGroups) {
                // Only the group holding this achievement is taken, once all of it is completed.
                if (!group.getAchievements().contains(achievement) || !group.isCompleted()) {
                    // Skips any group that does not hold this achievement, and also skips the
                    // holding group while isCompleted is still false.
                    continue;
                }

                // The field is read here under the lock. The new thread reads it again when it
                // runs, since it runs later.
                if (delegate != null) {
                    // Each completed group gets a new thread, so the code that completed the
                    // achievement does not wait for the delegate, and the delegate runs off the
                    // calling thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (delegate != null) {
                                delegate.onGroupCompleted(group);
                            }
                        }
                    }).start();
                    // With a delegate set, only the delegate hears of this achievement. With no
                    // delegate, the loop still stops here and the achievement goes on to the
                    // displays.
                    achievementReceived = false;
                }
                // Only one group holds the achievement
                break groups;
            }
        }

        // Reached when no group holding the achievement reports itself completed, or when no
        // delegate is set.
        if (achievementReceived) {
            reportAchievement(achievement);
        }
    }

    /**
     * Saves the current achievements status
     */
    public void save() {
        // Returns at once. The write happens on a new thread, and every call starts its own
        // thread.
        Thread saveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = true;

                // Taking the lock gives a consistent snapshot of all groups and makes this thread
                // wait for any load that is still running.
                synchronized (groupsLock) {
                    // Use try/finally to make sure the streams are closed
                    FileOutputStream streamStore = null;
                    ObjectOutputStream objectStore = null;
                    try {
                        // Writing under a ".tmp" name means a write that fails partway leaves the
                        // ".dat" file from the previous save for load to read.
                        streamStore = appContext.openFileOutput("RacingPenguinAch" + ".tmp", Context.MODE_PRIVATE);
                        objectStore = new ObjectOutputStream(streamStore);

                        // Only each group's serializable data is written, not the AchievementGroup
                        // objects. load rebuilds the groups from this data and reattaches the
                        // manager.
                        List<AchievementGroup.AchievementGroupSerializableData> serial = new ArrayList<AchievementGroup.AchievementGroupSerializableData>();

                        for (AchievementGroup group : achievementGroups) {
                            serial.add(group.getSerializableData());
                        }

                        //Write the groups' data to the file
                        objectStore.writeObject(serial);
                    } catch (IOException ioError) {
                        if (MainConfig.isDebugBuild()) {
                            ioError.printStackTrace();
                        }

                        ((RacingPenguinApplication) appContext).getErrorTracker().trackError(getClass().getName(), "save", ioError);
                        // success set to false keeps the failed ".tmp" file from being renamed
                        // over the last good save.
                        success = false;
                    } catch (Exception error) {
                        if (MainConfig.isDebugBuild()) {
                            error.printStackTrace();
                        }

                        ((RacingPenguinApplication) appContext).getErrorTracker().trackError(getClass().getName(), "save", error);
                        success = false;
                    } finally {
                        if (streamStore != null) {
                            //Sync the store before closing
                            try {
                                streamStore.getFD().sync();
                            } catch (IOException ioSyncError) {
                                // A failed sync also counts as a failed save, so the rename is
                                // skipped.
                                success = false;
                            }
                        }

                        try {
                            if (objectStore != null) {
                                // Closing the object stream also closes the file stream beneath
                                // it.
                                objectStore.close();
                            }
                        } catch (IOException ioCloseError) {
                            success = false;
                        }
                    }
                }

                // Runs after groupsLock is released. Only a write that was completed, synced and
                // closed without error reaches the name that load reads.
                if(success) {
                    try {
                        File from = new File(appContext.getFilesDir(), "RacingPenguinAch" + ".tmp");
                        File to = new File(appContext.getFilesDir(), "RacingPenguinAch" + ".dat");
                        from.renameTo(to);
                    } catch(NullPointerException error) {
                        ((RacingPenguinApplication)appContext.getApplicationContext()).getErrorTracker().trackError(getClass().getName(), "save", error);
                    }
                }
            }
        });
        saveThread.start();
    }

    /**
     * Loads the saved achievements status
     */
    private void load() {
        // Like save, this runs on its own thread, and the constructor does not wait for it.
        Thread loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (groupsLock) {
                    // Use try/finally to make sure the streams are closed
                    FileInputStream streamStore = null;
                    ObjectInputStream objectStore = null;

                    try {
                        // The file is missing until the first save, so this throws
                        // FileNotFoundException. That case is ignored, which leaves the groups
                        // empty so the defaults below get built.
                        streamStore = appContext.getApplicationContext().openFileInput("RacingPenguinAch" + ".dat");
                        objectStore = new ObjectInputStream(streamStore);

                        // Read the saved group data
                        List<AchievementGroup.AchievementGroupSerializableData> serialObject = (List<AchievementGroup.AchievementGroupSerializableData>) objectStore.readObject();
                        // The list is replaced only after readObject returns. Any failure before
                        // this point keeps the constructor's empty list and leads to
                        // populateAchievements.
                        achievementGroups = new ArrayList<AchievementGroup>();

                        // A null list in the file gives zero groups, which the size check below
                        // treats like a missing file.
                        if (serialObject != null) {
                            for (AchievementGroup.AchievementGroupSerializableData serial : serialObject) {
                                // Each rebuilt group receives this manager, just as the
                                // achievements built in populateAchievements do.
                                achievementGroups.add(new AchievementGroup(serial, AchievementManager.this));
                            }
                        }
                    } catch (FileNotFoundException ioError) { /* Ignore missing file */ } catch (EOFException ioError) {
                        // An empty or cut-short file ends up here. Like the other failures below,
                        // it is printed in debug builds and sent to the error tracker, and it
                        // leaves the groups empty.
                        if (MainConfig.isDebugBuild()) {
                            ioError.printStackTrace();
                        }

                        ((RacingPenguinApplication) appContext).getErrorTracker().trackError(getClass().getName(), "load", ioError);
                    } catch (IOException ioError) {
                        if (MainConfig.isDebugBuild()) {
                            ioError.printStackTrace();
                        }

                        ((RacingPenguinApplication) appContext).getErrorTracker().trackError(getClass().getName(), "load", ioError);
                    } catch (ClassNotFoundException error) {
                        if (MainConfig.isDebugBuild()) {
                            error.printStackTrace();
                        }

                        ((RacingPenguinApplication) appContext).getErrorTracker().trackError(getClass().getName(), "load", error);
                    } catch (ArrayIndexOutOfBoundsException error) {
                        if (MainConfig.isDebugBuild()) {
                            error.printStackTrace();
                        }

                        ((RacingPenguinApplication) appContext).getErrorTracker().trackError(getClass().getName(), "load", error);
                    } catch (IndexOutOfBoundsException error) {
                        if (MainConfig.isDebugBuild()) {
                            error.printStackTrace();
                        }

                        ((RacingPenguinApplication) appContext).getErrorTracker().trackError(getClass().getName(), "load", error);
                    } catch (IllegalArgumentException error) {
                        if (MainConfig.isDebugBuild()) {
                            error.printStackTrace();
                        }

                        ((RacingPenguinApplication) appContext).getErrorTracker().trackError(getClass().getName(), "load", error);
                    } catch (Exception error) {
                        if (MainConfig.isDebugBuild()) {
                            error.printStackTrace();
                        }

                        ((RacingPenguinApplication) appContext).getErrorTracker().trackError(getClass().getName(), "load", error);
                    } finally {
                        try {
                            if (objectStore != null) {
                                objectStore.close();
                            } else if (streamStore != null) {
                                // The object stream failed to open on an empty or cut file.
                                streamStore.close();
                            }
                        } catch (IOException ioError) {
                        }
                    }

                    // Covers a missing, unreadable or empty save. The defaults are then built, and
                    // populateAchievements also schedules a save of them.
                    if (achievementGroups.size() <= 0) {
                        populateAchievements();
                    }

                    // Runs on both paths. After populateAchievements the Ninja group already holds
                    // two achievements, so nothing is added.
                    ensureDefaultAchievement();
                    // Runs on every start, after the groups are in place, so the device check
                    // applies to both saved and default groups.
                    checkSmsAchievement();
                }
            }
        });
        loadThread.start();
    }

    private void checkSmsAchievement() {
        // Goes through completeAchievements, so only a pending "AchievCreateGameSMS" in an enabled
        // group changes. If the Punk group is disabled, its SMS achievement stays pending until a
        // later start.
        if (!((RacingPenguinApplication) appContext).canSendSms()) {
            completeAchievements("AchievCreateGameSMS");
        }
    }

    private void ensureDefaultAchievement() {
        synchronized (groupsLock) {
            // Called from the load thread while it holds groupsLock; the nested lock is reentrant.
            // The Ninja group must exist, which holds after populateAchievements.
            AchievementGroup group = getGroupById("AchievGroupPenguinNinja");

            // A loaded Ninja group with no achievements gets the page-like achievement added back.
            // A group that already has any achievements is left untouched.
            if (group.getAchievements().size() <= 0) {
                group.addAchievement(new Achievement("AchievDorreVoPage", 1, "Like Top Free Games Page", this));
            }
        }
    }

    /**
     * Static because it reads only the group id. It returns null for any id not listed, and group
     * must not be null.
     */
    public static Penguin.PenguinType getPenguinType(AchievementGroup group) {
        Penguin.PenguinType penguinType = null;
        String id = group.getId();

        if (id.equals("AchievGroupPenguinBear")) {
            penguinType = Penguin.PenguinType.BEAR;
        } else if (id.equals("AchievGroupPenguinElvis")) {
            penguinType = Penguin.PenguinType.ELVIS;
        } else if (id.equals("AchievGroupPenguinFireFighter")) {
            penguinType = Penguin.PenguinType.FIREFIGHTER;
        } else if (id.equals("AchievGroupPenguinNinja")) {
            penguinType = Penguin.PenguinType.NINJA;
        } else if (id.equals("AchievGroupPenguinPunk")) {
            penguinType = Penguin.PenguinType.PUNK;
        } else if (id.equals("AchievGroupPenguinSoldier")) {
            penguinType = Penguin.PenguinType.SOLDIER;
        } else if (id.equals("AchievGroupPenguinSpace")) {
            penguinType = Penguin.PenguinType.SPACE;
        } else if (id.equals("AchievGroupPenguinViking")) {
            penguinType = Penguin.PenguinType.VIKING;
        } else if (id.equals("AchievGroupPenguinZombie")) {
            penguinType = Penguin.PenguinType.ZOMBIE;
        }

        return penguinType;
    }

    /**
     * Each shop id is read from a string resource. A null or unknown itemId matches none of them,
     * because equals returns false, and the method then returns null.
     */
    public String getGroupIdForShopItem(String itemId) {
        String groupId = null;

        if (appContext.getString(R.string.Shop_Item_PenguinBearID).equals(itemId)) {
            groupId = "AchievGroupPenguinBear";
        } else if (appContext.getString(R.string.Shop_Item_PenguinElvisID).equals(itemId)) {
            groupId = "AchievGroupPenguinElvis";
        } else if (appContext.getString(R.string.Shop_Item_PenguinFireFighterID).equals(itemId)) {
            groupId = "AchievGroupPenguinFireFighter";
        } else if (appContext.getString(R.string.Shop_Item_PenguinNinjaID).equals(itemId)) {
            groupId = "AchievGroupPenguinNinja";
        } else if (appContext.getString(R.string.Shop_Item_PenguinPunkID).equals(itemId)) {
            groupId = "AchievGroupPenguinPunk";
        } else if (appContext.getString(R.string.Shop_Item_PenguinSoldierID).equals(itemId)) {
            groupId = "AchievGroupPenguinSoldier";
        } else if (appContext.getString(R.string.Shop_Item_PenguinSpaceID).equals(itemId)) {
            groupId = "AchievGroupPenguinSpace";
        } else if (appContext.getString(R.string.Shop_Item_PenguinVikingID).equals(itemId)) {
            groupId = "AchievGroupPenguinViking";
        } else if (appContext.getString(R.string.Shop_Item_PenguinZombieID).equals(itemId)) {
            groupId = "AchievGroupPenguinZombie";
        }

        return groupId;
    }
}
