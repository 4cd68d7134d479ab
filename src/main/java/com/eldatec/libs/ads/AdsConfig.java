/*
 * Holds the settings for each ad format: an ordered list of network names, an enabled flag and
 * whether networks are picked by priority or round robin. The full constructor builds local
 * defaults with every format enabled. An instance whose fields are all null can be overlaid on
 * those defaults with mergeData, which replaces only non-null fields. The getters turn the stored
 * flags back into SwitchingPolicy values and expose the arrays as lists.
 */
package com.eldatec.libs.ads;

import com.eldatec.libs.remoteconfig.DataMerger;

import java.util.Arrays;
import java.util.List;

public class AdsConfig implements DataMerger<AdsConfig> {

  /**
   * Each array keeps the order it was given in; a merge replaces a whole array and never combines
   * entries.
   */
  private String[] bannerNetworks;
  private String[] interstitialNetworks;
  private String[] videoAdNetworks;

  /**
   * These are boxed so that null can mean "not provided" during a merge; the getters unbox them.
   */
  private Boolean isBannerEnabled;
  private Boolean isInterstitialEnabled;
  private Boolean isVideoAdEnabled;

  // use priority list to determine what network to use
  private Boolean useBannerPriorityList;
  private Boolean useInterstitialPriorityList;
  private Boolean useVideoAdPriorityList;

  /**
   * The lists must be non-null; toArray into a fresh, exactly sized array means later changes to
   * the caller's lists do not reach this config.
   */
  AdsConfig(AdsController.SwitchingPolicy interstitialPolicy,
            AdsController.SwitchingPolicy bannerPolicy,
            AdsController.SwitchingPolicy videoAdPolicy,
            List<String> interstitialNetworkNames,
            List<String> bannerNetworkNames,
            List<String> videoAdNetworkName) {
    bannerNetworks = bannerNetworkNames.toArray(new String[bannerNetworkNames.size()]);
    interstitialNetworks = interstitialNetworkNames.toArray(new String[interstitialNetworkNames.size()]);
    videoAdNetworks = videoAdNetworkName.toArray(new String[videoAdNetworkName.size()]);
    // Only PRIORITY gives true; ROUND_ROBIN or null is stored as false and reads back as
    // ROUND_ROBIN.
    useInterstitialPriorityList = interstitialPolicy == AdsController.SwitchingPolicy.PRIORITY;
    useBannerPriorityList = bannerPolicy  == AdsController.SwitchingPolicy.PRIORITY;
    useVideoAdPriorityList = videoAdPolicy  == AdsController.SwitchingPolicy.PRIORITY;
    // All formats start enabled, and only merged data can turn one off.
    isBannerEnabled = true;
    isInterstitialEnabled = true;
    isVideoAdEnabled = true;
  }

  /**
   * Used by Gson for remote data: every field stays null until the data provides it, so mergeData
   * only overlays what was sent.
   */
  AdsConfig() {
  }

  @Override
  public void mergeData(AdsConfig other) {
    // The null checks let a partial remote config leave local values in place; an empty array is
    // not null, so it does replace the list, and the other object's array is shared rather than
    // copied.
    if (other.bannerNetworks != null) {
      this.bannerNetworks = other.bannerNetworks;
    }
    if (other.interstitialNetworks != null) {
      this.interstitialNetworks = other.interstitialNetworks;
    }
    if (other.videoAdNetworks != null) {
      this.videoAdNetworks = other.videoAdNetworks;
    }
    if (other.isBannerEnabled != null) {
      this.isBannerEnabled = other.isBannerEnabled;
    }
    if (other.isInterstitialEnabled != null) {
      this.isInterstitialEnabled = other.isInterstitialEnabled;
    }
    if (other.isVideoAdEnabled != null) {
      this.isVideoAdEnabled = other.isVideoAdEnabled;
    }
    if (other.useBannerPriorityList != null) {
      this.useBannerPriorityList = other.useBannerPriorityList;
    }
    if (other.useInterstitialPriorityList != null) {
      this.useInterstitialPriorityList = other.useInterstitialPriorityList;
    }
    if (other.useVideoAdPriorityList != null) {
      this.useVideoAdPriorityList = other.useVideoAdPriorityList;
    }

  }

  /**
   * Unboxing would throw on null, but the config in use is built by the full constructor and
   * mergeData never assigns null.
   */
  public boolean isBannerEnabled() {
    return isBannerEnabled;
  }

  public boolean isInterstitialEnabled() {
    return isInterstitialEnabled;
  }

  public boolean isVideoAdEnabled() {
    return isVideoAdEnabled;
  }

  /**
   * For example, useInterstitialPriorityList true gives PRIORITY, and false gives ROUND_ROBIN.
   */
  public AdsController.SwitchingPolicy getInterstitialSwitchingPolicy() {
    return useInterstitialPriorityList ? AdsController.SwitchingPolicy.PRIORITY : AdsController.SwitchingPolicy.ROUND_ROBIN;
  }

  public AdsController.SwitchingPolicy getBannerSwitchingPolicy() {
    return useBannerPriorityList ? AdsController.SwitchingPolicy.PRIORITY : AdsController.SwitchingPolicy.ROUND_ROBIN;
  }

  public AdsController.SwitchingPolicy getVideoAdSwitchingPolicy() {
    return useVideoAdPriorityList ? AdsController.SwitchingPolicy.PRIORITY : AdsController.SwitchingPolicy.ROUND_ROBIN;
  }
  
  /**
   * Arrays.asList returns a fixed-size view backed by the array: set() writes through into this
   * config, and add or remove throws UnsupportedOperationException.
   */
  public List<String> getBannerNetworks() {
    return Arrays.asList(bannerNetworks);
  }

  public List<String> getInterstitialNetworks() {
    return Arrays.asList(interstitialNetworks);
  }

  public List<String> getVideoAdNetworks() {
    return Arrays.asList(videoAdNetworks);
  }
}
