/*
 * Turns the networks registered through Builder into a default AdsConfig, reads back the AdsConfig
 * held by the RemoteConfigManager, and converts its ordered name lists into provider lists for
 * three managers to which the public methods delegate. A successful remote config update rebuilds
 * all three managers on the current activity's UI thread, tearing the old ones down first and
 * re-attaching the activity afterwards. The AdsConditions and AdsEventForwarder that Builder
 * creates once are shared by every generation of managers. Callers must forward the activity
 * lifecycle through setActivity, onResume, onPause and onActivityDestroy, because the interstitial
 * and video managers are attached to an activity.
 */
package com.eldatec.libs.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.eldatec.libs.analytics.AnalyticsManager;
import com.eldatec.libs.ads.banner.BannerContainerView;
import com.eldatec.libs.ads.banner.BannerFactory;
import com.eldatec.libs.ads.banner.BannerEventListener;
import com.eldatec.libs.ads.banner.BannerManager;
import com.eldatec.libs.ads.banner.ReadinessChecker;
import com.eldatec.libs.ads.interstitial.AdConditions;
import com.eldatec.libs.ads.interstitial.AdProvider;
import com.eldatec.libs.ads.interstitial.AdProviderListener;
import com.eldatec.libs.ads.interstitial.InterstitialManager;
import com.eldatec.libs.ads.mediation.AdCallback;
import com.eldatec.libs.ads.mediation.AdListener;
import com.eldatec.libs.ads.mediation.Conditions;
import com.eldatec.libs.ads.mediation.VideoAdManager;
import com.eldatec.libs.ads.mediation.VideoAdProvider;
import com.eldatec.libs.remoteconfig.RemoteConfigManager;
import com.eldatec.libs.remoteconfig.UpdateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Main class of the ads library.
 * It manages interstitials, banners and video ads using the configured ad networks.
 * <p>
 * Each kind of ad has its own manager: InterstitialManager, BannerManager and VideoAdManager.
 * Each of these managers receives the providers of the enabled networks, in the order given by the
 * remote configuration.
 * </p>
 */
public class AdsController {
    private RemoteConfigManager remoteConfig;
    private BannerManager bannerManager;
    private InterstitialManager interstitialManager;
    private VideoAdManager videoAdManager;
    /**
     * Config the current managers were built from; it is replaced on each successful remote update
     * that finds a current activity.
     */
    private AdsConfig config;
    private AdsEventForwarder eventForwarder;
    private AdsConditions adConditions;
    /**
     * Registered networks in ascending builder position; these are the only candidates that the
     * config name lists can select from.
     */
    private List<AdNetwork> bannerNetworks;
    private List<AdNetwork> interstitialNetworks;
    private List<AdNetwork> videoAdNetworks;
    /**
     * setActivity shifts the old current activity here; onActivityDestroy prefers this field and
     * then clears it.
     */
    private Activity previousActivity;
    private Activity currentActivity;
    /**
     * Only a successful update acts; the before-update and failure callbacks leave the managers
     * untouched.
     */
    private UpdateListener remoteConfigListener = new UpdateListener() {
        @Override
        public void onBeforeUpdate() {
        }

        @Override
        public void onUpdateSuccess() {
            onConfigUpdated();
        }

        @Override
        public void onUpdateFailure() {
        }
    };

    /**
     * Registers the config listener, publishes the default config, reads the effective config and
     * builds the first managers, in that order.
     */
    private AdsController(List<AdNetwork> bannerNetworks,
                          SwitchingPolicy bannerPS,
                          List<AdNetwork> interstitialNetworks,
                          SwitchingPolicy interPS,
                          List<AdNetwork> videoAdNetworks,
                          SwitchingPolicy videoAdPS,
                          RemoteConfigManager remoteConfig,
                          AdsAnalytics analytics,
                          AdsConditions adConditions,
                          AdsEventForwarder eventForwarder) {

        this.remoteConfig = remoteConfig;
        this.interstitialNetworks = interstitialNetworks;
        this.bannerNetworks = bannerNetworks;
        this.videoAdNetworks = videoAdNetworks;
        this.adConditions = adConditions;
        this.eventForwarder = eventForwarder;

        // The names keep the builder's position order, so with no remote override every registered
        // network is enabled in that order.
        List<String> bannerProviders = extractNetworkNames(bannerNetworks);
        List<String> interProviders = extractNetworkNames(interstitialNetworks);
        List<String> videoAdProviders = extractNetworkNames(videoAdNetworks);

        remoteConfig.addListener(remoteConfigListener);
        remoteConfig.setDefault("AdsConfig", new AdsConfig(interPS, bannerPS, videoAdPS,
                interProviders, bannerProviders, videoAdProviders));

        // The value stored under "AdsConfig" is expected to be an AdsConfig. setupManagers
        // dereferences it immediately.
        config = remoteConfig.get("AdsConfig");

        // setupManagers depends on config and on the network lists assigned above.
        setupManagers();
    }

