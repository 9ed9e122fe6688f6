/*
 * Drives the Unity Ads SDK for the two Unity zones, video and interstitial, through one eagerly
 * built singleton. Each zone's loadAd hands its data to loadAd here. That call records the zone,
 * marks the zone as loading, fires the init callbacks and starts the SDK. The single
 * UnityAdsListener then maps each SDK event's placement id back to the matching zone singleton's
 * AdData and to AdRegistry.adListener. Both zones share two pieces of state: the last requested
 * zone id, and a flag that stops initialize from being called again while a start is pending.
 */
package com.galrotix.sdk.ads.ad.unity;

import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.galrotix.sdk.log.Logger;
import com.galrotix.sdk.ads.AdListener2;
import com.galrotix.sdk.ads.AdRegistry;
import com.galrotix.sdk.ads.ad.AdSource;
import com.galrotix.sdk.ads.common.AdConstants;
import com.galrotix.sdk.ads.model.AdData;
import com.galrotix.sdk.plugin.PluginContext;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.ads.webview.WebView;

public class UnityAdManager {

    private static final UnityAdManager instance = new UnityAdManager();

    public static UnityAdManager getInstance() {
        return instance;
    }

    private final String logPrefix = "UnityAdSdk ";

    /**
     * Holds the zone of the most recent accepted loadAd. onUnityAdsError gets no placement id, so
     * errors are charged to this zone. For example, if video and then interstitial are loaded and
     * the SDK reports an error, the error goes to the interstitial.
     */
    private String currentZoneId = null;
    /**
     * Set just before UnityAds.initialize and cleared by the ready or error callback, so a second
     * loadAd while the SDK is starting does not call initialize again.
     */
    private boolean initInProgress = false;

    private final UnityAdsListener listener = new UnityAdsListener();

    private UnityAdManager() {
    }

    private class UnityAdsListener implements IUnityAdsExtendedListener {

        @Override
        public void onUnityAdsReady(String placementId) {
            // initInProgress is cleared for any placement. Success is reported and the zone's
            // loading flag cleared only when the placement is one of the two known zones and its
            // AdData is non-null.
            AdData adData = getAdData(placementId);
            initInProgress = false;
            AdListener2 adListener = getListener(placementId);
            if (adListener != null && adData != null) {
                adListener.onAdLoadSucceeded(adData);
                setZoneLoading(placementId, false);
                Logger.event(logPrefix + "UnityAdsListener", "onUnityAdsReady", adData.name,
                        adData.type, adData.page, "zoneId=" + placementId);
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            Logger.debug(logPrefix + " onUnityAdsStart:" + placementId);
            AdListener2 adListener = getListener(placementId);
            if (adListener != null) {
                adListener.onAdShow(getAdData(placementId));
            }
        }

        /**
         * Every zone except the interstitial one gets onRewarded before onAdClosed when the ad
         * completed.
         */
        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            AdListener2 adListener = getListener(placementId);
            if (adListener != null) {
                if (!AdConstants.unityInterstitialZoneId.equals(placementId)
                        && finishState == UnityAds.FinishState.COMPLETED) {
                    adListener.onRewarded(getAdData(placementId));
                }
                adListener.onAdClosed(getAdData(placementId));
                AdData adData = getAdData(placementId);
                if (adData != null) {
                    Logger.event(logPrefix + "UnityAdsListener", "onUnityAdsFinish", adData.name,
                            adData.type, adData.page, "zoneId=" + placementId);
                }

            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            Logger.error(logPrefix + "onUnityAdsError:" + s);
            initInProgress = false;

            // When no zone has been accepted yet, currentZoneId is null and getListener returns
            // null, so the error is only logged.
            AdListener2 adListener = getListener(currentZoneId);
            if (adListener != null) {
                adListener.onAdError(getAdData(currentZoneId), s, null);
            }
        }

        @Override
        public void onUnityAdsClick(String placementId) {
            Logger.debug(logPrefix + " onUnityAdsClick:" + placementId);
            AdListener2 adListener = getListener(placementId);
            if (adListener != null) {
                adListener.onAdClicked(getAdData(placementId));
            }
        }
    }

    /**
     * Maps a placement id to the AdData held by that zone's singleton; any other id, null
     * included, yields null.
     */
    private AdData getAdData(String placementId) {
        if (AdConstants.unityVideoZoneId.equals(placementId)) {
            return UnityVideoAd.getInstance().getAdData();
        } else if (AdConstants.unityInterstitialZoneId.equals(placementId)) {
            return UnityInterstitialAd.getInstance().getAdData();
        }
        return null;
    }

    /**
     * Both known zones report to the shared AdRegistry.adListener rather than to the listener
     * passed into loadAd. Other ids get null, which every callback here treats as nothing to
     * notify.
     */
    private AdListener2 getListener(String placementId) {
        if (AdConstants.unityVideoZoneId.equals(placementId)
                || AdConstants.unityInterstitialZoneId.equals(placementId)) {
            return AdRegistry.adListener;
        }
        return null;
    }

    /**
     * Writes the loading flag of the matching zone singleton; unknown ids change nothing.
     */
    private void setZoneLoading(String zoneId, boolean loading) {
        if (AdConstants.unityVideoZoneId.equals(zoneId)) {
            UnityVideoAd.getInstance().setLoading(loading);
        } else if (AdConstants.unityInterstitialZoneId.equals(zoneId)) {
            UnityInterstitialAd.getInstance().setLoading(loading);
        }
    }

    public void loadAd(AdSource adSource, AdData adData, String zoneId, AdListener2 adListener) {
        // A null or unavailable source clears currentZoneId and returns with no callback, without
        // marking the zone as loading.
        if (adSource == null) {
            currentZoneId = null;
            return;
        }
        if (!adSource.isAvailable()) {
            currentZoneId = null;
            return;
        }
        currentZoneId = zoneId;
        setZoneLoading(zoneId, true);
        initUnityAds(adData, zoneId, adListener);
    }

    /**
     * Fires onAdInit and onAdStartLoad on every call. UnityAds.initialize is called only when the
     * SDK is not yet initialized and no start is pending; otherwise nothing more is started here.
     */
    private void initUnityAds(AdData adData, String zoneId, AdListener2 adListener) {
        try {
            // Enables WebView content debugging on KitKat and later when the host app is built
            // debuggable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && (PluginContext.activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
            adListener.onAdInit(adData, adData.adId);
            adListener.onAdStartLoad(adData);
            if (!initInProgress && !UnityAds.isInitialized()) {
                initInProgress = true;
                Logger.debug(logPrefix + "init unity:adId:" + adData.adId);
                UnityAds.initialize(PluginContext.activity, adData.adId, listener);
            }
        } catch (Exception e) {
            // On any exception, clears the zone's loading flag so that the zone's next loadAd is
            // not skipped by its loading guard, then reports through the listener passed in.
            setZoneLoading(zoneId, false);
            adListener.onAdError(adData, "Unity Init Exception!", e);
        }
    }
}
