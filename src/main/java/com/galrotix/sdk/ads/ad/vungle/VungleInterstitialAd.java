/*
 * Loads and plays a Vungle interstitial through a singleton BaseAd. The placement id is cut from
 * AdData.adId after its first underscore. Loads go through Vungle.loadAd with loadCallback, and
 * plays go through Vungle.playAd with playCallback. If the SDK is not initialized, loadAd asks
 * VungleManager to start it, and VungleManager's init success later calls markLoading and then
 * startLoad(1) here. A not-initialized error in a load or play callback also triggers initVungle.
 */
package com.galrotix.sdk.ads.ad.vungle;

import android.app.Activity;
import android.text.TextUtils;

import com.galrotix.sdk.log.Logger;
import com.galrotix.sdk.ads.ad.BaseAd;
import com.galrotix.sdk.ads.model.AdData;
import com.vungle.warren.AdConfig;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public final class VungleInterstitialAd extends BaseAd {

    private static VungleInterstitialAd instance = new VungleInterstitialAd();

    public static VungleInterstitialAd getInstance() {
        return instance;
    }

    private VungleInterstitialAd() {

    }

    /**
     * Placement used for load, readiness and play. It stays empty until an adId with an underscore
     * after its first character is seen, and it keeps its last value when a later adId has none.
     */
    public String placementId = "";

    private final LoadAdCallback loadCallback = new LoadAdCallback() {

        @Override
        public void onAdLoad(String id) {
            // Records the load time, clears the loading flag and reports success; the id is not
            // compared with placementId here.
            lastLoadTime = System.currentTimeMillis();
            loading = false;
            listener.onAdLoadSucceeded(adData);
        }

        @Override
        public void onError(String id, Throwable cause) {
            try {
                // re-initialize the SDK when it reports that it is not initialized
                if (((VungleException) cause)
                        .getExceptionCode() == VungleException.VUNGLE_NOT_INITIALIZED) {
                    VungleManager.getInstance().initVungle();
                }
            } catch (ClassCastException ignored) {
            }
            // Only errors for this ad's placement are reported, followed by resetState from the
            // base class.
            if (id.equals(placementId)) {
                listener.onAdError(adData, cause.getMessage(), null);
                resetState();
            }
        }
    };

    protected final PlayAdCallback playCallback = new PlayAdCallback() {

        @Override
        public void onAdStart(String id) {
            if (id.equals(placementId)) {
                listener.onAdShow(adData);
            }
        }

        @Override
        public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
            if (id.equals(placementId)) {
                // Clicks are reported before the close; an interstitial gets no reward even when
                // completed.
                if (isCTAClicked) {
                    listener.onAdClicked(adData);
                }
                listener.onAdClosed(adData);
            }
        }

        @Override
        public void onError(String id, Throwable cause) {
            try {
                if (((VungleException) cause)
                        .getExceptionCode() == VungleException.VUNGLE_NOT_INITIALIZED) {
                    VungleManager.getInstance().initVungle();
                }
            } catch (ClassCastException e) {
                Logger.debug(e.getMessage());
            }
            // Play errors are reported without resetState, unlike load errors.
            if (placementId.equals(id)) {
                listener.onAdError(adData, cause.getMessage(), null);
            }
        }
    };

    @Override
    public void loadAd(AdData adData) {
        // Keeps the new adData even when returning early, so startLoad(1) after init can still
        // find the placement.
        if (adData != null) {
            this.adData = adData;
        }
        // If the SDK is not initialized, starts init and returns; the load resumes from
        // VungleManager's init success.
        if (!Vungle.isInitialized()) {
            VungleManager.getInstance().initVungle();
            return;
        }
        if (loading && adData != null) {
            return;
        }
        super.loadAd(adData);
        startLoad(0);
    }

    /**
     * tag 1 comes from the init path, which returned in loadAd before super.loadAd, so the base
     * loadAd runs here; tag 0 comes from loadAd after super.loadAd already ran. For example, adId
     * "app_PLC" gives an underscore at 3 and placementId "PLC", while "_PLC" gives index 0 and
     * leaves placementId unchanged.
     */
    public void startLoad(int tag) {
        if (tag == 1) {
            super.loadAd(adData);
        }
        if (adData != null && !TextUtils.isEmpty(adData.adId)) {
            int middle = adData.adId.indexOf("_");
            if (middle > 0) {
                placementId = adData.adId.substring(middle + 1);
            }
        }
        if (TextUtils.isEmpty(placementId)) {
            return;
        }
        Logger.event("VungleInterstitial", "onAdStartLoad", "nvungle",
                "interstitial", null, "load ad, id = " + placementId);
        Vungle.loadAd(placementId, loadCallback);
    }

    @Override
    public boolean isReady() {
        return Vungle.canPlayAd(placementId);
    }

    @Override
    public void showAd(String page) {
        adData.page = page;
        // When the ad cannot be played, nothing is shown and no callback fires.
        if (isReady()) {
            AdConfig adConfig = new AdConfig();
            Vungle.playAd(placementId, adConfig, playCallback);
        }
    }

    @Override
    public String getNetworkName() {
        return "nvungle";
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
    }

    /**
     * Called by VungleManager just before startLoad(1), so a loadAd arriving in between with data
     * is skipped by the loading guard.
     */
    public void markLoading() {
        loading = true;
    }
}
