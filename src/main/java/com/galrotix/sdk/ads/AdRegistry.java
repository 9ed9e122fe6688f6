/*
 * Shared state between SDKAgent and the adapters. SDKAgent fills ads in onCreate and reads it to
 * show ads and forward lifecycle calls. Each BaseAd takes adListener as its listener when
 * constructed. adListener logs every event through Logger.event and hands load success, errors,
 * rewards and closes to the game's listener when one is set.
 */
package com.galrotix.sdk.ads;

import com.galrotix.sdk.AdListener;
import com.galrotix.sdk.ads.ad.BaseAd;
import com.galrotix.sdk.ads.model.AdData;
import com.galrotix.sdk.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The registered ads, in the config's priority order, and the one listener they all report to.
 */
public class AdRegistry {
    /**
     * Public and mutable; list order decides which ad firstReady picks.
     */
    public static final List<BaseAd> ads = new ArrayList<>();

    /**
     * The game's listener, set through SDKAgent.setAdListener.
     */
    public static AdListener agentListener;

    /**
     * Passes load success, errors, rewards and closes on to agentListener and logs the rest. A
     * closed ad loads again.
     */
    public static final AdListener2 adListener = new AdListener2() {
        @Override
        public void onAdInit(AdData adData, String adId) {
            log("onAdInit", adData, "adId=" + adId);
        }

        @Override
        public void onAdStartLoad(AdData adData) {
            log("onAdStartLoad", adData, null);
        }

        @Override
        public void onAdLoadSucceeded(AdData adData) {
            log("onAdLoadSucceeded", adData, null);
            // With no game listener set, events are still logged but reach nothing else.
            if (agentListener != null) {
                agentListener.onAdLoadSucceeded(adData);
            }
        }

        @Override
        public void onAdError(AdData adData, String message, Exception e) {
            log("onAdError", adData, message);
            if (agentListener != null) {
                agentListener.onAdError(adData, message, e);
            }
        }

        @Override
        public void onAdShow(AdData adData) {
            log("onAdShow", adData, null);
        }

        @Override
        public void onAdClicked(AdData adData) {
            log("onAdClicked", adData, null);
        }

        @Override
        public void onRewarded(AdData adData) {
            log("onRewarded", adData, null);
            if (agentListener != null) {
                agentListener.onRewarded(adData);
            }
        }

        @Override
        public void onAdClosed(AdData adData) {
            log("onAdClosed", adData, null);
            if (agentListener != null) {
                agentListener.onAdClosed(adData);
            }
            // The ad whose AdData is this very object is found by identity and reloaded with null,
            // which keeps its stored data.
            for (BaseAd ad : ads) {
                if (ad.getAdData() == adData) {
                    ad.loadAd(null);
                }
            }
        }
    };

    private static void log(String event, AdData adData, String message) {
        // Events without ad data log null for name, type and page.
        if (adData == null) {
            Logger.event("AdRegistry", event, null, null, null, message);
        } else {
            Logger.event("AdRegistry", event, adData.name, adData.type, adData.page, message);
        }
    }
}
