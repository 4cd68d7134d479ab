/*
 * Tests AdsController as the game builds it: AdMob banners, AppLovin interstitials and AdColony
 * videos, with analytics and a remote config. Each test gets a fresh activity that holds a
 * BannerContainerView, plus its own loopback config server and RemoteConfigManager, which
 * tearDown() clears again. The helpers follow the game's own call order: build, then setActivity,
 * then show. They idle the main looper afterwards because the networks report back through posted
 * tasks. The listeners record interstitial events and finished videos into lists, and the tests
 * assert on those lists and on the banner in the container.
 */
package com.eldatec.libs.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.dorrevo.racingpenguin.play.LoopbackServer;
import com.eldatec.libs.ads.banner.Banner;
import com.eldatec.libs.ads.banner.BannerContainerView;
import com.eldatec.libs.ads.interstitial.AdConditions;
import com.eldatec.libs.ads.interstitial.AdProvider;
import com.eldatec.libs.ads.interstitial.AdProviderListener;
import com.eldatec.libs.ads.mediation.AdCallback;
import com.eldatec.libs.ads.mediation.Conditions;
import com.eldatec.libs.ads.mediation.VideoAdProvider;
import com.eldatec.libs.ads.networks.NetworkRegistry;
import com.eldatec.libs.analytics.AnalyticsManager;
import com.eldatec.libs.remoteconfig.RemoteConfigManager;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The ads as the game drives them: one AdsController over the networks, the remote config and analytics. */
@RunWith(RobolectricTestRunner.class)
public class AdsControllerTest {

    /**
     * Used for every interstitial and video call and for the expected event strings.
     */
    private static final String PLACEMENT = "next_level";

    /**
     * Entries are "shown X" and "closed X", in the order the listener received them.
     */
    private final List<String> interstitialEvents = new ArrayList<String>();
    private final List<String> completedVideos = new ArrayList<String>();
    private Application app;
    private Activity activity;
    private BannerContainerView container;
    private HttpServer server;
    /**
     * The test writes it and the server reads it when it answers; volatile makes the latest write
     * visible to that thread. "{}" serves an empty config until updateConfig() is called.
     */
    private volatile String served = "{}";

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so it can host the banner
        // container.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new BannerContainerView(activity, null);
        activity.setContentView(container, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        AnalyticsManager.getInstance().startSession(activity);

        // The remote config is one per process: each test gets its own, fetching from this server.
        server = LoopbackServer.serve(0, new Callable<byte[]>() {
            public byte[] call() throws Exception {
                return served.getBytes("UTF-8");
            }
        });
        // The static instance is cleared before init() so that init() builds a new instance
        // pointing at this test's port, not one left over from an earlier test.
        forgetRemoteConfig();
        RemoteConfigManager.init(app, "http://127.0.0.1:" + server.getAddress().getPort() + "/config.json", 1);
    }

    @After
    public void tearDown() throws Exception {
        // Stops the server at once (no delay), before the instance is cleared.
        server.stop(0);
        forgetRemoteConfig();
    }

    private static void forgetRemoteConfig() {
        // Nulls the private static field "instance" by reflection; getInstance() cannot be used
        // again until the next init().
        ReflectionHelpers.setStaticField(RemoteConfigManager.class, "instance", null);
    }

    /**
     * Returns a new builder on each call, so a test can add HeyZap before build().
     */
    private static NetworkRegistry.Builder networks() {
        return new NetworkRegistry.Builder()
                .withAdMob("banner-unit")
                .withAppLovin()
                .withAdColony("app-id", "zone-id");
    }

    /** Built as the application builds it, with the networks from the registry. */
    private AdsController buildAds() {
        // Every network is at position 1, which is the order the application uses.
        return start(adsBuilder(networks().build(), 1));
    }

    /** AdMob for banners, AppLovin for interstitials and AdColony for videos, all at the given position. */
    private AdsController.Builder adsBuilder(NetworkRegistry networks, int position) {
        // The same position is used for all three ad types; callers that add more networks pick
        // the positions that come before.
        return new AdsController.Builder(app, AnalyticsManager.getInstance(),
                RemoteConfigManager.getInstance())
                .addBannerNetwork(networks.getAdMob(), position)
                .addInterstitialNetwork(networks.getAppLovin(), position)
                .addVideoAdNetwork(networks.getAdColony(), position)
                .setInterstitialListener(new AdProviderListener() {
                    public void onLoadRequested(AdProvider provider, String placement) {
                    }

                    // Only shown and hidden are recorded, which is the sequence the AppLovin
                    // interstitial posts when show() is called.
                    public void onShown(AdProvider provider, String placement) {
                        interstitialEvents.add("shown " + placement);
                    }

                    public void onHidden(AdProvider provider, String placement) {
                        interstitialEvents.add("closed " + placement);
                    }

                    public void onClicked(AdProvider provider, String placement) {
                    }

                    public void onFailed(AdProvider provider, String placement) {
                    }
                });
    }

    private AdsController start(AdsController.Builder builder) {
        AdsController ads = builder.build();
        // The activity is set after build(), as the game does, and before any ad is shown.
        ads.setActivity(activity);
        return ads;
    }

    /** Serves that remote config and waits until the controller has rebuilt its managers from it. */
    private void updateConfig(String json) throws Exception {
        // Set before update(), so the fetch receives this JSON.
        served = json;
        // The latch is taken before update(), so it covers this fetch.
        CountDownLatch fetched = LoopbackServer.fetched();
        RemoteConfigManager.getInstance().update();
        assertTrue(fetched.await(20, TimeUnit.SECONDS));
        // Runs the tasks that the config update posted, after which the controller has rebuilt its
        // managers.
        idle();
    }

