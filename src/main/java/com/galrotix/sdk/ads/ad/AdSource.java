package com.galrotix.sdk.ads.ad;

public interface AdSource {
    /**
     * True once the source has the ad data it loads with.
     */
    boolean isAvailable();
}
