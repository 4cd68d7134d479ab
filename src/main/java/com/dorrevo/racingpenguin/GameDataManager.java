/*
 * Keeps the game's saved progress and settings in one DataNode tree held in dataRoot: Shop, Config
 * and Stats children plus World_N nodes that each hold eight Level_N nodes. The tree is written to
 * app-private storage as one serialized object, encrypted when AesCipherProvider supplies both
 * ciphers. Many accessors first call dataRoot.getChild; a NullPointerException there means no tree
 * is loaded, so they call loadSaveFile, fall back to createDefaultData if dataRoot is still null,
 * and look the node up again. Readers return a fixed default when a value can't be read, and some
 * of them add the missing node back. Setters end with saveDataAsync, whose thread runs
 * writeSaveFile; since these methods share this object's monitor, that write waits until the
 * calling method returns.
 */
package com.dorrevo.racingpenguin;

import android.content.Context;

import com.dorrevo.crypto.AesCipherProvider;
import com.dorrevo.engine.data.DataNode;
import com.dorrevo.racingpenguin.activities.RacingPenguinApplication;
import com.dorrevo.racingpenguin.free.R;
import com.dorrevo.time.NtpClock;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

public class GameDataManager {
    /**
     * Used for file access, resources, the logger and the cipher provider.
     */
    private Context context = null;
    /**
     * Copied into Config's SingleGhost only when createConfigNode builds a default tree; a tree
     * loaded from file keeps whatever value it stored.
     */
    private boolean singleGhost = false;
    /**
     * Null until loadSaveFile or createDefaultData assigns it. The recovery code in the accessors
     * depends on dataRoot.getChild throwing NullPointerException while it is null.
     */
    private volatile DataNode dataRoot = null;
    /**
     * Maps each Shop child name to its penguin type, 13 entries. REGULAR has no entry, so it has
     * no shop node and no stored locked or selected flag. Lookups by type scan the entries.
     * HashMap iteration order is unspecified, which affects getSelectedPenguin.
     */
    private Map<String, Penguin.PenguinType> penguinTypesByKey;

    public GameDataManager(Context context, boolean singleGhost) {
        // Only the application context is kept, so the manager doesn't hold a reference to the
        // component that created it.
        this.context = context.getApplicationContext();
        this.singleGhost = singleGhost;
        // These keys are the Shop child names that createShopNode writes and the penguin methods
        // read. Renaming a key means the node stored in an existing save file is no longer found,
        // and a new locked node is created under the new name.
        penguinTypesByKey = new HashMap<String, Penguin.PenguinType>();
        penguinTypesByKey.put("Penguin_Kids", Penguin.PenguinType.KIDS);
        penguinTypesByKey.put("Penguin_Super", Penguin.PenguinType.SUPER);
        penguinTypesByKey.put("Penguin_Girl", Penguin.PenguinType.GIRL);
        penguinTypesByKey.put("Penguin_Magic", Penguin.PenguinType.MAGIC);
        penguinTypesByKey.put("Penguin_Elvis", Penguin.PenguinType.ELVIS);
        penguinTypesByKey.put("Penguin_FireFighter", Penguin.PenguinType.FIREFIGHTER);
        penguinTypesByKey.put("Penguin_Ninja", Penguin.PenguinType.NINJA);
        penguinTypesByKey.put("Penguin_Punk", Penguin.PenguinType.PUNK);
        penguinTypesByKey.put("Penguin_Soldier", Penguin.PenguinType.SOLDIER);
        penguinTypesByKey.put("Penguin_Space", Penguin.PenguinType.SPACE);
        penguinTypesByKey.put("Penguin_Bear", Penguin.PenguinType.BEAR);
        penguinTypesByKey.put("Penguin_Viking", Penguin.PenguinType.VIKING);
        penguinTypesByKey.put("Penguin_Zombie", Penguin.PenguinType.ZOMBIE);
    }

    /**
     * Returns the PenguinLocked flag from the type's shop node. A type with no key, such as
     * REGULAR, is reported unlocked. If the node is missing, a default locked node is added and
     * true is returned; that addition is not saved by this method.
     */
    public synchronized boolean isPenguinLocked(Penguin.PenguinType penguinType) {
        DataNode shopNode;

        try {
            // Throws while no tree is loaded; the catch then loads or builds a tree and reads Shop
            // again.
            shopNode = dataRoot.getChild("Shop");
        } catch (NullPointerException e) {
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger().logMessage(getClass().getName(), "Null pointer at checkPenguinLocked");
            loadSaveFile();

            // When the file is missing, loadSaveFile already builds defaults, so this test only
            // succeeds when the file exists but couldn't be read.
            if (dataRoot == null)
                createDefaultData();

            shopNode = dataRoot.getChild("Shop");
        }
        // Find the String key based on the penguin type
        String penguinKey = null;
        // Reverse lookup by value; the 13 values are distinct, so the first match is the only one.
        for (Map.Entry<String, Penguin.PenguinType> entry : penguinTypesByKey.entrySet()) {
            if (entry.getValue() == penguinType) {
                penguinKey = entry.getKey();
                break;
            }
        }
        if (penguinKey != null) {
            Boolean locked = true;
            // A guaranteed try block since we can get an exception even if we ensure the tree is created
            try {
                locked = shopNode.getChild(penguinKey).getBoolean("PenguinLocked");
            } catch (NullPointerException e) {
                // The data tree has no such element
                // Create it here
                shopNode.addChild(createPenguinNode(penguinKey));
            }
            return locked;
        }
        return false;
    }

    public synchronized boolean isMultiplayerLocked() {
        int stars = getTotalStars();
        // Multiplayer stays locked while getTotalStars is below the StarsToUnlock_Multiplayer
        // resource integer; with a threshold of 20, a total of 19 keeps it locked and 20 unlocks
        // it.
        return stars < context.getResources().getInteger(R.integer.StarsToUnlock_Multiplayer);
    }

    /**
     * Defaults to true. When Config has no readable Music value, true is written through
     * setMusicAllowed, which schedules a save, and a second save is scheduled right after it.
     */
    public synchronized boolean isMusicAllowed() {
        DataNode configNode;
        try {
            configNode = dataRoot.getChild("Config");
        } catch (NullPointerException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger().logMessage(getClass().getName(), "Null pointer at checkMusicAllowed");
            loadSaveFile();

            if (dataRoot == null)
                createDefaultData();

            configNode = dataRoot.getChild("Config");
        }
        Boolean allowMusic = true;
        try {
            allowMusic = configNode.getBoolean("Music");
        } catch (NullPointerException e) {
            setMusicAllowed(allowMusic);
            saveDataAsync();
        }
        return allowMusic;
    }

