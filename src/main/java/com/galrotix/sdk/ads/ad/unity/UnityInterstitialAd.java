/*
 * Wraps the Unity interstitial zone as a singleton BaseAd. Loading goes through UnityAdManager,
 * while readiness and showing call UnityAds directly with AdConstants.unityInterstitialZoneId. The
 * loading flag is set and cleared by UnityAdManager through setLoading.
 */
package com.galrotix.sdk.ads.ad.unity;

import android.app.Activity;
import android.text.TextUtils;

import com.galrotix.sdk.log.Logger;
import com.galrotix.sdk.ads.ad.BaseAd;
import com.galrotix.sdk.ads.common.AdConstants;
import com.galrotix.sdk.ads.model.AdData;
import com.galrotix.sdk.plugin.PluginContext;
import com.unity3d.ads.UnityAds;

public class UnityInterstitialAd extends BaseAd {

    private static final UnityInterstitialAd instance = new UnityInterstitialAd();

    public static UnityInterstitialAd getInstance() {
        return instance;
    }

    private UnityInterstitialAd() {

    }

    private String logTag = "UnityAdInterstitial ";

    @Override
    public void loadAd(AdData adData) {
        Logger.debug(logTag + "loadAd,loading:" + loading);
        // A non-null adData is ignored while a load is pending. A null adData passes the guard
        // even while loading, so the base loadAd and the manager run again.
        if (loading && adData != null) {
            return;
        }
        super.loadAd(adData);

        // Passes this.adData as left by the base loadAd, not the argument, together with the
        // inherited listener.
        UnityAdManager.getInstance().loadAd(this, this.adData,
                AdConstants.unityInterstitialZoneId, listener);
    }

    @Override
    public void showAd(String page) {
        try {
            Logger.debug(logTag + "show interstitial");
            adData.page = page;
            Activity activity = PluginContext.activity;

            // If the zone id is empty or its ad is not ready, the SDK's default placement is shown
            // instead.
            if (!TextUtils.isEmpty(AdConstants.unityInterstitialZoneId)
                    && UnityAds.isReady(AdConstants.unityInterstitialZoneId)) {
                UnityAds.show(activity, AdConstants.unityInterstitialZoneId);
            } else {
                UnityAds.show(activity);
            }
        } catch (Exception e) {
            listener.onAdError(adData, logTag + "show error!", e);
        }
    }

    @Override
    public boolean isReady() {
        try {
            boolean ready;
            // With an empty zone id, asks the SDK whether its default placement is ready.
            if (!TextUtils.isEmpty(AdConstants.unityInterstitialZoneId)) {
                ready = UnityAds.isReady(AdConstants.unityInterstitialZoneId);
            } else {
                ready = UnityAds.isReady();
            }
            Logger.debug(logTag + "isReady:" + ready);
            return ready;
        } catch (Exception e) {
            // Exceptions are reported to the listener and the ad is treated as not ready.
            listener.onAdError(adData, logTag + "Unity ready Exception!", e);
        }
        return false;
    }

    @Override
    public String getNetworkName() {
        return "unity";
    }

    public AdData getAdData() {
        return adData;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
