package com.dorrevo.racingpenguin.activities;

import android.app.Application;
import android.content.pm.PackageManager;

import com.dorrevo.game.audio.SoundManager;
import com.dorrevo.racingpenguin.AnalyticsTracker;
import com.dorrevo.racingpenguin.GameDataManager;
import com.dorrevo.racingpenguin.MainConfig;
import com.dorrevo.racingpenguin.OfferManager;
import com.dorrevo.racingpenguin.PenguinRecommender;
import com.dorrevo.racingpenguin.config.RemoteConfigSettings;
import com.dorrevo.racingpenguin.multiplayer.MultiplayerManager;
import com.dorrevo.racingpenguin.session.GameSession;
import com.eldatec.audiomanager.AudioConfig;
import com.eldatec.audiomanager.AudioDescriptor;
import com.eldatec.libs.ads.AdsController;
import com.eldatec.libs.ads.networks.NetworkRegistry;
import com.eldatec.libs.analytics.AnalyticsManager;
import com.eldatec.libs.remoteconfig.RemoteConfigManager;

/**
 * The game's application object: it owns the save data, the remote settings and the tracker the
 * screens reach through their context.
 */
public class RacingPenguinApplication extends Application {

	/** Where the remote config is fetched from: a setting, on this machine's loopback unless set otherwise. */
	static final String REMOTE_CONFIG_URL = System.getProperty("racingpenguin.remoteconfig.url",
			"http://127.0.0.1:8089/racingpenguin/config.json");
	static final long REMOTE_CONFIG_INTERVAL = 6L * 60L * 60L * 1000L;
	static final String ANALYTICS_KEY = "RacingPenguin";
	/** The video network's ids for this app (AdMob's ad unit comes from the remote settings). */
	static final String ADCOLONY_APP_ID = "RacingPenguin";
	static final String ADCOLONY_ZONE_ID = "ExtraOffer";

	private GameDataManager gameDataManager;
	private RemoteConfigSettings remoteSettings;
	private AnalyticsTracker tracker;
	private SoundManager soundManager;
	private MultiplayerManager multiplayerManager;
	private GameSession gameSession;

	@Override
	public void onCreate() {
		super.onCreate();
		AnalyticsManager.init(ANALYTICS_KEY, null, this, MainConfig.isDebug());
		tracker = new AnalyticsTracker(this);
		gameDataManager = new GameDataManager(this, false);
		PenguinRecommender.init(gameDataManager);
		OfferManager.init(this);
		// The music and effects settings (switched in Options) are asked at every play.
		soundManager = new SoundManager(this, new AudioConfig() {
			@Override
			public boolean isEnabled(AudioDescriptor.AudioType type) {
				return type == AudioDescriptor.AudioType.MUSIC ? gameDataManager.isMusicAllowed()
						: gameDataManager.isSoundEffectsAllowed();
			}
		});
		RemoteConfigManager.init(this, REMOTE_CONFIG_URL, REMOTE_CONFIG_INTERVAL);
		remoteSettings = new RemoteConfigSettings(RemoteConfigManager.getInstance());
		multiplayerManager = new MultiplayerManager(this);
		gameSession = new GameSession(this, gameDataManager, remoteSettings, buildAds());
		FeatureFlags.setSession(gameSession);
	}

	/** The ads of the game: banners from AdMob, interstitials from AppLovin, videos from AdColony. */
	private AdsController.Builder buildAds() {
		NetworkRegistry networks = new NetworkRegistry.Builder()
				.withAdMob((String) RemoteConfigManager.getInstance().get("Ads"))
				.withAppLovin()
				.withAdColony(ADCOLONY_APP_ID, ADCOLONY_ZONE_ID)
				.build();
		return new AdsController.Builder(this, AnalyticsManager.getInstance(), RemoteConfigManager.getInstance())
				.addBannerNetwork(networks.getAdMob(), 1)
				.addInterstitialNetwork(networks.getAppLovin(), 1)
				.addVideoAdNetwork(networks.getAdColony(), 1);
	}

	public GameSession getGameSession() {
		return gameSession;
	}

	/** The main menu is a menu of the session. */
	public void setInMainMenu(boolean inMainMenu) {
		gameSession.setInMenu(inMainMenu);
	}

	public GameDataManager getGameDataManager() {
		return gameDataManager;
	}

	public SoundManager getSoundManager() {
		return soundManager;
	}

	public GameDataManager getGameData() {
		return gameDataManager;
	}

	public GameDataManager getUserData() {
		return gameDataManager;
	}

	public GameDataManager getProfile() {
		return gameDataManager;
	}

	public GameDataManager getAppState() {
		return gameDataManager;
	}

	/** With refresh set, a fetch of the remote config is started first (when it is stale). */
	public RemoteConfigSettings getRemoteSettings(boolean refresh) {
		if (refresh) {
			RemoteConfigManager.getInstance().update();
		}
		return remoteSettings;
	}

	public RemoteConfigSettings getAppConfig(boolean refresh) {
		return getRemoteSettings(refresh);
	}

	public AnalyticsTracker getTracker() {
		return tracker;
	}

	public AnalyticsTracker getAnalytics() {
		return tracker;
	}

	public AnalyticsTracker getAnalyticsTracker() {
		return tracker;
	}

	public AnalyticsTracker getLogger() {
		return tracker;
	}

	public AnalyticsTracker getErrorReporter() {
		return tracker;
	}

	public AnalyticsTracker getErrorTracker() {
		return tracker;
	}

	public AnalyticsTracker getLevelTracker() {
		return tracker;
	}

	public MultiplayerManager getMultiplayerManager() {
		return multiplayerManager;
	}

	/** The game's online part: the multiplayer client. */
	public MultiplayerManager getOnlineManager() {
		return multiplayerManager;
	}

	/** The account the options screen shows: the multiplayer user. */
	public MultiplayerManager getAccountManager() {
		return multiplayerManager;
	}

	public boolean isServerAvailable() {
		return multiplayerManager.isServerAvailable();
	}

	/** Whether this device can send text messages. */
	public boolean canSendSms() {
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING);
	}
}