    /**
     * The value stored under NoAdsUnlocked is returned as the locked result: createShopNode stores
     * true there, and unlockNoAds stores false. When MainConfig.isNoAdsCheckDisabled() is true,
     * the tree isn't read at all and false is returned.
     */
    public synchronized boolean isNoAdsLocked() {
        boolean locked = false;

        if (!MainConfig.isNoAdsCheckDisabled()) {
            DataNode shopNode;
            try {
                shopNode = dataRoot.getChild("Shop");
            } catch (NullPointerException e) {
                if (MainConfig.isDebug())
                    e.printStackTrace();
                ((RacingPenguinApplication) context.getApplicationContext()).getLogger().logMessage(getClass().getName(),
                        "Null pointer at checkNoAdsLocked");
                loadSaveFile();

                if (dataRoot == null)
                    createDefaultData();

                shopNode = dataRoot.getChild("Shop");
            }
            Boolean noAdsLocked = false;
            try {
                noAdsLocked = shopNode.getBoolean("NoAdsUnlocked");
            } catch (NullPointerException e) {
                // If we never create the data, it's false by default
                shopNode.putBoolean("NoAdsUnlocked", false);
                saveDataAsync();
            }
            locked = noAdsLocked;
        }

        return locked;
    }

    /**
     * Defaults to true. A missing Push value is written as true through
     * setPushNotificationAllowed, which also schedules the save.
     */
    public synchronized boolean isPushNotificationAllowed() {
        DataNode configNode;
        try {
            configNode = dataRoot.getChild("Config");
        } catch (NullPointerException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger().logMessage(getClass().getName(), "Null pointer at checkPushNotificationAllowed");
            loadSaveFile();

            if (dataRoot == null)
                createDefaultData();

            configNode = dataRoot.getChild("Config");
        }
        Boolean allowPush = true;
        try {
            allowPush = configNode.getBoolean("Push");
        } catch (NullPointerException e) {
            setPushNotificationAllowed(allowPush);
        }
        return allowPush;
    }

    /**
     * Returns the first shop penguin whose PenguinSelected flag is true, in HashMap order. That
     * order is unspecified, so a single answer depends on selectPenguin keeping at most one flag
     * set. REGULAR is returned when no flag is set, which is how a REGULAR selection is stored.
     */
    public synchronized Penguin.PenguinType getSelectedPenguin() {
        DataNode shopNode;

        try {
            shopNode = dataRoot.getChild("Shop");
        } catch (NullPointerException e) {
            loadSaveFile();

            // Retries inside a nested try instead of testing dataRoot for null. The effect is the
            // same: defaults are built only when loading left no tree.
            try {
                shopNode = dataRoot.getChild("Shop");

            } catch (NullPointerException f) {
                createDefaultData();
                shopNode = dataRoot.getChild("Shop");
            }
        }

        for (String penguinKey : penguinTypesByKey.keySet()) {
            try {
                // A missing penguin node is added with defaults (locked, not selected), and the
                // scan moves on to the next key.
                DataNode penguinNode = shopNode.getChild(penguinKey);
                if (penguinNode.getBoolean("PenguinSelected")) {
                    return penguinTypesByKey.get(penguinKey);
                }
            } catch (NullPointerException e) {
                // The data tree has no such element
                // Create it here
                shopNode.addChild(createPenguinNode(penguinKey));
            }
        }
        // default penguin if none was selected
        return Penguin.PenguinType.REGULAR;
    }

    public synchronized boolean isSoundEffectsAllowed() {
        DataNode configNode;
        try {
            configNode = dataRoot.getChild("Config");
        } catch (NullPointerException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger().logMessage(getClass().getName(), "Null pointer at checkSoundEffectsAllowed");
            loadSaveFile();

            if (dataRoot == null)
                createDefaultData();

            configNode = dataRoot.getChild("Config");
        }
        Boolean allowSound = true;
        try {
            allowSound = configNode.getBoolean("SoundFx");
        } catch (NullPointerException e) {
            setSoundFxAllowed(allowSound);
        }
        return allowSound;
    }

    public synchronized boolean isWorldLocked(int worldNum) {
        DataNode worldNode;
        try {
            worldNode = dataRoot.getChild("World_" + worldNum);
        } catch (NullPointerException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger().logMessage(getClass().getName(), "Null pointer at checkWorldLocked");
            loadSaveFile();

            if (dataRoot == null)
                createDefaultData();

            worldNode = dataRoot.getChild("World_" + worldNum);
            // Only on this recovery path is a missing World_N node created and added. It is
            // created locked unless all-unlocked mode is on, so a world number beyond the default
            // five gets a node here.
            if (worldNode == null) {
                worldNode = createWorldNode("World_" + worldNum);
                dataRoot.addChild(worldNode);
            }
        }

        // Used when the flag can't be read: world 1 counts as unlocked and every other number as
        // locked. So worldNum 1 gives false and worldNum 3 gives true.
        boolean locked = (worldNum != 1);
        // A guaranteed try block since we can get an exception
        // even if we ensure the tree is created
        try {
            // Looked up from dataRoot again rather than through worldNode, so a node added just
            // above is seen. An unreadable value leaves the fallback in place.
            locked = dataRoot.getChild("World_" + worldNum).getBoolean("WorldLocked");
        } catch (NullPointerException e) {

        }
        return locked;
    }

    /**
     * Returns the level's LevelNumStars, or 0 when the world node, level node or value is missing;
     * nothing is created.
     */
    public synchronized int getLevelNumStars(int worldNum, int levelNum) {
        DataNode worldNode;
        try {
            worldNode = dataRoot.getChild("World_" + worldNum);
        } catch (NullPointerException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger().logMessage(getClass().getName(), "Null pointer at getLevelNumStars");
            loadSaveFile();

            if (dataRoot == null)
                createDefaultData();

            worldNode = dataRoot.getChild("World_" + worldNum);
        }
        int numStars = 0;
        try {
            numStars = worldNode.getChild("Level_" + levelNum).getInteger("LevelNumStars");
        } catch (NullPointerException e) {

        }
        return numStars;
    }

