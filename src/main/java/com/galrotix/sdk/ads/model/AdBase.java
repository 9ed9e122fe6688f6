/*
 * Names an ad by network, type and page; any of the three may be null.
 */
package com.galrotix.sdk.ads.model;

public class AdBase {
    public String name;
    public String type;
    public String page;

    public AdBase(String name, String type, String page) {
        this.name = name;
        this.type = type;
        this.page = page;
    }
}
