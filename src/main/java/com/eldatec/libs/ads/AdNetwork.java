/*
 * Represents one ad network as up to three providers (interstitial, banner and video) held in a
 * NetworkInternal that a subclass builds on demand; a null provider means that ad kind is
 * unsupported. The support checks and AdsController's provider filtering all go through
 * getNetworkInternal, so whichever of them runs first triggers createNetworkInternal and every
 * later call reuses the cached object.
 */
package com.eldatec.libs.ads;

import com.eldatec.libs.ads.banner.BannerFactory;
import com.eldatec.libs.ads.interstitial.AdProvider;
import com.eldatec.libs.ads.mediation.VideoAdProvider;

public abstract class AdNetwork {
    /**
     * Cached result of createNetworkInternal; it stays null until the first getNetworkInternal
     * call.
     */
    private NetworkInternal networkInternal;

    protected AdNetwork() {

    }

    public final boolean hasBannerSupport() {
        return getNetworkInternal().bannerNetwork != null;
    }

    public final boolean hasInterstitialSupport() {
        return getNetworkInternal().interstitialNetwork != null;
    }

    public final boolean hasVideoAdSupport() {
        return getNetworkInternal().videoAdNetwork != null;
    }

    public abstract String getName();

    protected abstract NetworkInternal createNetworkInternal();

    /**
     * A null from the subclass is thrown rather than cached, so a later call runs
     * createNetworkInternal again.
     */
    NetworkInternal getNetworkInternal() {
        if (networkInternal == null) {
            networkInternal = createNetworkInternal();

            if (networkInternal == null) {
                throw new IllegalStateException("The method getAdNetworkInternal cannot return null Internal object");
            }
        }

        return networkInternal;
    }

    /**
     * Non-static inner class, so an instance can only be created with an enclosing AdNetwork, for
     * example from inside createNetworkInternal.
     */
    public class NetworkInternal {
        private AdProvider interstitialNetwork;
        private BannerFactory bannerNetwork;
        private VideoAdProvider videoAdNetwork;

        public NetworkInternal(AdProvider interstitialNetwork, BannerFactory bannerNetwork, VideoAdProvider videoAdNetwork) {
            this.interstitialNetwork = interstitialNetwork;
            this.bannerNetwork = bannerNetwork;
            this.videoAdNetwork = videoAdNetwork;
        }

        public AdProvider getInterstitialNetwork() {
            return interstitialNetwork;
        }

        public BannerFactory getBannerNetwork() {
            return bannerNetwork;
        }

        public VideoAdProvider getVideoAdNetwork() {
            return videoAdNetwork;
        }
    }
}