    /**
     * Reads WinsConsecutive from Stats and returns 0 when it can't be read. The other Stats
     * counter readers below follow the same pattern.
     */
    public synchronized int getMultiplayerConsecutiveWins() {
        DataNode statsNode;
        try {
            statsNode = dataRoot.getChild("Stats");
        } catch (NullPointerException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger().logMessage(getClass().getName(), "Null pointer at getMultiplayerConsecutiveWins");
            loadSaveFile();

            if (dataRoot == null)
                createDefaultData();

            statsNode = dataRoot.getChild("Stats");
        }
        Integer consecutiveWins = 0;
        try {
            consecutiveWins = statsNode.getInteger("WinsConsecutive");
        } catch (NullPointerException e) {
            // Repairs a tree without Stats by adding a fresh zeroed Stats node. The method still
            // returns 0 and doesn't schedule a save.
            DataNode stats = createStatsNode();
            dataRoot.addChild(stats);
        }
        return consecutiveWins;
    }

    public synchronized int getMultiplayerConsecutiveWinBest() {
        DataNode statsNode;
        try {
            statsNode = dataRoot.getChild("Stats");
        } catch (NullPointerException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger().logMessage(getClass().getName(), "Null pointer at getMultiplayerConsecutiveWinBest");
            loadSaveFile();

            if (dataRoot == null)
                createDefaultData();

            statsNode = dataRoot.getChild("Stats");
        }
        Integer consecutiveWinsBest = 0;
        try {
            consecutiveWinsBest = statsNode.getInteger("WinsConsecutiveBest");
        } catch (NullPointerException e) {
            DataNode stats = createStatsNode();
            dataRoot.addChild(stats);
        }
        return consecutiveWinsBest;
    }

    public synchronized int getMultiplayerTotalWins() {
        DataNode statsNode;
        try {
            statsNode = dataRoot.getChild("Stats");
        } catch (NullPointerException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger().logMessage(getClass().getName(), "Null pointer at getMultiplayerTotalWins");
            loadSaveFile();

            if (dataRoot == null)
                createDefaultData();

            statsNode = dataRoot.getChild("Stats");
        }
        Integer totalWins = 0;
        try {
            totalWins = statsNode.getInteger("WinsTotal");
        } catch (NullPointerException e) {
            DataNode stats = createStatsNode();
            dataRoot.addChild(stats);
        }
        return totalWins;
    }

    /**
     * Tests dataRoot for null directly instead of waiting for a NullPointerException, and returns
     * 0 when Shop or its Stars value can't be read.
     */
    public synchronized int getStars() {
        if (dataRoot == null) {
            loadSaveFile();

            if (dataRoot == null)
                createDefaultData();
        }
        int stars = 0;
        try {
            DataNode shopNode = dataRoot.getChild("Shop");
            stars = shopNode.getInteger("Stars");
        } catch (NullPointerException e) {

        }
        return stars;
    }

    public synchronized int getSuperFishes() {
        if (dataRoot == null) {
            loadSaveFile();

            if (dataRoot == null)
                createDefaultData();
        }
        int superFish = 0;
        try {
            DataNode shopNode = dataRoot.getChild("Shop");
            superFish = shopNode.getInteger("SuperFishes");
        } catch (NullPointerException e) {

        }
        return superFish;
    }

    public synchronized int getSuperFishesGained() {
        if (dataRoot == null) {
            loadSaveFile();

            if (dataRoot == null)
                createDefaultData();
        }
        int superFish = 0;
        try {
            DataNode shopNode = dataRoot.getChild("Shop");
            superFish = shopNode.getInteger("SuperFishesGained");
        } catch (NullPointerException e) {

        }
        return superFish;
    }

    /**
     * The balance is SuperFishes plus SuperFishesGained minus FishesUsed plus 3; for example 5 + 2
     * - 4 + 3 = 6. Each term comes from its own synchronized getter, which re-enters this object's
     * monitor.
     */
    public synchronized int getFishBalance() {
        if (dataRoot == null) {
            loadSaveFile();

            if (dataRoot == null)
                createDefaultData();
        }
        int balance = 0;
        try {
            balance = getSuperFishes() + getSuperFishesGained() - getFishesUsed() + 3;
        } catch (NullPointerException e) {

        }
        return balance;
    }

    /**
     * FishesUsed is stored under Stats, not Shop, unlike the two fish counts it is subtracted
     * from.
     */
    public synchronized int getFishesUsed() {
        if (dataRoot == null) {
            loadSaveFile();

            if (dataRoot == null)
                createDefaultData();
        }
        int fishesUsed = 0;
        try {
            DataNode statsNode = dataRoot.getChild("Stats");
            fishesUsed = statsNode.getInteger("FishesUsed");
        } catch (NullPointerException e) {

        }
        return fishesUsed;
    }

    /**
     * Adds the level stars of worlds 1 to 5, through getWorldStars, to the shop's Stars. Worlds
     * holding 10, 6, 0, 0 and 0 stars plus 4 shop stars give 20. A world numbered above 5 isn't
     * counted.
     */
    public synchronized int getTotalStars() {
        if (dataRoot == null) {
            loadSaveFile();

            if (dataRoot == null)
                createDefaultData();
        }
        int totalStars = 0;
        for (int i = 1; i <= 5; i++)
            totalStars += getWorldStars(i);
        return (totalStars + getStars());
    }

    /**
     * Adds LevelNumStars over levels 1 to 8 instead of reading the world's WorldNumStars. The
     * result therefore follows the level nodes, and a missing level counts as 0.
     */
    public synchronized int getWorldStars(int worldNum) {
        if (dataRoot == null) {
            loadSaveFile();

            if (dataRoot == null)
                createDefaultData();
        }
        int totalStars = 0;
        for (int i = 1; i <= 8; i++)
            totalStars += getLevelNumStars(worldNum, i);
        return totalStars;
    }

    /**
     * Each win first raises the total through incrementMultiplayerTotalWins, which schedules its
     * own save. The streak is then read, increased and written. A streak of 4 with a best of 4
     * becomes 5 and 5; a streak of 2 with a best of 7 becomes 3 and 7.
     */
    public synchronized void incrementMultiplayerConsecutiveWins() {
        incrementMultiplayerTotalWins();
        int consecutiveWins = getMultiplayerConsecutiveWins() + 1;

        DataNode statsNode;
        try {
            statsNode = dataRoot.getChild("Stats");
        } catch (NullPointerException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger()
                    .logMessage(getClass().getName(), "Null pointer at incrementMultiplayerConsecutiveWins");
            loadSaveFile();

            if (dataRoot == null)
                createDefaultData();

            statsNode = dataRoot.getChild("Stats");
        }
        try {
            statsNode.putInteger("WinsConsecutive", consecutiveWins);
            // The new streak is compared with the stored best before it is written, so the best
            // only ever goes up.
            if (consecutiveWins > getMultiplayerConsecutiveWinBest())
                statsNode.putInteger("WinsConsecutiveBest", consecutiveWins);
        } catch (NullPointerException e) {
            // When Stats is missing, a fresh zeroed node is added holding only the new streak; its
            // best stays 0.
            DataNode stats = createStatsNode();
            dataRoot.addChild(stats);
            stats.putInteger("WinsConsecutive", consecutiveWins);
        }
        saveDataAsync();
    }

