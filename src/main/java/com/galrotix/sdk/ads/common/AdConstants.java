package com.galrotix.sdk.ads.common;

public class AdConstants {
    // Unity Ads' two default placements.
    public static String unityVideoZoneId = "rewardedVideo";
    public static String unityInterstitialZoneId = "video";

    /**
     * Set by SDKAgent.onCreate from the config's Vungle ad ids.
     */
    public static String vungleAppId = "";
}
