package com.galrotix.sdk.ads;

import com.galrotix.sdk.ads.model.AdData;

/**
 * What each ad adapter reports; AdRegistry.adListener is the one every ad reports to.
 */
public interface AdListener2 {
    void onAdInit(AdData adData, String adId);

    void onAdStartLoad(AdData adData);

    void onAdLoadSucceeded(AdData adData);

    void onAdError(AdData adData, String message, Exception e);

    void onAdShow(AdData adData);

    void onAdClicked(AdData adData);

    void onRewarded(AdData adData);

    void onAdClosed(AdData adData);
}