    /**
     * These wrappers pick the Stats counter: false selects PendEmail and true selects PendSMS, the
     * same choice getPendingCount and incrementPending make.
     */
    public synchronized void incrementPendingEmail() {
        incrementPending(false);
    }

    public synchronized void incrementPendingSms() {
        incrementPending(true);
    }

    /**
     * Replaces dataRoot with the object deserialized from RacingPenguin.swp, so any in-memory
     * change not yet written is replaced. A missing file builds and saves the default tree. A
     * corrupt file, an I/O failure or an unknown class is only reported, and dataRoot stays as it
     * was, which may be null.
     */
    public synchronized void loadSaveFile() {
        FileInputStream fis = null;
        ObjectInputStream objectIn = null;
        CipherInputStream cis = null;
        try {
            fis = context.openFileInput("RacingPenguin.swp");

            Cipher decryptCipher = AesCipherProvider.getDecryptCipher(context);
            Cipher encryptCipher = AesCipherProvider.getEncryptCipher(context);
            // Decryption needs both ciphers; otherwise the file is read as a plain object stream.
            // writeSaveFile uses the same rule, so a file written without ciphers also reads back
            // without them.
            if (encryptCipher == null || decryptCipher == null) {
                objectIn = new ObjectInputStream(fis);
            } else {
                cis = new CipherInputStream(fis, decryptCipher);
                objectIn = new ObjectInputStream(cis);
            }

            // The file holds a single serialized DataNode: the whole tree as writeSaveFile wrote
            // it.
            dataRoot = (DataNode) objectIn.readObject();
            onDataLoaded();
        } catch (StreamCorruptedException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger().trackError(getClass().getName(), "loadSaveFile", e);
        } catch (FileNotFoundException e) {
            // No save file yet: start from the default data
            createDefaultData();
        } catch (IOException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger().trackError(getClass().getName(), "loadSaveFile", e);
        } catch (ClassNotFoundException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger().trackError(getClass().getName(), "loadSaveFile", e);
        } finally {
            // Each stream is closed separately, outermost first, and any IOException from a close
            // is ignored, so a failed close can't hide the outcome of the load.
            if (objectIn != null)
                try {
                    objectIn.close();
                } catch (IOException e) {
                }
            if (cis != null)
                try {
                    cis.close();
                } catch (IOException e) {
                }
            if (fis != null)
                try {
                    fis.close();
                } catch (IOException e) {
                }
        }
    }

    public synchronized void unlockPenguin(Penguin.PenguinType penguin) {
        changePenguinState(penguin, false);
    }

    /**
     * Only the current streak returns to 0; WinsConsecutiveBest and WinsTotal are kept.
     */
    public synchronized void resetMultiplayerConsecutiveWins() {
        DataNode statsNode;
        try {
            statsNode = dataRoot.getChild("Stats");
        } catch (NullPointerException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger()
                    .logMessage(getClass().getName(), "Null pointer at incrementMultiplayerConsecutiveWins");
            loadSaveFile();

            if (dataRoot == null)
                createDefaultData();

            statsNode = dataRoot.getChild("Stats");
        }
        try {
            statsNode.putInteger("WinsConsecutive", 0);
        } catch (NullPointerException e) {
            DataNode stats = createStatsNode();
            dataRoot.addChild(stats);
            stats.putInteger("WinsConsecutive", 0);
        }
        saveDataAsync();
    }

    /**
     * Keeps the best score for each level. The level's LevelNumStars and the world's WorldNumStars
     * rise only when totalStars beats the stored value. Both nodes must already exist: there is no
     * recovery here, so a missing world or level throws NullPointerException to the caller.
     */
    public synchronized void setLevelStars(int worldNum, int levelNum, int totalStars) {
        if (dataRoot == null) {
            loadSaveFile();

            if (dataRoot == null)
                createDefaultData();
        }
        DataNode worldNode = dataRoot.getChild("World_" + worldNum);
        DataNode levelNode = worldNode.getChild("Level_" + levelNum);

        int numStars = levelNode.getInteger("LevelNumStars");

        if (totalStars > numStars) {
            int presentStars = worldNode.getInteger("WorldNumStars");
            // The world total rises by the gain, not by the new score. An old score of 1, a new
            // score of 3 and a world total of 10 give a world total of 12. A new score of 1 over
            // an old 3 changes nothing.
            presentStars += totalStars - numStars;

            levelNode.putInteger("LevelNumStars", totalStars);
            worldNode.putInteger("WorldNumStars", presentStars);
        }
        // A save is scheduled even when nothing changed.
        saveDataAsync();
    }

    /**
     * Overwrites WinsTotal; incrementMultiplayerTotalWins uses this method to store the value it
     * read plus one.
     */
    public synchronized void setMultiplayerWins(int totalWins) {
        DataNode statsNode;
        try {
            statsNode = dataRoot.getChild("Stats");
        } catch (NullPointerException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger()
                    .logMessage(getClass().getName(), "Null pointer at setMultiplayerWins");
            loadSaveFile();

            if (dataRoot == null)
                createDefaultData();

            statsNode = dataRoot.getChild("Stats");
        }
        try {
            statsNode.putInteger("WinsTotal", totalWins);
        } catch (NullPointerException e) {
            DataNode stats = createStatsNode();
            dataRoot.addChild(stats);
            stats.putInteger("WinsTotal", totalWins);
        }
        saveDataAsync();
    }

    public synchronized void setMusicAllowed(boolean allowed) {
        DataNode configNode;
        try {
            configNode = dataRoot.getChild("Config");
        } catch (NullPointerException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger()
                    .logMessage(getClass().getName(), "Null pointer at setMusicAllowed");
            loadSaveFile();

            try {
                configNode = dataRoot.getChild("Config");
            } catch (NullPointerException f) {
                createDefaultData();
                configNode = dataRoot.getChild("Config");
            }
        }
        configNode.putBoolean("Music", allowed);
        saveDataAsync();
    }

