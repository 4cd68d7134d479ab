package com.dorrevo.racingpenguin.session;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.dorrevo.racingpenguin.GameDataManager;
import com.dorrevo.racingpenguin.activities.BaseActivity;
import com.dorrevo.racingpenguin.config.RemoteConfigSettings;
import com.eldatec.libs.ads.AdsController;
import com.eldatec.libs.ads.banner.BannerContainerView;
import com.eldatec.libs.ads.banner.ReadinessChecker;
import com.eldatec.libs.ads.interstitial.AdConditions;
import com.eldatec.libs.ads.interstitial.AdProvider;
import com.eldatec.libs.ads.interstitial.AdProviderListener;
import com.eldatec.libs.ads.mediation.AdCallback;
import com.eldatec.libs.ads.mediation.Conditions;
import com.eldatec.libs.ads.mediation.VideoAdProvider;

/**
 * The player's session across the screens: the hooks every screen calls, whether back may act, the
 * races played, and the ads they drive. An interstitial is due after enough races and time since the
 * last one (and long enough after install), by the remote settings; the extra offer is a rewarded
 * video due the same way. No ad at all once the no-ads purchase is made.
 */
public class GameSession {
	/** Interstitial between two races; on the multiplayer screen back from a race. */
	public static final String PLACEMENT_LEVEL = "level";
	public static final String PLACEMENT_MULTIPLAYER = "multiplayer";
	static final String PLACEMENT_EXTRA_OFFER = "extra_offer";
	/** Super fishes a watched extra-offer video gives. */
	static final int EXTRA_OFFER_FISHES = 1;

	private final GameDataManager gameData;
	private final RemoteConfigSettings settings;
	private final SharedPreferences prefs;
	private final AdsController ads;
	private final long installTime;

	/** Races since the last interstitial and since the last video, single and multiplayer. */
	private int singleRaces;
	private int multiRaces;
	private int videoSingleRaces;
	private int videoMultiRaces;
	private long lastInterstitialTime;
	private long lastVideoTime;

	/** A menu (main menu, worlds) shows no banner; a race is no menu. Each screen starts as none. */
	private boolean inMenu;
	/** Back does nothing while an interstitial covers the screen. */
	private boolean adShowing;
	private Runnable afterInterstitial;

	/** The builder carries the networks; the session adds its gates and listener and builds it. */
	public GameSession(Context context, GameDataManager gameData, RemoteConfigSettings settings, AdsController.Builder adsBuilder) {
		this.gameData = gameData;
		this.settings = settings;
		this.prefs = context.getSharedPreferences("GameSession", Context.MODE_PRIVATE);
		if (!prefs.contains("installTime")) {
			prefs.edit().putLong("installTime", System.currentTimeMillis()).apply();
		}
		installTime = prefs.getLong("installTime", 0);
		singleRaces = prefs.getInt("singleRaces", 0);
		multiRaces = prefs.getInt("multiRaces", 0);
		videoSingleRaces = prefs.getInt("videoSingleRaces", 0);
		videoMultiRaces = prefs.getInt("videoMultiRaces", 0);
		lastInterstitialTime = prefs.getLong("lastInterstitialTime", 0);
		lastVideoTime = prefs.getLong("lastVideoTime", 0);

		ads = adsBuilder.setBannerConditions(new ReadinessChecker() {
			@Override
			public boolean isReady() {
				return adsAllowed() && !inMenu;
			}
		}).setInterstitialConditions(new AdConditions() {
			@Override
			public boolean isActive() {
				return adsAllowed();
			}

			@Override
			public boolean acceptsProvider(AdProvider provider) {
				return true;
			}

			@Override
			public boolean acceptsPlacement(String placement) {
				return true;
			}
		}).setVideoAdConditions(new Conditions() {
			@Override
			public boolean acceptsProvider(VideoAdProvider provider) {
				return true;
			}

			@Override
			public boolean shouldReport(String zoneId) {
				return true;
			}

			@Override
			public boolean isEnabled() {
				return adsAllowed();
			}
		}).setInterstitialListener(new AdProviderListener() {
			@Override
			public void onLoadRequested(AdProvider provider, String placement) {
			}

			@Override
			public void onShown(AdProvider provider, String placement) {
				adShowing = true;
				singleRaces = 0;
				multiRaces = 0;
				lastInterstitialTime = System.currentTimeMillis();
				flushStats();
			}

			@Override
			public void onHidden(AdProvider provider, String placement) {
				adShowing = false;
				Runnable then = afterInterstitial;
				afterInterstitial = null;
				if (then != null) {
					then.run();
				}
			}

			@Override
			public void onClicked(AdProvider provider, String placement) {
			}

			@Override
			public void onFailed(AdProvider provider, String placement) {
			}
		}).build();
	}

