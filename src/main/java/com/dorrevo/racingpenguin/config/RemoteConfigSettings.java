/*
 * Gives typed access to remote settings for the rate popup, the shop layout, interstitial and
 * video-ad pacing, and local notifications. The constructor keeps the manager, registers a default
 * for every key the getters read, and then attaches a listener. Each getter reads its key from the
 * manager on every call and casts the result to the type of that key's default. Two getters also
 * convert the value: one turns an hour count into milliseconds, and the other turns an empty
 * notification message into null.
 */
package com.dorrevo.racingpenguin.config;

import com.eldatec.libs.remoteconfig.RemoteConfigManager;
import com.eldatec.libs.remoteconfig.UpdateListener;

public class RemoteConfigSettings {
    /**
     * Eight ascending day counts, kept as an int[] because getLocalNotificationRetDays casts the
     * stored value back to int[].
     */
    private static final int[] DEFAULT_RETRY_DAYS = new int[]{2, 6, 14, 30, 45, 60, 75, 90};

    /**
     * Every getter reads through this field. Nothing is cached here, so each call returns whatever
     * the manager gives for that key at that moment.
     */
    RemoteConfigManager config;

    UpdateListener listener = new UpdateListener() {
        @Override
        public void onBeforeUpdate() {
        }

        @Override
        public void onUpdateSuccess() {
        }

        @Override
        public void onUpdateFailure() {
        }
    };

    /**
     * The manager must be non-null, because setDefaults calls it first. All defaults are
     * registered before the listener is attached.
     */
    public RemoteConfigSettings(RemoteConfigManager manager) {
        this.config = manager;
        this.setDefaults();
        this.config.addListener(listener);
    }

    /**
     * Keep each default's type equal to the cast its getter applies (String, Boolean, Integer,
     * Long or int[]). A mismatch, or any stored value of another type, makes that getter throw
     * ClassCastException.
     */
    private void setDefaults() {
        // Rate popup
        this.config.setDefault("RatePopupTestName", "no_test");
        this.config.setDefault("RateTwoStepEnable", true);
        this.config.setDefault("RatePopupMsg", "Give it 5 stars for FREE updates.");
        this.config.setDefault("RatePopupYes", "Yes");
        this.config.setDefault("RatePopupNo", "No");
        this.config.setDefault("RatePopupExtraMsg", "Love Racing Penguin?");
        this.config.setDefault("RatePopupExtraYes", "Yes");
        this.config.setDefault("RatePopupExtraNo", "No");
        this.config.setDefault("RatePopupMinRaces", 3);
        // Shop
        this.config.setDefault("InvertedShopEnable", false);
        // Interstitial
        this.config.setDefault("InterstitialMinSRaces", 2);
        this.config.setDefault("InterstitialMinMRaces", 1);
        // 2L * 60L * 1000L = 120000 milliseconds, or two minutes, used for both the S and the M
        // key.
        this.config.setDefault("InterstitialMinSTime", 2L * 60L * 1000L);
        this.config.setDefault("InterstitialMinMTime", 2L * 60L * 1000L);
        // Stored in hours; the getter multiplies by 3600000, so the default 1 becomes 3600000 ms.
        this.config.setDefault("InterstitialHoursAfterInstall", 1L);
        // Video ad
        this.config.setDefault("VideoAdMinSRaces", 4);
        this.config.setDefault("VideoAdMinMRaces", 2);
        // 6L * 60L * 1000L = 360000 ms, or six minutes.
        this.config.setDefault("VideoAdMinSTime", 6L * 60L * 1000L);
        this.config.setDefault("VideoAdMinMTime", 6L * 60L * 1000L);
        this.config.setDefault("VideoAdHoursAfterInstall", 2L);
        // Yes button position
        this.config.setDefault("RatePopupYesPos", true);
        this.config.setDefault("RatePopupExtraYesPos", true);
        // Rate popup stars
        this.config.setDefault("RatePopupOnlyThreeStars", true);
        // Local notifications
        this.config.setDefault("LocalNotificationEnable", false);
        this.config.setDefault("LocalNotificationRetMsg", "");
        this.config.setDefault("LocalNotificationRetDays", DEFAULT_RETRY_DAYS);
        // Ad unit id
        this.config.setDefault("Ads", "ca-app-pub-0000000000000000/0000000000");
    }