    public synchronized void setPushNotificationAllowed(boolean allowed) {
        DataNode configNode;
        try {
            configNode = dataRoot.getChild("Config");
        } catch (NullPointerException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger()
                    .logMessage(getClass().getName(), "Null pointer at setPushNotificationAllowed");
            loadSaveFile();

            if (dataRoot == null)
                createDefaultData();

            configNode = dataRoot.getChild("Config");
        }
        configNode.putBoolean("Push", allowed);
        saveDataAsync();
    }

    /**
     * Clears PenguinSelected on every shop penguin, adding any missing node, and then sets it on
     * the chosen type's node. Selecting REGULAR leaves every flag cleared, which
     * getSelectedPenguin reads back as REGULAR.
     */
    public synchronized void selectPenguin(Penguin.PenguinType selectedPenguin) {
        DataNode shopNode;
        try {
            shopNode = dataRoot.getChild("Shop");
        } catch (NullPointerException e) {
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger()
                    .logMessage(getClass().getName(), "Null pointer at setSelectedPenguin");
            loadSaveFile();

            if (dataRoot == null)
                createDefaultData();

            shopNode = dataRoot.getChild("Shop");
        }
        for (String penguinKey : penguinTypesByKey.keySet()) {
            try {
                shopNode.getChild(penguinKey).putBoolean("PenguinSelected", false);
            } catch (NullPointerException e) {
                // The data tree has no such element
                // Create it here
                shopNode.addChild(createPenguinNode(penguinKey));
            }
        }
        if (selectedPenguin != Penguin.PenguinType.REGULAR) {
            // Find the String key based on the penguin type
            for (Map.Entry<String, Penguin.PenguinType> entry : penguinTypesByKey.entrySet()) {
                if (entry.getValue() == selectedPenguin) {
                    // The node exists at this point, because the clearing loop above added any
                    // that was missing.
                    shopNode.getChild(entry.getKey()).putBoolean("PenguinSelected", true);
                }
            }
        }
        saveDataAsync();
    }

    public synchronized void setSoundFxAllowed(boolean allowed) {
        DataNode configNode;
        try {
            configNode = dataRoot.getChild("Config");
        } catch (NullPointerException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger()
                    .logMessage(getClass().getName(), "Null pointer at setSoundFXAllowed");
            loadSaveFile();

            if (dataRoot == null)
                createDefaultData();

            configNode = dataRoot.getChild("Config");
        }
        configNode.putBoolean("SoundFx", allowed);
        saveDataAsync();
    }

    /**
     * Overwrites the shop's Stars, which getTotalStars adds to the level stars.
     */
    public synchronized void setStars(int stars) {
        DataNode shopNode;
        try {
            shopNode = dataRoot.getChild("Shop");
        } catch (NullPointerException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger()
                    .logMessage(getClass().getName(), "Null pointer at setMusicAllowed");
            loadSaveFile();

            try {
                shopNode = dataRoot.getChild("Shop");
            } catch (NullPointerException f) {
                createDefaultData();
                shopNode = dataRoot.getChild("Shop");
            }
        }
        shopNode.putInteger("Stars", stars);
        saveDataAsync();
    }

    /**
     * Overwrites SuperFishes; getFishBalance combines it with SuperFishesGained and FishesUsed.
     */
    public synchronized void setSuperFishes(int superFishes) {
        DataNode shopNode;
        try {
            shopNode = dataRoot.getChild("Shop");
        } catch (NullPointerException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger()
                    .logMessage(getClass().getName(), "Null pointer at setMusicAllowed");
            loadSaveFile();

            try {
                shopNode = dataRoot.getChild("Shop");
            } catch (NullPointerException f) {
                createDefaultData();
                shopNode = dataRoot.getChild("Shop");
            }
        }
        shopNode.putInteger("SuperFishes", superFishes);
        saveDataAsync();
    }

    public synchronized void setSuperFishesGained(int superFishes) {
        DataNode shopNode;
        try {
            shopNode = dataRoot.getChild("Shop");
        } catch (NullPointerException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger()
                    .logMessage(getClass().getName(), "Null pointer at setMusicAllowed");
            loadSaveFile();

            try {
                shopNode = dataRoot.getChild("Shop");
            } catch (NullPointerException f) {
                createDefaultData();
                shopNode = dataRoot.getChild("Shop");
            }
        }
        shopNode.putInteger("SuperFishesGained", superFishes);
        saveDataAsync();
    }

    /**
     * Stored under Stats, next to the other counters, even though getFishBalance subtracts it from
     * the Shop values.
     */
    public synchronized void setFishesUsed(int fishesUsed) {
        DataNode statsNode;
        try {
            statsNode = dataRoot.getChild("Stats");
        } catch (NullPointerException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger()
                    .logMessage(getClass().getName(), "Null pointer at setMusicAllowed");
            loadSaveFile();

            try {
                statsNode = dataRoot.getChild("Stats");
            } catch (NullPointerException f) {
                createDefaultData();
                statsNode = dataRoot.getChild("Stats");
            }
        }
        statsNode.putInteger("FishesUsed", fishesUsed);
        saveDataAsync();
    }

    /**
     * A stored value is returned as it is. If it can't be read, the current NTP time is returned
     * and nothing is stored. The save file is read only when no data is loaded yet, since the
     * default Stats node has no such value.
     */
    public synchronized long getLastTimePlayed() {
        DataNode statsNode;
        long lastTimePlayed = 0;
        try {
            statsNode = dataRoot.getChild("Stats");
            lastTimePlayed = statsNode.getLong("LastTimePlayed");
        } catch (NullPointerException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger()
                    .logMessage(getClass().getName(), "Null pointer at setMusicAllowed");
            if (dataRoot == null)
                loadSaveFile();

            try {
                statsNode = dataRoot.getChild("Stats");
            } catch (NullPointerException f) {
                createDefaultData();
                statsNode = dataRoot.getChild("Stats");
            }
            // Because the current NtpClock time is returned, a caller that measures the time since
            // the last play gets about zero while no value is stored.
            lastTimePlayed = NtpClock.now().getTime();
        }
        return lastTimePlayed;
    }

