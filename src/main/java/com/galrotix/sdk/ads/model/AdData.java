package com.galrotix.sdk.ads.model;

/**
 * One entry of the ad config: network name, ad type and the network's ad id.
 */
public class AdData extends AdBase {
    public String adId;

    public AdData(String name, String type, String adId) {
        super(name, type, null);
        this.adId = adId;
    }
}
