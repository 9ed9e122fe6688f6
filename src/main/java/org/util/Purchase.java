/*
 * Parses one purchase JSON string when constructed. It keeps the raw text for toString, and the
 * item type passed in by the caller next to the parsed SKU, token and renewal flag.
 */
package org.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it in its JSON; IabHelper checks the signature before making one.
 */
public class Purchase {
    private final String mItemType;
    private final String mOriginalJson;
    private final String mSku;
    private final String mToken;
    private final boolean mIsAutoRenewing;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // getString throws JSONException when productId is absent, so no Purchase exists without a
        // SKU.
        mSku = o.getString("productId");
        // Prefers "token" and falls back to "purchaseToken". optString gives its default rather
        // than null when a key is missing.
        mToken = o.optString("token", o.optString("purchaseToken"));
        // A missing autoRenewing reads as false.
        mIsAutoRenewing = o.optBoolean("autoRenewing");
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public boolean isAutoRenewing() {
        return mIsAutoRenewing;
    }

    public String toString() {
        return "Purchase(" + mItemType + "): " + mOriginalJson;
    }
}