    public synchronized void setLastTimePlayed(long time) {
        DataNode statsNode = null;
        try {
            statsNode = dataRoot.getChild("Stats");
        } catch (NullPointerException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger()
                    .logMessage(getClass().getName(), "Null pointer at setMusicAllowed");
            loadSaveFile();

            try {
                statsNode = dataRoot.getChild("Stats");
            } catch (NullPointerException f) {
                createDefaultData();
                statsNode = dataRoot.getChild("Stats");
            }
        }
        statsNode.putLong("LastTimePlayed", time);
        saveDataAsync();
    }

    public synchronized int getDaysPlayedConsecutive() {
        DataNode statsNode;
        int days = 0;
        try {
            statsNode = dataRoot.getChild("Stats");
            // The key is spelled DaysPlayedConsectuive here, in setDaysPlayedConsecutive and in
            // createStatsNode. All three must match for a stored value to be found.
            days = statsNode.getInteger("DaysPlayedConsectuive");
        } catch (NullPointerException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger()
                    .logMessage(getClass().getName(), "Null pointer at setMusicAllowed");
            // Unlike getLastTimePlayed, this reload runs even when a tree is already loaded, so
            // the in-memory tree is replaced by the file's contents.
            loadSaveFile();

            try {
                statsNode = dataRoot.getChild("Stats");
            } catch (NullPointerException f) {
                createDefaultData();
                statsNode = dataRoot.getChild("Stats");
            }
            days = 0;

        }
        return days;
    }

    public synchronized void setDaysPlayedConsecutive(int days) {
        DataNode statsNode = null;
        try {
            statsNode = dataRoot.getChild("Stats");
        } catch (NullPointerException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger()
                    .logMessage(getClass().getName(), "Null pointer at setMusicAllowed");
            loadSaveFile();

            try {
                statsNode = dataRoot.getChild("Stats");
            } catch (NullPointerException f) {
                createDefaultData();
                statsNode = dataRoot.getChild("Stats");
            }
        }
        statsNode.putInteger("DaysPlayedConsectuive", days);
        saveDataAsync();
    }

    public synchronized void lockPenguin(Penguin.PenguinType penguin) {
        changePenguinState(penguin, true);
    }

    /**
     * A missing level node is reported through trackError rather than created, and the save still
     * runs.
     */
    public synchronized void unlockLevel(int worldNum, int levelNum) {
        DataNode worldNode;
        try {
            worldNode = dataRoot.getChild("World_" + worldNum);
        } catch (NullPointerException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger()
                    .logMessage(getClass().getName(), "Null pointer at unlockLevel");
            loadSaveFile();

            if (dataRoot == null)
                createDefaultData();

            worldNode = dataRoot.getChild("World_" + worldNum);
        }
        try {
            DataNode levelNode = worldNode.getChild("Level_" + levelNum);
            levelNode.putBoolean("LevelLocked", false);
        } catch (NullPointerException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger()
                    .trackError(getClass().getName(), "unlockLEvel", e);
        }
        saveDataAsync();
    }

    public synchronized void unlockNoAds() {
        DataNode shopNode;
        try {
            shopNode = dataRoot.getChild("Shop");
        } catch (NullPointerException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger()
                    .logMessage(getClass().getName(), "Null pointer at unlockNoAds");
            loadSaveFile();

            if (dataRoot == null)
                createDefaultData();

            shopNode = dataRoot.getChild("Shop");
        }
        // Stores false under NoAdsUnlocked, which isNoAdsLocked then returns as its locked result.
        shopNode.putBoolean("NoAdsUnlocked", false);
        saveDataAsync();
    }

    public synchronized void unlockWorld(int worldNum) {
        setWorldLocked(worldNum, false);
    }

    /**
     * Serializes the whole tree to a temporary file, forces it to storage, then renames it over
     * the live file, so the live file is only ever replaced by a fully written, synced one.
     * Encrypted saves go from RacingPenguin.tmp to RacingPenguin.swp, the file loadSaveFile reads;
     * plain saves go from RacingPenguin.temp to RacingPenguin.dat. Any failure before the rename
     * skips the rename.
     */
    private synchronized void writeSaveFile(boolean useEncryption) {
        FileOutputStream fos = null;
        ObjectOutputStream objectOut = null;
        boolean success = true;
        try {
            // Without MODE_APPEND the temp file is truncated, so bytes left over from an earlier
            // failed write are discarded.
            fos = context.openFileOutput(
                    useEncryption ? "RacingPenguin.tmp" : "RacingPenguin.temp", Context.MODE_PRIVATE);

            BufferedOutputStream bos = new BufferedOutputStream(fos);
            Cipher encryptCipher = AesCipherProvider.getEncryptCipher(context);
            Cipher decryptCipher = AesCipherProvider.getDecryptCipher(context);
            // As in loadSaveFile, encryption needs both ciphers. Without them, even an encrypted
            // save writes plain serialized data under the encrypted file names.
            if (!useEncryption || encryptCipher == null || decryptCipher == null) {
                objectOut = new ObjectOutputStream(bos);
            } else {
                CipherOutputStream cos = new CipherOutputStream(bos, encryptCipher);
                objectOut = new ObjectOutputStream(cos);
            }
            // Runs on the save thread while it holds the monitor, so no synchronized method can
            // change the tree during serialization.
            objectOut.writeObject(dataRoot);
            objectOut.flush();

        } catch (FileNotFoundException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger().trackError(getClass().getName(), "saveData", e);
            success = false;
        } catch (IOException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger().trackError(getClass().getName(), "saveData", e);
            success = false;
        } catch (NullPointerException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger().trackError(getClass().getName(), "saveData", e);
            success = false;
        } finally {
            if (objectOut != null) {
                try {
                    // Closing writes the cipher's final block, then closes fos.
                    objectOut.close();
                } catch (IOException e) {
                    if (MainConfig.isDebug())
                        e.printStackTrace();
                    ((RacingPenguinApplication) context.getApplicationContext()).getLogger()
                            .trackError(getClass().getName(), "saveData", e);
                    success = false;
                }
            }
            if (fos != null) {
                try {
                    // Forces the written bytes, final block included, to storage before the
                    // rename below, through a new descriptor as fos is closed. A sync failure
                    // counts as a failed save.
                    FileOutputStream syncOut = new FileOutputStream(new File(context.getFilesDir(),
                            useEncryption ? "RacingPenguin.tmp" : "RacingPenguin.temp"), true);
                    try {
                        syncOut.getFD().sync();
                    } finally {
                        syncOut.close();
                    }
                } catch (IOException e) {
                    if (MainConfig.isDebug())
                        e.printStackTrace();
                    ((RacingPenguinApplication) context.getApplicationContext()).getLogger()
                            .trackError(getClass().getName(), "saveData", e);
                    success = false;
                }
            }
        }
        // Reached with success still true only if opening, writing, closing and syncing all
        // succeeded.
        if (success) {
            try {
                File temp = new File(context.getFilesDir(), useEncryption ? "RacingPenguin.tmp" : "RacingPenguin.temp");
                temp.renameTo(new File(context.getFilesDir(),
                        useEncryption ? "RacingPenguin.swp" : "RacingPenguin.dat"));
            } catch (NullPointerException e) {
                ((RacingPenguinApplication) context.getApplicationContext()).getLogger().trackError(getClass().getName(), "saveData", e);
            }

        }
    }

