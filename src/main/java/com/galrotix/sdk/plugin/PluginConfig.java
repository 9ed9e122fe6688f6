package com.galrotix.sdk.plugin;

public class PluginConfig {
    public static boolean consentGiven = false;
    public static int umengAnalyticsType = 0;
    public static boolean facebookAnalytics = false;
    /**
     * While false, interstitials for the "home" page are not shown.
     */
    public static boolean homeShowInterstitial = true;
}