    /* Rate popup */

    public String getRatePopupMessage() {
        String text = (String) this.config.get("RatePopupMsg");
        // Turns each literal backslash-n pair in the stored text into a real line break, so a
        // value written on one line as Line one\nLine two shows as two lines.
        return text.replace("\\n", "\n");
    }

    public String getRatePopupNo() {
        return (String) this.config.get("RatePopupNo");
    }

    public String getRatePopupYes() {
        return (String) this.config.get("RatePopupYes");
    }

    public String getRatePopupExtraMessage() {
        return (String) this.config.get("RatePopupExtraMsg");
    }

    public String getRatePopupExtraNo() {
        return (String) this.config.get("RatePopupExtraNo");
    }

    public String getRatePopupExtraYes() {
        return (String) this.config.get("RatePopupExtraYes");
    }

    public boolean isRatePopupYesPos() {
        // Unboxing a null here, as in each Boolean, Integer and Long getter, throws
        // NullPointerException rather than yielding false or 0.
        return (Boolean) this.config.get("RatePopupYesPos");
    }

    public boolean isRatePopupExtraYesPos() {
        return (Boolean) this.config.get("RatePopupExtraYesPos");
    }

    public boolean isRateTwoStepEnabled() {
        return (Boolean) this.config.get("RateTwoStepEnable");
    }

    /* Shop */

    public boolean isInvertedShopEnabled() {
        return (Boolean) this.config.get("InvertedShopEnable");
    }

    /* Rate popup */

    public boolean isRatePopupOnlyThreeStars() {
        return (Boolean) this.config.get("RatePopupOnlyThreeStars");
    }

    public String getRatePopupTestName() {
        return (String) this.config.get("RatePopupTestName");
    }

    public int getRatePopupMinRaces() {
        return (Integer) this.config.get("RatePopupMinRaces");
    }

    /* Interstitial */

    public long getInterstitialHoursAfterInstallMillis() {
        // The multiplication runs in long: the default of 1 hour gives 1 * 60 * 60 * 1000 =
        // 3600000 ms.
        return ((Long) this.config.get("InterstitialHoursAfterInstall")) * 60L * 60L * 1000L;
    }

    public int getInterstitialMinMRaces() {
        return (Integer) this.config.get("InterstitialMinMRaces");
    }

    public long getInterstitialMinMTime() {
        return (Long) this.config.get("InterstitialMinMTime");
    }

    public int getInterstitialMinSRaces() {
        return (Integer) this.config.get("InterstitialMinSRaces");
    }

    public long getInterstitialMinSTime() {
        return (Long) this.config.get("InterstitialMinSTime");
    }

    /* Video ad */

    public long getVideoAdHoursAfterInstallMillis() {
        // Same conversion; the default of 2 hours gives 7200000 ms.
        return ((Long) this.config.get("VideoAdHoursAfterInstall")) * 60L * 60L * 1000L;
    }

    public int getVideoAdMinMRaces() {
        return (Integer) this.config.get("VideoAdMinMRaces");
    }

    public long getVideoAdMinMTime() {
        return (Long) this.config.get("VideoAdMinMTime");
    }

    public int getVideoAdMinSRaces() {
        return (Integer) this.config.get("VideoAdMinSRaces");
    }

    public long getVideoAdMinSTime() {
        return (Long) this.config.get("VideoAdMinSTime");
    }

    /* Local notifications */

    public boolean isLocalNotificationEnabled() {
        return (Boolean) this.config.get("LocalNotificationEnable");
    }

    public String getLocalNotificationRetMessage() {
        String msg = (String) this.config.get("LocalNotificationRetMsg");
        // The empty default is reported as null, so callers check for null to see whether a
        // message is set. Any other text is returned unchanged.
        return msg.equals("") ? null : msg;
    }

    public int[] getLocalNotificationRetDays() {
        return (int[]) this.config.get("LocalNotificationRetDays");
    }

}
