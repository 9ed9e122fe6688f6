package com.galrotix.sdk;

import com.galrotix.sdk.ads.model.AdBase;

/**
 * What the game hears from the ad SDK; set with SDKAgent.setAdListener.
 */
public interface AdListener {
    void onAdError(AdBase adBase, String message, Exception e);

    void onAdLoadSucceeded(AdBase adBase);

    void onRewarded(AdBase adBase);

    void onAdClosed(AdBase adBase);

    /**
     * A show was asked for while no ad of that type and page was ready.
     */
    void onAdNoFound(AdBase adBase);
}