    /**
     * Writes PenguinLocked on the type's shop node. A type with no key, such as REGULAR, or a key
     * whose node isn't found, writes nothing, but a save is still scheduled.
     */
    private synchronized void changePenguinState(Penguin.PenguinType penguinType, boolean locked) {
        DataNode shopNode;
        try {
            shopNode = dataRoot.getChild("Shop");
        } catch (NullPointerException e) {
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger()
                    .logMessage(getClass().getName(), "Null pointer at changePenguinState");
            loadSaveFile();

            if (dataRoot == null)
                createDefaultData();

            shopNode = dataRoot.getChild("Shop");
        }
        DataNode penguinNode = null;
        // Find the String key based on the penguin type
        for (Map.Entry<String, Penguin.PenguinType> entry : penguinTypesByKey.entrySet()) {
            // There is no break, so every entry is checked; since the values are distinct, at most
            // one matches.
            if (entry.getValue() == penguinType) {
                penguinNode = shopNode.getChild(entry.getKey());
            }
        }
        if (penguinNode != null)
            penguinNode.putBoolean("PenguinLocked", locked);
        saveDataAsync();
    }

    /**
     * Defaults to false. A null read is replaced by false, stored and saved. When Stats can't be
     * read, a fresh Stats node, which already holds RatingGone false, is added instead and false
     * is returned.
     */
    public synchronized boolean isRatingGone() {
        DataNode statsNode;
        try {
            statsNode = dataRoot.getChild("Stats");
        } catch (NullPointerException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            loadSaveFile();

            if (dataRoot == null)
                createDefaultData();

            statsNode = dataRoot.getChild("Stats");
        }
        Boolean ratingGone = false;
        try {
            ratingGone = statsNode.getBoolean("RatingGone");
        } catch (NullPointerException e) {
            DataNode stats = createStatsNode();
            dataRoot.addChild(stats);
        }
        if (ratingGone == null) {
            ratingGone = false;
            statsNode.putBoolean("RatingGone", ratingGone);
            saveDataAsync();
        }

        return ratingGone;
    }

    public synchronized void setRatingGone(boolean ratingGone) {
        DataNode statsNode;
        try {
            statsNode = dataRoot.getChild("Stats");
        } catch (NullPointerException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            loadSaveFile();

            if (dataRoot == null)
                createDefaultData();

            statsNode = dataRoot.getChild("Stats");
        }
        try {
            statsNode.putBoolean("RatingGone", ratingGone);
        } catch (NullPointerException e) {
            DataNode stats = createStatsNode();
            dataRoot.addChild(stats);
        }
        saveDataAsync();
    }

    /**
     * The first lookup only detects an unloaded tree, and its result is discarded. Whether or not
     * recovery ran, the second try writes WorldLocked and creates and adds World_N first if it is
     * absent.
     */
    private synchronized void setWorldLocked(int worldNum, boolean isLocked) {
        try {
            dataRoot.getChild("World_" + worldNum);
        } catch (NullPointerException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger()
                    .logMessage(getClass().getName(), "Null pointer at unlockWorld");
            loadSaveFile();

            if (dataRoot == null)
                createDefaultData();

            if (dataRoot.getChild("World_" + worldNum) == null) {
                DataNode worldNode = createWorldNode("World_" + worldNum);
                dataRoot.addChild(worldNode);
            }
        }
        try {
            DataNode worldNode = dataRoot.getChild("World_" + worldNum);
            worldNode.putBoolean("WorldLocked", isLocked);
        } catch (NullPointerException e) {
            DataNode worldNode = createWorldNode("World_" + worldNum);
            dataRoot.addChild(worldNode);
            worldNode.putBoolean("WorldLocked", isLocked);
        }
        saveDataAsync();
    }

    /**
     * Every shop penguin starts locked and unselected.
     */
    private synchronized DataNode createPenguinNode(String key) {
        DataNode penguinNode = new DataNode(key);
        penguinNode.putBoolean("PenguinLocked", true);
        penguinNode.putBoolean("PenguinSelected", false);
        return penguinNode;
    }

    /**
     * Music, SoundFx and Push all start on; SingleGhost takes the constructor's flag.
     */
    private synchronized DataNode createConfigNode() {
        DataNode configNode = new DataNode("Config");

        configNode.putBoolean("Music", true);
        configNode.putBoolean("SoundFx", true);
        configNode.putBoolean("Push", true);
        configNode.putBoolean("SingleGhost", singleGhost);
        return configNode;
    }

    /**
     * Replaces dataRoot with a fresh tree holding Shop, Config, Stats and World_1 to World_5.
     * dataRoot is assigned first so that the unlock and select calls below find a tree and don't
     * re-enter recovery. Those three calls and the last line each schedule a save, four save
     * threads in all, and each one writes the tree once the outer caller releases the monitor.
     */
    private synchronized void createDefaultData() {
        dataRoot = new DataNode("RacingPenguinData");
        DataNode shop = createShopNode();
        dataRoot.addChild(shop);
        DataNode config = createConfigNode();
        dataRoot.addChild(config);
        DataNode stats = createStatsNode();
        dataRoot.addChild(stats);
        for (int i = 1; i <= 5; i++) {
            DataNode worldNode = createWorldNode("World_" + i);
            dataRoot.addChild(worldNode);
        }
        // World_1 is created locked like the others, so it is opened here. Level_1 of every world
        // is already unlocked by createLevelNode, so unlockLevel(1, 1) rewrites the same value.
        unlockWorld(1);
        unlockLevel(1, 1);
        // Clears every PenguinSelected flag, which leaves REGULAR as the selected penguin.
        selectPenguin(Penguin.PenguinType.REGULAR);
        saveDataAsync();
    }