    /** As the race screen refreshes its banner: hide the old one, show, resume. */
    private void showBanner(AdsController ads) {
        ads.hideBanners();
        ads.showBanner(activity, container);
        ads.resumeBanners();
        idle();
    }

    private void showInterstitialAndVideo(AdsController ads) {
        ads.requestInterstitial(PLACEMENT);
        ads.showInterstitial(PLACEMENT);
        // After AdColony finishes, onAdCompleted records the placement; onAdCompletedThen runs the
        // follow-up at once.
        ads.showVideoAd(PLACEMENT, true, false, true, new AdCallback() {
            public void onAdCompleted(VideoAdProvider provider, String placement) {
                completedVideos.add(placement);
            }

            public void onAdCompletedThen(VideoAdProvider provider, String placement,
                                          Runnable then) {
                then.run();
            }
        });
        idle();
    }

    private static void idle() {
        // Runs the main-looper tasks due within the next 100 ms of Robolectric's paused clock,
        // including the AppLovin displayed and hidden callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void bannerHoldsTheNetworkViewUntilHidden() {
        AdsController ads = buildAds();
        showBanner(ads);
        Banner banner = container.getBannerView();
        // The banner wraps exactly one child, and that child is AdMob's AdView.
        assertTrue(banner.getChildCount() == 1 && banner.getChildAt(0) instanceof AdView);

        ads.hideBanners();
        idle();
        assertNull(container.getBannerView());
    }

    @Test
    public void interstitialIsShownForThePlacementAndClosed() {
        AdsController ads = buildAds();
        ads.requestInterstitial(PLACEMENT);
        // True right after the request, because the AppLovin interstitial always reports that it
        // is ready to display.
        assertTrue(ads.canShowInterstitial(PLACEMENT));
        ads.showInterstitial(PLACEMENT);
        idle();
        // Both events arrive only after idle(), because show() posts them to the main looper.
        assertEquals(Arrays.asList("shown " + PLACEMENT, "closed " + PLACEMENT), interstitialEvents);
    }

    /** A remote AdsConfig that only turns banners off removes the banner and keeps every network list. */
    @Test
    public void remoteConfigTurnsBannersOffAndKeepsTheOtherAds() throws Exception {
        AdsController ads = buildAds();
        showBanner(ads);
        // Only isBannerEnabled changes; after the rebuild the banner already on screen is gone.
        updateConfig("{\"defaults\":{\"AdsConfig\":{\"isBannerEnabled\":false}}}");
        assertNull(container.getBannerView());

        // Asking for a banner again still shows none, while the interstitial and video still show
        // below.
        showBanner(ads);
        assertTrue(ads.isVideoAdAllowed(PLACEMENT, true));
        showInterstitialAndVideo(ads);
        assertNull(container.getBannerView());
        assertEquals(Arrays.asList("shown " + PLACEMENT, "closed " + PLACEMENT), interstitialEvents);
        assertEquals(Arrays.asList(PLACEMENT), completedVideos);
    }

    /**
     * HeyZap comes first for interstitials and videos but the app's conditions turn it down: taking turns,
     * the first request shows the ad of the next network.
     */
    @Test
    public void takingTurnsStartsFromANetworkTheConditionsAccept() throws Exception {
        // HeyZap is registered for interstitials and videos and placed at position 1, ahead of the
        // others at position 2.
        NetworkRegistry networks = networks().withHeyZap("heyzap", true, true).build();
        AdsController ads = start(adsBuilder(networks, 2)
                .addInterstitialNetwork(networks.getHeyZap(), 1)
                .addVideoAdNetwork(networks.getHeyZap(), 1)
                .setInterstitialConditions(new AdConditions() {
                    public boolean isActive() {
                        return true;
                    }

                    public boolean acceptsPlacement(String placement) {
                        return true;
                    }

                    public boolean acceptsProvider(AdProvider provider) {
                        // Rejects by provider name, so HeyZap is registered but never chosen.
                        return !"HeyZap".equals(provider.getName());
                    }
                })
                .setVideoAdConditions(new Conditions() {
                    public boolean isEnabled() {
                        return true;
                    }

                    public boolean shouldReport(String placement) {
                        return true;
                    }

                    public boolean acceptsProvider(VideoAdProvider provider) {
                        return !"HeyZap".equals(provider.getName());
                    }
                }));
        // Both priority lists are turned off, so the networks take turns; the first turn has to
        // skip the rejected HeyZap.
        updateConfig("{\"defaults\":{\"AdsConfig\":{\"useInterstitialPriorityList\":false,"
                + "\"useVideoAdPriorityList\":false}}}");

        showInterstitialAndVideo(ads);
        assertEquals(Arrays.asList("shown " + PLACEMENT, "closed " + PLACEMENT), interstitialEvents);
        assertEquals(Arrays.asList(PLACEMENT), completedVideos);
    }

    @Test
    public void noAdShowsWithoutANetworkConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network is made the active network before the controller is built.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        AdsController ads = buildAds();
        showBanner(ads);
        // Even an AppLovin interstitial that reports itself ready cannot be shown while offline.
        assertFalse(ads.canShowInterstitial(PLACEMENT));
        showInterstitialAndVideo(ads);
        assertNull(container.getBannerView());
        assertTrue(interstitialEvents.isEmpty());
        // The video callback never ran, so no placement was recorded.
        assertTrue(completedVideos.isEmpty());
    }
}
