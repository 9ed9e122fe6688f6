package com.galrotix.sdk.ads.ad;

/**
 * Marks rewarded video ads.
 */
public abstract class BaseVideoAd extends BaseAd {
}