    /**
     * LevelLocked is false in all-unlocked mode and otherwise the inverse of unlocked;
     * createWorldNode passes true only for Level_1.
     */
    private synchronized DataNode createLevelNode(String name, boolean unlocked) {
        DataNode levelNode = new DataNode(name);
        levelNode.putBoolean("LevelLocked", MainConfig.isAllUnlocked() ? false : !unlocked);
        levelNode.putInteger("LevelNumStars", 0);
        return levelNode;
    }

    /**
     * NoAdsUnlocked starts as true, which isNoAdsLocked reports as locked. SuperFishesGained isn't
     * created here, so its getter relies on its own fallback of 0.
     */
    private synchronized DataNode createShopNode() {
        DataNode shopNode = new DataNode("Shop");
        for (String penguin : penguinTypesByKey.keySet()) {
            shopNode.addChild(createPenguinNode(penguin));
        }
        shopNode.putInteger("SuperFishes", 0);
        shopNode.putInteger("Stars", 0);
        shopNode.putBoolean("NoAdsUnlocked", true);
        return shopNode;
    }

    /**
     * Every counter starts at 0 and RatingGone at false. The Stats repair paths in the readers and
     * writers add this same zeroed node.
     */
    private synchronized DataNode createStatsNode() {
        DataNode statsNode = new DataNode("Stats");
        statsNode.putInteger("WinsTotal", 0);
        statsNode.putInteger("WinsConsecutive", 0);
        statsNode.putInteger("WinsConsecutiveBest", 0);
        statsNode.putInteger("PendSMS", 0);
        statsNode.putInteger("PendEmail", 0);
        statsNode.putInteger("Retries", 0);
        statsNode.putInteger("FishesUsed", 0);
        statsNode.putInteger("DaysPlayedConsectuive", 0);
        statsNode.putBoolean("RatingGone", false);
        return statsNode;
    }

    /**
     * Creates eight levels, Level_1 to Level_8, matching the 1 to 8 loops in getWorldStars and the
     * count methods. WorldNumStars starts at 0 and only setLevelStars raises it.
     */
    private synchronized DataNode createWorldNode(String name) {
        DataNode worldNode = new DataNode(name);
        worldNode.putBoolean("WorldLocked", !MainConfig.isAllUnlocked());
        worldNode.putInteger("WorldNumStars", 0);
        for (int i = 1; i <= 8; i++) {
            DataNode levelNode = createLevelNode("Level_" + i, i == 1);
            worldNode.addChild(levelNode);
        }
        return worldNode;
    }

    /**
     * Runs from loadSaveFile right after a successful read, while the monitor is held. Its body is
     * empty, so nothing further happens after a load.
     */
    private synchronized void onDataLoaded() {
    }

    /**
     * true reads PendSMS and false reads PendEmail. When Stats can't be read, a fresh zeroed Stats
     * node is added and saved, and 0 is returned.
     */
    private synchronized int getPendingCount(boolean isPhoneNumberSubmission) {
        DataNode statsNode;
        try {
            statsNode = dataRoot.getChild("Stats");
        } catch (NullPointerException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger()
                    .logMessage(getClass().getName(), "Null pointer at getPendingCount");
            loadSaveFile();

            if (dataRoot == null)
                createDefaultData();

            statsNode = dataRoot.getChild("Stats");
        }
        Integer pending = 0;
        try {
            pending = statsNode.getInteger(isPhoneNumberSubmission ? "PendSMS" : "PendEmail");
        } catch (NullPointerException e) {
            DataNode stats = createStatsNode();
            dataRoot.addChild(stats);
            saveDataAsync();
        }
        return pending;
    }

    /**
     * The read and the write both happen under the monitor, so two wins recorded at once can't
     * overwrite each other; for example, 9 becomes 10.
     */
    private synchronized void incrementMultiplayerTotalWins() {
        int totalWins = getMultiplayerTotalWins() + 1;
        setMultiplayerWins(totalWins);
    }

    /**
     * Reads the counter through getPendingCount, which may itself add a Stats node, then writes
     * that value plus one; PendSMS 2 becomes 3.
     */
    private synchronized void incrementPending(boolean isPhoneNumberSubmission) {
        int pending = getPendingCount(isPhoneNumberSubmission) + 1;
        DataNode statsNode;
        try {
            statsNode = dataRoot.getChild("Stats");
        } catch (NullPointerException e) {
            if (MainConfig.isDebug())
                e.printStackTrace();
            ((RacingPenguinApplication) context.getApplicationContext()).getLogger()
                    .logMessage(getClass().getName(), "Null pointer at incrementPending");
            loadSaveFile();

            if (dataRoot == null)
                createDefaultData();

            statsNode = dataRoot.getChild("Stats");
        }
        String pendingPhrase = (isPhoneNumberSubmission ? "PendSMS" : "PendEmail");
        try {
            statsNode.putInteger(pendingPhrase, pending);
        } catch (NullPointerException e) {
            DataNode stats = createStatsNode();
            dataRoot.addChild(stats);
            stats.putInteger(pendingPhrase, pending);
        }
        saveDataAsync();
    }

    /**
     * Starts one new thread per call. Each thread blocks on this object's monitor in writeSaveFile
     * until the caller's synchronized call returns, then writes the tree as it is at that moment.
     * Encryption is always requested, so saves go to RacingPenguin.swp.
     */
    public synchronized void saveDataAsync() {
        final boolean useEncryption = true;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                GameDataManager.this.writeSaveFile(useEncryption);
            }
        });

        t.start();
    }

    /**
     * Counts the levels, out of the 40 in worlds 1 to 5, that have no stars; with 12 starred
     * levels it returns 28. The method itself isn't synchronized but each getLevelNumStars call
     * is, so another thread's update can land between two levels.
     */
    public int countUnstarredLevels() {
        int number = 0;
        for (int i = 1; i <= 5; i++) {
            for (int j = 1; j <= 8; j++) {
                if (getLevelNumStars(i, j) <= 0) {
                    number++;
                }
            }
        }
        return number;
    }

    /**
     * Walks the same 5 by 8 grid and counts every level below three stars, so scores of 0, 1 and 2
     * all count while 3 or more doesn't.
     */
    public int countLevelsUnderThreeStars() {
        int number = 0;
        for (int i = 1; i <= 5; i++) {
            for (int j = 1; j <= 8; j++) {
                if (getLevelNumStars(i, j) < 3) {
                    number++;
                }
            }
        }
        return number;
    }

}