	/** The no-ads purchase not made yet (the save keeps it as "no-ads locked"). */
	private boolean adsAllowed() {
		return gameData.isNoAdsLocked();
	}

	// Screens' lifecycle

	public void setActivity(Activity activity) {
		inMenu = false;
		ads.setActivity(activity);
	}

	public void onActivityStarted() {
		ads.onResume();
	}

	public void onActivityStopped() {
		ads.onPause();
	}

	public void onActivityDestroyed() {
		ads.onActivityDestroy();
	}

	public void onLeavingApp() {
		ads.pauseBanners();
		flushStats();
	}

	public boolean canGoBack() {
		return !adShowing;
	}

	/** Keeps the race counts and ad times for the next run of the app. */
	public void flushStats() {
		prefs.edit().putInt("singleRaces", singleRaces).putInt("multiRaces", multiRaces)
				.putInt("videoSingleRaces", videoSingleRaces).putInt("videoMultiRaces", videoMultiRaces)
				.putLong("lastInterstitialTime", lastInterstitialTime).putLong("lastVideoTime", lastVideoTime).apply();
	}

	// Menus and races

	public void setInMenu(boolean inMenu) {
		this.inMenu = inMenu;
		if (inMenu) {
			ads.hideBanners();
		}
	}

	public void setGameActive(boolean active) {
		inMenu = !active;
	}

	/** A menu is a pause between races: an interstitial due by then starts loading. */
	public void onMenuShown() {
		if (shouldShowInterstitial()) {
			ads.requestInterstitial(PLACEMENT_LEVEL);
		}
	}

	public void onLevelCleared() {
		singleRaces++;
		videoSingleRaces++;
	}

	public void onMultiplayerTurnSent() {
		multiRaces++;
		videoMultiRaces++;
	}

	// Banners

	public void showBanner(Activity activity, BannerContainerView container) {
		ads.showBanner(activity, container);
	}

	/** Releases the banner, so the next showBanner can put one in another container. */
	public void hideBanner() {
		ads.hideBanners();
	}

	public void refreshBanner() {
		ads.resumeBanners();
	}

	public void pauseBanner() {
		ads.pauseBanners();
	}

	public void setBannerEnabled(boolean enabled) {
		ads.setBannersEnabled(enabled);
	}

	// Interstitials

	public boolean shouldShowInterstitial() {
		return adsAllowed() && isDue(singleRaces, multiRaces, lastInterstitialTime, settings.getInterstitialMinSRaces(),
				settings.getInterstitialMinMRaces(), settings.getInterstitialMinSTime(), settings.getInterstitialMinMTime(),
				settings.getInterstitialHoursAfterInstallMillis());
	}

	/** Shows an interstitial when one is ready and runs then once it closes; else runs then at once. */
	public void showInterstitial(String placement, Runnable then) {
		if (ads.canShowInterstitial(placement)) {
			afterInterstitial = then;
			ads.showInterstitial(placement);
		} else if (then != null) {
			then.run();
		}
	}

	private boolean isDue(int races, int multiplayerRaces, long last, int minRaces, int minMultiplayerRaces,
			long minTime, long minMultiplayerTime, long afterInstall) {
		long now = System.currentTimeMillis();
		if (now - installTime < afterInstall) {
			return false;
		}
		return (races >= minRaces && now - last >= minTime)
				|| (multiplayerRaces >= minMultiplayerRaces && now - last >= minMultiplayerTime);
	}

	// The extra offer: a rewarded video on the shop's fish row

	public boolean isExtraOfferAvailable() {
		return isDue(videoSingleRaces, videoMultiRaces, lastVideoTime, settings.getVideoAdMinSRaces(),
				settings.getVideoAdMinMRaces(), settings.getVideoAdMinSTime(), settings.getVideoAdMinMTime(),
				settings.getVideoAdHoursAfterInstallMillis())
				&& ads.isVideoAdAllowed(PLACEMENT_EXTRA_OFFER, true);
	}

	/** Plays the video in the given screen; a video watched to the end gives the super fishes. */
	public void openExtraOffer(BaseActivity activity) {
		ads.setActivity(activity);
		ads.showVideoAd(PLACEMENT_EXTRA_OFFER, true, false, true, new AdCallback() {
			@Override
			public void onAdCompleted(VideoAdProvider provider, String placement) {
				gameData.setSuperFishes(gameData.getSuperFishes() + EXTRA_OFFER_FISHES);
				videoSingleRaces = 0;
				videoMultiRaces = 0;
				lastVideoTime = System.currentTimeMillis();
				flushStats();
			}

			@Override
			public void onAdCompletedThen(VideoAdProvider provider, String placement, Runnable then) {
				then.run();
			}
		});
	}
}
