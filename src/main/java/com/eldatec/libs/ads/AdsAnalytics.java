/*
 * Turns ad lifecycle actions into short analytics event ids of the form
 * "ad:<type>:<network>:<action>" and sends them through the AnalyticsManager passed to the
 * constructor. Each of the three log methods fixes the type code, looks up the network's code in a
 * static map, and sends nothing when the network name is not in that map.
 */
package com.eldatec.libs.ads;

import com.eldatec.libs.analytics.AnalyticsManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AdsAnalytics {

  private AnalyticsManager analytics;

  /**
   * The type code is the second segment of the event id, and each log method uses exactly one of
   * these constants.
   */
  private enum AdType {
    BANNER("b"),
    INTERSTITAL("i"),
    VIDEOAD("v");

    String cd;
    AdType(String c) { cd = c; }
    public String getCode() { return cd; }
  };

  /**
   * Lookups are exact and case-sensitive, so "admob" or a null name matches no key and the log
   * methods send nothing.
   */
  private static final Map<String, String> networkCodes;
  static {
    Map<String,String> aMap = new HashMap<String,String>();
    aMap.put("AdMob","am");
    aMap.put("Mopub","mp");
    aMap.put("MdotM","mm");
    aMap.put("Millenial","ml");
    aMap.put("HeyZap","hz");
    aMap.put("AppLovin","al");
    aMap.put("AdColony","ac");
    aMap.put("Vungle","vu");
    networkCodes = Collections.unmodifiableMap(aMap);
  }
  
  public AdsAnalytics(AnalyticsManager analytics) {
    this.analytics = analytics;
  }

  /**
   * All three action enums use the same letters, so only the type segment tells "ad:b:am:r" apart
   * from "ad:i:am:r".
   */
  public enum BannerAction {
    REQUEST("r"),
    IMPRESSION("i"),
    NOT_AVAILABLE("f"),
    CLICKED("c"),
    CLOSED("d");
    
    private String cd;
    BannerAction(String c) { cd = c; }
    public String getCode() { return cd; }
    
  }
  
  /**
   * For example, ("Mopub", IMPRESSION) sends "ad:b:mp:i"; the boolean from logEvent is ignored, so
   * an event refused outside a session is dropped.
   */
  public void logBannerAction(String networkName, BannerAction action) {
    AdType adType = AdType.BANNER;
    if(networkCodes.containsKey(networkName)) {
      String netCode = networkCodes.get(networkName);
      analytics.logEvent("ad:" + adType.getCode() +
          ":" + netCode +
          ":" + action.getCode());
    }
  }

  public enum InterstitialAction {
    REQUEST("r"),
    IMPRESSION("i"),
    NOT_AVAILABLE("f"),
    CLICKED("c"),
    CLOSED("d");

    private String cd;
    InterstitialAction(String c) { cd = c; }
    public String getCode() { return cd; }

  }

  /**
   * Same format with type code "i": ("Vungle", NOT_AVAILABLE) sends "ad:i:vu:f".
   */
  public void logInterstitialAction(String networkName, InterstitialAction action) {
    AdType adType = AdType.INTERSTITAL;
    if(networkCodes.containsKey(networkName)) {
      String netCode = networkCodes.get(networkName);
      analytics.logEvent("ad:" + adType.getCode() +
          ":" + netCode +
          ":" + action.getCode());
    }
  }

  public enum VideoAdAction {
    REQUEST("r"),
    IMPRESSION("i"),
    NOT_AVAILABLE("f"),
    CLICKED("c"),
    CLOSED("d");

    private String cd;
    VideoAdAction(String c) { cd = c; }
    public String getCode() { return cd; }

  }

  /**
   * Same format with type code "v": ("AdColony", CLOSED) sends "ad:v:ac:d".
   */
  public void logVideoAdAction(String networkName, VideoAdAction action) {
    AdType adType = AdType.VIDEOAD;
    if(networkCodes.containsKey(networkName)) {
      String netCode = networkCodes.get(networkName);
      analytics.logEvent("ad:" + adType.getCode() +
          ":" + netCode +
          ":" + action.getCode());
    }
  }
}
