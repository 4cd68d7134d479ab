/*
 * Acts as the single listener for interstitial, banner and video events. Each callback first logs
 * an AdsAnalytics action under the provider or banner name, then passes the event on to the app's
 * listener for that ad kind when one was set. Video availability and completion also call back
 * into the current VideoAdManager, so setVideoAdManager must have been called before any such
 * event arrives; AdsController does this after every manager rebuild.
 */
package com.eldatec.libs.ads;

import com.eldatec.libs.ads.banner.Banner;
import com.eldatec.libs.ads.banner.BannerEventListener;
import com.eldatec.libs.ads.interstitial.AdProvider;
import com.eldatec.libs.ads.interstitial.AdProviderListener;
import com.eldatec.libs.ads.mediation.AdListener;
import com.eldatec.libs.ads.mediation.VideoAdManager;
import com.eldatec.libs.ads.mediation.VideoAdProvider;

class AdsEventForwarder implements AdProviderListener, BannerEventListener, AdListener {
    private AdsAnalytics analytics;
    private AdProviderListener interstitialListener;
    private BannerEventListener bannerListener;
    private AdListener videoAdListener;
    /**
     * Null until the first setVideoAdManager, then replaced after each rebuild.
     */
    private VideoAdManager videoAdManager;

    /**
     * Any of the three listeners may be null; analytics is dereferenced on every event.
     */
    public AdsEventForwarder(AdsAnalytics analytics, AdProviderListener interstitialListener, BannerEventListener bannerListener,
                              AdListener videoAdListener) {
        this.analytics = analytics;
        this.interstitialListener = interstitialListener;
        this.bannerListener = bannerListener;
        this.videoAdListener = videoAdListener;
    }

    public void setVideoAdManager(VideoAdManager videoAdManager) {
        this.videoAdManager = videoAdManager;
    }

    /**
     * Analytics are logged before the app listener runs, and a null listener only skips
     * forwarding.
     */
    @Override
    public void onClicked(AdProvider network, String placement) {
        analytics.logInterstitialAction(network.getName(), AdsAnalytics.InterstitialAction.CLICKED);

        if (interstitialListener != null) {
            interstitialListener.onClicked(network, placement);
        }
    }

    @Override
    public void onLoadRequested(AdProvider network, String placement) {
        analytics.logInterstitialAction(network.getName(), AdsAnalytics.InterstitialAction.REQUEST);

        if (interstitialListener != null) {
            interstitialListener.onLoadRequested(network, placement);
        }
    }

    @Override
    public void onShown(AdProvider network, String placement) {
        analytics.logInterstitialAction(network.getName(), AdsAnalytics.InterstitialAction.IMPRESSION);

        if (interstitialListener != null) {
            interstitialListener.onShown(network, placement);
        }
    }

    @Override
    public void onHidden(AdProvider network, String placement) {
        analytics.logInterstitialAction(network.getName(), AdsAnalytics.InterstitialAction.CLOSED);

        if (interstitialListener != null) {
            interstitialListener.onHidden(network, placement);
        }
    }

    @Override
    public void onFailed(AdProvider network, String placement) {
        // Interstitial failures are logged as NOT_AVAILABLE.
        analytics.logInterstitialAction(network.getName(), AdsAnalytics.InterstitialAction.NOT_AVAILABLE);

        if (interstitialListener != null) {
            interstitialListener.onFailed(network, placement);
        }
    }

    @Override
    public void onBannerFailed(Banner banner) {
        analytics.logBannerAction(banner.getBannerName(), AdsAnalytics.BannerAction.NOT_AVAILABLE);

        if (bannerListener != null) {
            bannerListener.onBannerFailed(banner);
        }
    }

    @Override
    public void onBannerLoaded(Banner banner) {
        // A loaded banner is counted as an IMPRESSION.
        analytics.logBannerAction(banner.getBannerName(), AdsAnalytics.BannerAction.IMPRESSION);

        if (bannerListener != null) {
            bannerListener.onBannerLoaded(banner);
        }
    }

    @Override
    public void onBannerClicked(Banner banner) {
        analytics.logBannerAction(banner.getBannerName(), AdsAnalytics.BannerAction.CLICKED);

        if (bannerListener != null) {
            bannerListener.onBannerClicked(banner);
        }
    }

    @Override
    public void onBannerRequested(Banner banner) {
        analytics.logBannerAction(banner.getBannerName(), AdsAnalytics.BannerAction.REQUEST);

        if (bannerListener != null) {
            bannerListener.onBannerRequested(banner);
        }
    }

    @Override
    public void onStarted(VideoAdProvider provider, String placement) {
        // Starting a video is logged as a REQUEST.
        analytics.logVideoAdAction(provider.getName(), AdsAnalytics.VideoAdAction.REQUEST);

        if (videoAdListener != null) {
            videoAdListener.onStarted(provider, placement);
        }
    }

    @Override
    public void onAdAvailability(VideoAdProvider provider, String placement, boolean success) {
        // A successful result logs IMPRESSION then CLOSED; an unsuccessful one logs CLOSED alone.
        // Example: two successes and one failure give two impressions and three closes.
        if (success) {
            analytics.logVideoAdAction(provider.getName(), AdsAnalytics.VideoAdAction.IMPRESSION);
            analytics.logVideoAdAction(provider.getName(), AdsAnalytics.VideoAdAction.CLOSED);
        } else {
            analytics.logVideoAdAction(provider.getName(), AdsAnalytics.VideoAdAction.CLOSED);
        }

        // The manager's callback is cleared before the app listener hears the result. This line
        // dereferences videoAdManager, so an availability event that arrives before
        // setVideoAdManager throws.
        videoAdManager.clearCallback();

        if (videoAdListener != null) {
            videoAdListener.onAdAvailability(provider, placement, success);
        }
    }

    @Override
    public void onCompleted(VideoAdProvider provider, String placement) {
        // Logs the same IMPRESSION and CLOSED pair as a successful availability result.
        analytics.logVideoAdAction(provider.getName(), AdsAnalytics.VideoAdAction.IMPRESSION);
        analytics.logVideoAdAction(provider.getName(), AdsAnalytics.VideoAdAction.CLOSED);

        // The manager is told about the completion first, then the app listener.
        videoAdManager.completeAd(provider, placement);

        if (videoAdListener != null) {
            videoAdListener.onCompleted(provider, placement);
        }
    }

    @Override
    public void onUnavailable(VideoAdProvider provider, String placement) {
        // Unavailability is logged as NOT_AVAILABLE without touching the manager, unlike
        // availability and completion.
        analytics.logVideoAdAction(provider.getName(), AdsAnalytics.VideoAdAction.NOT_AVAILABLE);

        if (videoAdListener != null) {
            videoAdListener.onUnavailable(provider, placement);
        }
    }
}
