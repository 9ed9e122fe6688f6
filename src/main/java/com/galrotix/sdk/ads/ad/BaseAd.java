/*
 * Base of each network adapter. It stores the AdData the ad loads with and gives SDKAgent one face
 * for loading, readiness, showing and lifecycle calls; the lifecycle defaults only log.
 */
package com.galrotix.sdk.ads.ad;

import android.app.Activity;

import com.galrotix.sdk.ads.AdListener2;
import com.galrotix.sdk.ads.AdRegistry;
import com.galrotix.sdk.ads.model.AdData;
import com.galrotix.sdk.log.Logger;

/**
 * One ad of one network. The adapters set and clear loading themselves.
 */
public abstract class BaseAd implements AdSource {
    protected AdData adData;
    protected boolean loading = false;
    protected long lastLoadTime = 0;
    /**
     * Each ad reports to AdRegistry's shared listener unless a subclass replaces it.
     */
    protected AdListener2 listener = AdRegistry.adListener;

    /**
     * A null argument keeps the ad data stored before.
     */
    public void loadAd(AdData adData) {
        // Reloads, such as AdRegistry's after a close, pass null and so keep the data from
        // onCreate.
        if (adData != null) {
            this.adData = adData;
        }
    }

    public void resetState() {
        loading = false;
    }

    @Override
    public boolean isAvailable() {
        // False until the first non-null loadAd.
        return adData != null;
    }

    public AdData getAdData() {
        return adData;
    }

    public abstract void showAd(String page);

    public abstract boolean isReady();

    public abstract String getNetworkName();

    public void onResume(Activity activity) {
        Logger.debug(getNetworkName() + " onResume");
    }

    public void onPause(Activity activity) {
        Logger.debug(getNetworkName() + " onPause");
    }

    public void onDestroy(Activity activity) {
        Logger.debug(getNetworkName() + " onDestroy");
    }
}