    /**
     * Set what activity will be the interstitials active.
     *
     * @param activity the current activity
     */
    public void setActivity(Activity activity) {
        // The manager attach is posted to the UI thread and runs at once if already on it, while
        // the activity fields below change immediately, even for null. Example: setActivity(A)
        // then setActivity(B) leaves previousActivity A and currentActivity B.
        if (activity != null) {
            final Activity innerActivity = activity;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interstitialManager.attach(innerActivity);
                    videoAdManager.setActivity(innerActivity);
                }
            });
        }

        previousActivity = currentActivity;
        currentActivity = activity;
    }

    /**
     * Must be called from Activity.onResume(). Resumes displaying interstitial ads.
     */
    public void onResume() {
        interstitialManager.resume();
    }

    /**
     * Must be called from Activity.onPause(). Pauses displaying interstitial ads.
     */
    public void onPause() {
        interstitialManager.pause();
    }

    /**
     * @return true if every interstitial provider is enabled
     */
    public boolean isInterstitialEnabled() {
        return interstitialManager.isEnabled();
    }

    /**
     * Must be called from Activity.onDestroy(). Releases the interstitial and video ad providers.
     */
    public void onActivityDestroy() {
        try {
            // The previous activity is preferred. After switching from A to B, the first destroy
            // call proceeds through A and clears it, and the next call falls back to B. If no
            // activity was ever set, nothing is released. The managers are released as a whole,
            // not per activity.
            Activity activity = previousActivity == null ? currentActivity : previousActivity;

            if (activity != null) {
                interstitialManager.destroy();
                videoAdManager.releaseProviders();
                previousActivity = null;
            }
        } catch (Exception e) {
            Log.d("AdsConfig", "onActivityDestroy", e);
        }
    }

    /**
     * Shows a banner inside the given container.
     *
     * @param activity        the activity where the banner will be shown
     * @param bannerContainer the parent view where the banner will be placed
     */
    public void showBanner(Activity activity, BannerContainerView bannerContainer) {
        bannerManager.show(activity, bannerContainer);
    }

    /**
     * Hide the banner
     */
    public void hideBanners() {
        // Banners are hidden by restarting the banner manager.
        bannerManager.restart();
    }

    /**
     * Resumes the banners
     */
    public void resumeBanners() {
        bannerManager.resume();
    }

    /**
     * Pauses the banners
     */
    public void pauseBanners() {
        bannerManager.pause();
    }

    /**
     * Enables or disables the banners
     *
     * @param enable if the banner will be enabled. True will enable it, false disable it.
     */
    public void setBannersEnabled(boolean enable) {
        bannerManager.setEnabled(enable);
    }

    /**
     * Show an interstitial from one of the providers.
     */
    public void showInterstitial(String placement) {
        // Exceptions from the manager are logged and swallowed, so callers get no signal that
        // nothing was shown.
        try {
            interstitialManager.showWithStrategy(placement);
        } catch (Exception e) {
            Log.d("AdsConfig", e.getMessage());
        }
    }

    /**
     * Can show interstitial.
     */

    public boolean canShowInterstitial(String placement) {
        // Unlike showInterstitial, this call lets exceptions reach the caller.
        return interstitialManager.canShow(placement);
    }

    /**
     * Request a new interstitial from the ad providers.
     */
    public void requestInterstitial(String placement) {
        try {
            interstitialManager.loadAll(placement);
        } catch (Exception e) {
            Log.d("AdsConfig", e.getMessage());
        }
    }

    /**
     * Shows a videoAd from the providers
     *
     * @param callback the listener of the result
     */
    public void showVideoAd(String placement, boolean showOnReady, boolean preload, boolean notify, AdCallback callback) {
        try {
            // All flags and the callback go to the manager unchanged. A thrown exception is only
            // logged and is not reported through callback by this method.
            videoAdManager.prepare(placement, showOnReady, preload, notify, callback);
        } catch (Exception error) {
            Log.d("AdsConfig", error.getMessage());
        }
    }

    /**
     * Can show VideoAd
     */
    public boolean isVideoAdAllowed(String placement, boolean showOnReady) {
        return videoAdManager.isReady(placement, showOnReady);
    }

    // Rebuilds the managers with the updated remote config on the UI thread
    private void onConfigUpdated() {
        // Captured so that the posted task works on the activity that was current at update time,
        // even if setActivity changes the field before the task runs. With no current activity the
        // update is dropped: config and the managers keep their old values until a later
        // successful update.
        final Activity activity = currentActivity;

        if (currentActivity != null) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity != null) {
                        // The old managers are paused and released, and banners restarted, before
                        // setupManagers replaces the references, since the old instances are
                        // unreachable from here afterwards.
                        onPause();
                        onActivityDestroy();
                        hideBanners();
                    }

                    // Re-read so that the new managers use the updated config.
                    config = remoteConfig.get("AdsConfig");
                    adConditions.setConfig(config);
                    setupManagers();

                    if (activity != null) {
                        // Re-attaches the activity to the new managers. Because onActivityDestroy
                        // cleared previousActivity, this leaves both previousActivity and
                        // currentActivity pointing at it when the field still holds that activity.
                        setActivity(activity);
                    }
                }
            });
        }
    }

    /**
     * Keeps the list order; used only to seed the default config.
     */
    private List<String> extractNetworkNames(List<AdNetwork> networks) {
        List<String> result = new ArrayList<>();

        for (int i = 0; i < networks.size(); i++) {
            result.add(networks.get(i).getName());
        }

        return result;
    }

    /**
     * Output follows the order of enabledNetworks, not of totalNetworks, so the config decides
     * priority. Names match case-insensitively and the first registered match wins. Names with no
     * supported registered network are dropped, and a name listed twice yields its provider twice.
     * Example: names ["b", "A"] against networks named A and B give [B's provider, A's provider].
     */
    private List<AdProvider> filterInterstitialNetworks(List<AdNetwork> totalNetworks, List<String> enabledNetworks) {
        List<AdProvider> result = new ArrayList<>();
        for (int i = 0; i < enabledNetworks.size(); i++) {
            String networkName = enabledNetworks.get(i);
            for (int r = 0; r < totalNetworks.size(); r++) {
                AdNetwork network = totalNetworks.get(r);
                if (networkName.equalsIgnoreCase(network.getName()) && isNetworkSupported(network)) {
                    // Non-null for every network in this list, because addInterstitialNetwork
                    // rejects networks without interstitial support.
                    result.add(network.getNetworkInternal().getInterstitialNetwork());
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Same matching and ordering rules as filterInterstitialNetworks, applied to banner providers.
     */
    private List<BannerFactory> filterBannerNetworks(List<AdNetwork> totalNetworks, List<String> enabledNetworks) {
        List<BannerFactory> result = new ArrayList<>();
        for (int i = 0; i < enabledNetworks.size(); i++) {
            String networkName = enabledNetworks.get(i);
            for (int r = 0; r < totalNetworks.size(); r++) {
                AdNetwork network = totalNetworks.get(r);
                if (networkName.equalsIgnoreCase(network.getName()) && isNetworkSupported(network)) {
                    result.add(network.getNetworkInternal().getBannerNetwork());
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Same matching and ordering rules, applied to video providers.
     */
    private List<VideoAdProvider> filterVideoAdNetworks(List<AdNetwork> totalNetworks, List<String> enabledNetworks) {
        List<VideoAdProvider> result = new ArrayList<>();
        for (int i = 0; i < enabledNetworks.size(); i++) {
            String networkName = enabledNetworks.get(i);
            for (int r = 0; r < totalNetworks.size(); r++) {
                AdNetwork network = totalNetworks.get(r);
                if (networkName.equalsIgnoreCase(network.getName()) && isNetworkSupported(network)) {
                    result.add(network.getNetworkInternal().getVideoAdNetwork());
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Excludes the two named networks below API level 14 (ICE_CREAM_SANDWICH). Unlike the filters,
     * the name comparison here is case-sensitive. Every other network is supported on any version.
     */
    private boolean isNetworkSupported(AdNetwork network) {
        boolean result = true;

        if (network.getName().equals("HeyZap")
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            result = false;
        } else if (network.getName().equals("AppLovin")
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            result = false;
        }

        return result;
    }

    /**
     * Requires config to be non-null. Each call builds three new managers from the current config
     * and the registered networks. It does not release the previous managers; onConfigUpdated does
     * that beforehand.
     */
    private void setupManagers() {
        List<String> bannerConfig = config.getBannerNetworks();
        List<String> interConfig = config.getInterstitialNetworks();
        List<String> videoAdConfig = config.getVideoAdNetworks();
        List<BannerFactory> bannerProviders = filterBannerNetworks(bannerNetworks, bannerConfig);
        List<AdProvider> interstitialProviders =
                filterInterstitialNetworks(interstitialNetworks, interConfig);
        List<VideoAdProvider> videoAdProviders =
                filterVideoAdNetworks(videoAdNetworks, videoAdConfig);

        // The conditions receive the config before the managers that consult them are created.
        adConditions.setConfig(config);
        interstitialManager = new InterstitialManager(interstitialProviders,
                config.getInterstitialSwitchingPolicy(), 2, eventForwarder, adConditions);
        bannerManager = new BannerManager(bannerProviders, config.getBannerSwitchingPolicy(),
                eventForwarder, adConditions);
        videoAdManager = new VideoAdManager(videoAdProviders, config.getVideoAdSwitchingPolicy(),
                eventForwarder, adConditions);
        // The forwarder must point at the newest video manager, because its video callbacks call
        // clearCallback and completeAd on it.
        eventForwarder.setVideoAdManager(videoAdManager);
    }

    /**
     * Chosen per ad kind in Builder and stored in the default AdsConfig; the managers receive the
     * policy from the effective config.
     */
    public enum SwitchingPolicy {
        PRIORITY, ROUND_ROBIN
    }

    /**
     * Collects networks with their positions, along with policies, conditions and listeners. build
     * then sorts the networks and wires the shared conditions and event forwarder into a new
     * AdsController. Unset policies default to PRIORITY, unset conditions accept everything, and
     * unset listeners stay null.
     */
    public static class Builder {
        private RemoteConfigManager remoteConfig;
        private SwitchingPolicy bannerPolicy;
        private SwitchingPolicy interstitialPolicy;
        private SwitchingPolicy videoAdPolicy;
        private Map<AdNetwork, Integer> bannerNetworks;
        private Map<AdNetwork, Integer> interstitialNetworks;
        private Map<AdNetwork, Integer> videoAdNetworks;
        private AdsAnalytics analytics;
        private Context context;
        private ReadinessChecker bannerConditions;
        private AdConditions interstitialConditions;
        private Conditions videoAdConditions;
        private AdProviderListener interstitialListener;
        private BannerEventListener bannerListener;
        private AdListener videoAdListener;

        public Builder(Context context, AnalyticsManager analyticsManager, RemoteConfigManager configManager) {
            bannerPolicy = SwitchingPolicy.PRIORITY;
            interstitialPolicy = SwitchingPolicy.PRIORITY;
            videoAdPolicy = SwitchingPolicy.PRIORITY;
            bannerNetworks = new HashMap<>();
            interstitialNetworks = new HashMap<>();
            videoAdNetworks = new HashMap<>();
            // These defaults accept every placement and provider, so only connectivity and the
            // config flags in AdsConditions limit ads.
            interstitialConditions = new AdConditions() {
                @Override
                public boolean isActive() {
                    return true;
                }

                @Override
                public boolean acceptsPlacement(String placement) {
                    return true;
                }

                @Override
                public boolean acceptsProvider(AdProvider adProvider) {
                    return true;
                }
            };
            videoAdConditions = new Conditions() {
                @Override
                public boolean isEnabled() {
                    return true;
                }

                @Override
                public boolean shouldReport(String s) {
                    return true;
                }

                @Override
                public boolean acceptsProvider(VideoAdProvider adProvider) {
                    return true;
                }
            };
            bannerConditions = new ReadinessChecker() {
                @Override
                public boolean isReady() {
                    return true;
                }
            };

            // The null check runs after the defaults are set up. The stored context is the
            // application context, so the builder does not hold on to an activity.
            if (analyticsManager == null || configManager == null || context == null) {
                throw new IllegalStateException("The parameters of this constructor cannot be null");
            }

            this.remoteConfig = configManager;
            this.analytics = new AdsAnalytics(analyticsManager);
            this.context = context.getApplicationContext();
        }

        public Builder setBannerPolicy(SwitchingPolicy policy) {
            if (policy == null) {
                throw new IllegalStateException("Banner switching policy cannot be null");
            }

            this.bannerPolicy = policy;

            return this;
        }

        public Builder setVideoAdPolicy(SwitchingPolicy policy) {
            if (policy == null) {
                throw new IllegalStateException("VideoAd switching policy cannot be null");
            }

            this.videoAdPolicy = policy;

            return this;
        }

        /**
         * Calls getNetworkInternal, so the network's providers are created here. Positions start
         * at 1. Adding an equal network again replaces its position, because the map is keyed by
         * the network object.
         */
        public Builder addBannerNetwork(AdNetwork network, int position) {
            if (!network.hasBannerSupport()) {
                throw new IllegalStateException("Your network doesnt support banner");
            }

            if (position < 1) {
                throw new IllegalStateException("Order value cannot be smaller than one");
            }

            bannerNetworks.put(network, position);

            return this;
        }

        /**
         * Same rules as addBannerNetwork, checked against interstitial support.
         */
        public Builder addInterstitialNetwork(AdNetwork network, int position) {
            if (!network.hasInterstitialSupport()) {
                throw new IllegalStateException("Your network doesnt support interstitial");
            }

            if (position < 1) {
                throw new IllegalStateException("Order value cannot be smaller than one");
            }

            interstitialNetworks.put(network, position);

            return this;
        }

        /**
         * Same rules as addBannerNetwork, checked against video ad support.
         */
        public Builder addVideoAdNetwork(AdNetwork network, int position) {
            if (!network.hasVideoAdSupport()) {
                throw new IllegalStateException("Your network doesnt support video ad");
            }

            if (position < 1) {
                throw new IllegalStateException("Order value cannot be smaller than one");
            }

            videoAdNetworks.put(network, position);

            return this;
        }

        public Builder setBannerConditions(ReadinessChecker conditions) {
            if (conditions == null) {
                throw new IllegalStateException("Banner Conditions cannot be null");
            }

            this.bannerConditions = conditions;

            return this;
        }

        public Builder setInterstitialConditions(AdConditions conditions) {
            if (conditions == null) {
                throw new IllegalStateException("Interstitial Conditions cannot be null");
            }

            this.interstitialConditions = conditions;

            return this;
        }

        public Builder setVideoAdConditions(Conditions conditions) {
            if (conditions == null) {
                throw new IllegalStateException("VideoAd Conditions cannot be null");
            }

            this.videoAdConditions = conditions;

            return this;
        }

        /**
         * Listeners are optional; when none is set, the forwarder only logs analytics for that ad
         * kind.
         */
        public Builder setBannerListener(BannerEventListener listener) {
            if (listener == null) {
                throw new IllegalStateException("Banner listener cannot be null");
            }

            this.bannerListener = listener;

            return this;
        }

        public Builder setInterstitialListener(AdProviderListener listener) {
            if (listener == null) {
                throw new IllegalStateException("Interstitial listener cannot be null");
            }

            this.interstitialListener = listener;

            return this;
        }

        public Builder setVideoAdListener(AdListener listener) {
            if (listener == null) {
                throw new IllegalStateException("VideoAd listener cannot be null");
            }

            this.videoAdListener = listener;

            return this;
        }

        /**
         * Each call creates a new forwarder, a new conditions object and a new controller, and
         * that controller registers its own listener on the shared RemoteConfigManager.
         */
        public AdsController build() {
            List<AdNetwork> banners = sortByPriority(bannerNetworks);
            List<AdNetwork> interstitials = sortByPriority(interstitialNetworks);
            List<AdNetwork> videoAds = sortByPriority(videoAdNetworks);

            AdsEventForwarder eventForwarder = new AdsEventForwarder(analytics,
                                                                        interstitialListener,
                                                                        bannerListener,
                                                                        videoAdListener);
            AdsConditions adConditions = new AdsConditions(context, interstitialConditions,
                                                            bannerConditions, videoAdConditions);
            return new AdsController(banners,
                                    bannerPolicy,
                                    interstitials,
                                    interstitialPolicy,
                                    videoAds,
                                    videoAdPolicy,
                                    remoteConfig,
                                    analytics,
                                    adConditions,
                                    eventForwarder);
        }

        // Orders the networks by ascending position value
        private List<AdNetwork> sortByPriority(Map<AdNetwork, Integer> networks) {
            // Insertion sort into a linked list: each network goes before the first entry whose
            // position is equal or larger, otherwise at the end. Example: X at 2, Y at 1 and Z at
            // 3, visited in that order, give [X], then [Y, X], then [Y, X, Z]. Ties follow HashMap
            // iteration order, which is unspecified.
            List<AdNetwork> networkList = new LinkedList<>();

            for (AdNetwork network: networks.keySet()) {
                int priority = networks.get(network);
                boolean inserted = false;

                for (int i = 0; i < networkList.size(); i++) {
                    // A strictly greater position skips, so a network with an equal position is
                    // inserted ahead of the one visited earlier.
                    if (priority > networks.get(networkList.get(i))) {
                        continue;
                    }

                    networkList.add(i, network);
                    inserted = true;
                    break;
                }

                if (!inserted) {
                    networkList.add(network);
                }
            }

            return networkList;
        }
    }
}
