/*
 * Wraps the Unity video zone as a singleton BaseVideoAd. Loading goes through UnityAdManager,
 * while readiness and showing call UnityAds directly with AdConstants.unityVideoZoneId. The reward
 * for a completed video comes from the manager's finish callback, since this zone is not the
 * interstitial one.
 */
package com.galrotix.sdk.ads.ad.unity;

import android.app.Activity;
import android.text.TextUtils;

import com.galrotix.sdk.log.Logger;
import com.galrotix.sdk.ads.ad.BaseVideoAd;
import com.galrotix.sdk.ads.common.AdConstants;
import com.galrotix.sdk.ads.model.AdData;
import com.galrotix.sdk.plugin.PluginContext;
import com.unity3d.ads.UnityAds;

public final class UnityVideoAd extends BaseVideoAd {

    private static UnityVideoAd instance = new UnityVideoAd();

    private UnityVideoAd() {
    }

    public static UnityVideoAd getInstance() {
        return instance;
    }

    private final String adTag = "UnityAdVideo";

    @Override
    public void loadAd(AdData adData) {
        Logger.debug(adTag + "load loading:" + loading);
        // Skips a non-null adData while a load is pending. A null adData still reaches the base
        // loadAd and the manager even when loading.
        if (loading && adData != null) {
            return;
        }
        super.loadAd(adData);

        // Passes this.adData as left by the base loadAd, together with the inherited listener.
        UnityAdManager.getInstance().loadAd(this, this.adData,
                AdConstants.unityVideoZoneId, listener);
    }

    @Override
    public boolean isReady() {
        try {
            boolean ready;

            // With an empty zone id, asks the SDK whether its default placement is ready.
            if (!TextUtils.isEmpty(AdConstants.unityVideoZoneId)) {
                ready = UnityAds.isReady(AdConstants.unityVideoZoneId);
            } else {
                ready = UnityAds.isReady();
            }
            Logger.debug(adTag + " isReady:" + ready);
            return ready;
        } catch (Exception e) {
            // An exception is reported to the listener and read as not ready.
            listener.onAdError(adData, "Unity ready Exception!", e);
        }
        return false;
    }

    @Override
    public void showAd(String page) {
        try {
            Logger.debug(adTag + " showVideo");
            adData.page = page;
            Activity activity = PluginContext.activity;
            // Falls back to the SDK's default placement when the zone id is empty or its ad is not
            // ready.
            if (!TextUtils.isEmpty(AdConstants.unityVideoZoneId) &&
                    UnityAds.isReady(AdConstants.unityVideoZoneId)) {
                UnityAds.show(activity, AdConstants.unityVideoZoneId);
            } else {
                UnityAds.show(activity);
            }
        } catch (Exception e) {
            listener.onAdError(adData, "show Video error!", e);
        }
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
