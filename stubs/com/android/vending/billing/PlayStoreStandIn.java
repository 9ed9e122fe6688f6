/*
 * Serves IabHelper's billing calls in this process from a map filled through add.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Play Store's billing service. It serves the catalogue its installer gives, owns
 * nothing, answers an unknown SKU with response 4, and its purchase screen always answers unpaid
 * (RESULT_CANCELED with response 1).
 */
public class PlayStoreStandIn extends IInAppBillingService.Stub {
    public static final String TAG = "PlayStoreStandIn";
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;
    /**
     * SKU to {type, price}.
     */
    private final Map<String, String[]> catalogue = new HashMap<>();

    public PlayStoreStandIn(Context context) {
        this.context = context;
    }

    public void add(String sku, String type, String price) {
        catalogue.put(sku, new String[]{type, price});
    }

    /**
     * The purchase screen's answer, with Activity.RESULT_CANCELED.
     */
    public static Intent unpaidAnswer() {
        return new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
    }

    private boolean sells(String sku, String type) {
        return catalogue.containsKey(sku) && catalogue.get(sku)[0].equals(type);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        Log.d(TAG, "isBillingSupported " + apiVersion + " " + type);
        // Gives 0 for any API version and type, where the Play Store can refuse unsupported ones.
        return 0;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (sells(sku, type)) {
                try {
                    // Only productId, type and price are given, while Play Store details also
                    // carry title, description and micro-price fields.
                    details.add(new JSONObject().put("productId", sku).put("type", type)
                            .put("price", catalogue.get(sku)[1]).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Log.d(TAG, "getSkuDetails " + type + " " + details);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                               String developerPayload) {
        Log.d(TAG, "getBuyIntent " + sku + " " + type);
        Bundle answer = new Bundle();
        if (!sells(sku, type)) {
            answer.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            return answer;
        }
        Intent screen = new Intent("com.android.vending.billing.PURCHASE")
                .setPackage("com.android.vending").putExtra("sku", sku);
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName,
                                            List<String> oldSkus, String newSku, String type,
                                            String developerPayload) {
        Log.d(TAG, "getBuyIntentToReplaceSkus " + oldSkus + " -> " + newSku);
        // oldSkus are ignored, so the result is a plain purchase of newSku.
        return getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type,
                               String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        Log.d(TAG, "consumePurchase " + purchaseToken);
        return RESULT_ITEM_NOT_OWNED;
    }
}
