/*
 * Starts the Vungle SDK for the placement list stored under "vunglePlacements" in PluginStore,
 * allowing only one pending start at a time. Consent from PluginConfig is applied right after the
 * init call. The InitCallback clears the pending flag. On success it marks the interstitial and
 * video singletons as loading and calls startLoad(1) on each; on error it only logs.
 */
package com.galrotix.sdk.ads.ad.vungle;

import com.galrotix.sdk.log.Logger;
import com.galrotix.sdk.ads.common.AdConstants;
import com.galrotix.sdk.plugin.PluginConfig;
import com.galrotix.sdk.plugin.PluginStore;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;

import java.util.List;

public final class VungleManager {

    private static VungleManager instance = new VungleManager();

    public static VungleManager getInstance() {
        return instance;
    }

    private VungleManager() {
    }

    /**
     * True from a completed init call until a callback clears it. If init or the consent update
     * throws, it stays false so a later call can retry.
     */
    private boolean initializing = false;

    /**
     * Last placement id reported by onAutoCacheAdAvailable.
     */
    public static String lastCachedPlacement = "";

    /**
     * Returns silently while an init is pending or when no placement list is stored; exceptions
     * are logged rather than thrown.
     */
    public void initVungle() {
        if (initializing) {
            Logger.debug("now is init loading....");
            return;
        }
        try {
            // A stored value that is not a List fails the cast, and the ClassCastException is
            // caught and logged below.
            List<String> ids = (List<String>) PluginStore.store.get("vunglePlacements");
            if (ids == null) {
                Logger.debug("vunglePlacements is null!");
                return;
            }
            Logger.event("VungleAdapter", "onAdInit", "nvungle",
                    null, null, "init ad, placements = " + ids + " vungleAppId = " + AdConstants.vungleAppId);
            Vungle.init(ids, AdConstants.vungleAppId, PluginStore.context, createInitCallback());

            // check if a global consent has been provided
            if (PluginConfig.consentGiven) {
                // Opts out whenever PluginConfig.consentGiven is false.
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN);
            } else {
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT);
            }
            // Set only after both the init and the consent calls return.
            initializing = true;
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private InitCallback createInitCallback() {
        return new InitCallback() {
            @Override
            public void onSuccess() {
                initializing = false;
                Logger.event("VungleAdapter", "createInitListener", "nvungle", null, null,
                        "init success");
                // Each ad is marked loading before its load starts, and startLoad(1) runs the base
                // loadAd that the ad's own loadAd skipped while the SDK was down.
                VungleInterstitialAd.getInstance().markLoading();
                VungleInterstitialAd.getInstance().startLoad(1);
                VungleVideoAd.getInstance().markLoading();
                VungleVideoAd.getInstance().startLoad(1);
            }

            @Override
            public void onError(Throwable throwable) {
                initializing = false;
                Logger.event("VungleAdapter", "createInitListener", "nvungle", null, null,
                        throwable.getMessage());
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {
                Logger.event("VungleAdapter", "createInitListener", "nvungle", null, null,
                        "auto-cached ad cache success! " + "placement id = " + placementId);
                lastCachedPlacement = placementId;
            }
        };
    }
}
