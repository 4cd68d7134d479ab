package com.dorrevo.racingpenguin.activities;

import android.app.Activity;

import com.dorrevo.racingpenguin.session.GameSession;
import com.eldatec.libs.ads.banner.BannerContainerView;

/**
 * What the screens switch, statically, for the ads of the game session: a screen's banner, whether
 * an interstitial comes before the next race, and the multiplayer screen's state. The application
 * gives it the session.
 */
public final class FeatureFlags {

	private static GameSession session;
	/** The multiplayer screen was opened back from a race or one of its own screens. */
	private static boolean returning;

	private FeatureFlags() {
	}

	static void setSession(GameSession gameSession) {
		session = gameSession;
	}

	/** Puts the banner in this screen's container, releasing the previous screen's one first. */
	public static void setupBanner(Activity activity, BannerContainerView container) {
		session.hideBanner();
		session.showBanner(activity, container);
	}

	public static void setBannerEnabled(boolean enabled) {
		session.setBannerEnabled(enabled);
	}

	public static void pauseBanner() {
		session.pauseBanner();
	}

	public static void resumeBanner() {
		session.refreshBanner();
	}

	public static boolean isInterstitialEnabled() {
		return session.shouldShowInterstitial();
	}

	/** A menu screen is showing. */
	public static void onScreenShown(String screen) {
		session.onMenuShown();
	}

	public static void attach(Activity activity) {
		session.setActivity(activity);
	}

	public static void setReturning(boolean fromGame) {
		returning = fromGame;
	}

	/** The multiplayer screen, active again back from a race, shows the interstitial then due. */
	public static void setMultiplayerActive(boolean active) {
		if (active && returning && session.shouldShowInterstitial()) {
			session.showInterstitial(GameSession.PLACEMENT_MULTIPLAYER, null);
		}
	}
}
