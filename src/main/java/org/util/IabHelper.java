/*
 * Wraps the Play Store billing service for one app. startSetup binds the service and records what
 * the store supports; purchase, inventory and consume calls then use the bound service. Only one
 * async operation runs at a time: flagStartAsync sets the guard, and every way out of an operation
 * clears it through flagEndAsync before its listener is called, so listeners may start the next
 * one. A purchase stays open from launchPurchaseFlow until the activity passes its result to
 * handleActivityResult. Inventory and consume run as Handler posts on the main looper.
 */
package org.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play Store's in-app billing service: setup, inventory, purchase flow and consume.
 * Purchases count only when their signature verifies against the app's public key. Async work is
 * posted to the main looper, one operation at a time.
 */
public class IabHelper {
    /**
     * Non-negative codes come from the billing service itself; the negative ones are made up here
     * for failures on this side.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    /**
     * These strings are passed to the service as item types and stored in each Purchase;
     * consumeAsync accepts only inapp.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private static final String TAG = "IabHelper";

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Posted work runs on the main thread after the caller returns, so the inventory and consume
     * listeners are called later, not inside the call that started them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until the service connects, and again after a disconnect or a dispose. A call made then
     * throws, and each operation turns that exception into an error result.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private boolean mDebugLog = false;
    private boolean mSubscriptionsSupported = false;
    /**
     * Set from an API version 5 check; launchPurchaseFlow needs it to replace old subscription
     * SKUs.
     */
    private boolean mSubscriptionReplaceSupported = false;
    /**
     * The async guard: whether an operation runs, whether a dispose waits for it, and its name for
     * the exception message.
     */
    private boolean mAsyncInProgress = false;
    private boolean mDisposeAfterAsync = false;
    private String mAsyncOperation = "";

    /**
     * The pending purchase: the request code to match, the listener to call and the item type for
     * the Purchase, all read by handleActivityResult.
     */
    private int mRequestCode;
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Thrown when an async operation starts while another is still running.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Carries an IabResult, so a failing query step can abort the whole inventory refresh with its
     * own response code.
     */
    private static class IabException extends Exception {
        final IabResult result;

        IabException(int response, String message) {
            super(message);
            result = new IabResult(response, message);
        }
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }

    /**
     * Binds the store's billing service. Without one on the device, setup fails with response 3.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // Asked before binding: with no service answering the intent, the listener is called at
        // once, synchronously, and nothing is bound.
        if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        // On success the listener is called from onServiceConnected, after startSetup has already
        // returned.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                String packageName = mContext.getPackageName();
                try {
                    // In-app billing at API version 3 is required; any other answer is passed to
                    // the listener as the result.
                    int response = mService.isBillingSupported(3, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response,
                                "Error checking for billing v3 support."));
                        return;
                    }
                    // Subscription support only sets flags, so setup succeeds without it.
                    mSubscriptionsSupported = mService.isBillingSupported(3, packageName,
                            ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                    mSubscriptionReplaceSupported = mService.isBillingSupported(5, packageName,
                            ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                } catch (Exception e) {
                    // Any exception from the support checks reports -1001.
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                logDebug("Setup successful.");
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
                        "Setup successful."));
            }
        };
        mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds the service, or, while an async operation runs, once it has finished.
     */
    public void disposeWhenFinished() {
        // The dispose is deferred by a flag; flagEndAsync calls this again once the operation
        // ends.
        if (mAsyncInProgress) {
            mDisposeAfterAsync = true;
            return;
        }
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        // With the listener gone, a late purchase result fails handleActivityResult's first check
        // and returns false.
        mPurchaseListener = null;
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            // Example message: Can't start async operation (consume) because another async
            // operation (refresh inventory) is in progress.
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    private void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        // The guard is cleared before the deferred dispose, so disposeWhenFinished unbinds instead
        // of deferring again.
        mAsyncInProgress = false;
        if (mDisposeAfterAsync) {
            mDisposeAfterAsync = false;
            disposeWhenFinished();
        }
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // A one-time product with no SKUs to replace.
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, null, requestCode, listener, extraData);
    }

    /**
     * Starts the store's purchase screen for result; handleActivityResult finishes the flow. With
     * old SKUs, the new subscription replaces them.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus,
                                   int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        // The guard goes up first, so each early exit below lowers it before answering the
        // listener.
        flagStartAsync("launchPurchaseFlow");
        if (itemType.equals(ITEM_TYPE_SUBS) && !mSubscriptionsSupported) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE,
                    "Subscriptions are not available."), null);
            return;
        }
        try {
            String packageName = mContext.getPackageName();
            Bundle buyIntentBundle;
            // Without old SKUs this is a plain API version 3 buy; replacing SKUs needs API version
            // 5 support.
            if (oldSkus == null || oldSkus.isEmpty()) {
                buyIntentBundle = mService.getBuyIntent(3, packageName, sku, itemType, extraData);
            } else if (mSubscriptionReplaceSupported) {
                buyIntentBundle = mService.getBuyIntentToReplaceSkus(5, packageName, oldSkus, sku,
                        itemType, extraData);
            } else {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE,
                        "Subscription updates are not available."), null);
                return;
            }
            // A bundle without RESPONSE_CODE reads as 0, which counts as OK.
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored only once the buy intent is good. From here the guard stays up until
            // handleActivityResult sees this request code, so other operations throw
            // IabAsyncInProgressException meanwhile.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            mPurchasingItemType = itemType;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                    new Intent(), 0, 0, 0);
        } catch (Exception e) {
            // Any failure here, such as a null mService, a missing BUY_INTENT or a refused intent
            // sender, ends the operation as -1004.
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED,
                    "Failed to send intent: " + e), null);
        }
    }

    /**
     * Turns the purchase screen's answer into a result and a verified Purchase. False for another
     * request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that was already handled or disposed also returns false, and the guard is left
        // as it is.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is cleared before it is called, so a second delivery of the same result
        // returns false.
        mPurchaseListener = null;
        flagEndAsync();
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                    "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE counts as OK.
        int responseCode = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Any result code but RESULT_OK reports -1005, whatever the response code; with RESULT_OK
        // and response 7, the listener gets 7. Both cases give a null Purchase.
        if (resultCode != Activity.RESULT_OK || responseCode != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(resultCode == Activity.RESULT_OK
                    ? responseCode : IABHELPER_USER_CANCELLED,
                    "Purchase not made (result " + resultCode + ", response " + responseCode + ")"),
                    null);
            return true;
        }
        try {
            // Parsed before the signature check, so a failed check can name the SKU; a parse
            // failure lands in the catch as -1002.
            Purchase purchase = new Purchase(mPurchasingItemType, purchaseData);
            if (!verifyPurchase(purchaseData, dataSignature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku()), null);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                    purchase);
        } catch (Exception e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                    "Failed to parse purchase data."), null);
        }
        return true;
    }

    /**
     * Gives the owned purchases whose signature verifies and, when asked, the store's details of
     * the given SKUs; on failure the inventory is null.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> itemSkus,
                                    final List<String> subsSkus,
                                    final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // The guard is taken synchronously, so a second call before the post runs throws instead
        // of queuing.
        flagStartAsync("refresh inventory");
        mHandler.post(new Runnable() {
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK,
                        "Inventory refresh successful.");
                Inventory inv = new Inventory();
                try {
                    // Order: owned in-app items, then their details, then owned subscriptions and
                    // their details, but only when setup found subscriptions supported.
                    queryPurchases(inv, ITEM_TYPE_INAPP);
                    if (querySkuDetails) querySkuDetails(inv, ITEM_TYPE_INAPP, itemSkus);
                    if (mSubscriptionsSupported) {
                        queryPurchases(inv, ITEM_TYPE_SUBS);
                        if (querySkuDetails) querySkuDetails(inv, ITEM_TYPE_SUBS, subsSkus);
                    }
                } catch (IabException e) {
                    // The first failing step stops the rest; the listener gets that step's result
                    // and a null inventory.
                    result = e.result;
                    inv = null;
                }
                flagEndAsync();
                listener.onQueryInventoryFinished(result, inv);
            }
        });
    }

    private void queryPurchases(Inventory inv, String itemType) throws IabException {
        String continueToken = null;
        // Pages through owned items: each reply may carry a continuation token, and the loop asks
        // again until one comes back empty or missing.
        do {
            try {
                Bundle owned = mService.getPurchases(3, mContext.getPackageName(), itemType,
                        continueToken);
                int response = owned.getInt("RESPONSE_CODE");
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> purchaseDataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // The data and signature lists are paired by index.
                for (int i = 0; i < purchaseDataList.size(); i++) {
                    if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
                        inv.addPurchase(new Purchase(itemType, purchaseDataList.get(i)));
                    } else {
                        // An item that fails verification is only logged and left out; the refresh
                        // still succeeds.
                        Log.w(TAG, "Purchase signature verification FAILED, not adding item.");
                    }
                }
                continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } catch (IabException e) {
                // IabException passes through unchanged so its response code is kept; anything
                // else, such as a missing list, becomes -1001.
                throw e;
            } catch (Exception e) {
                throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Error querying owned items: " + e);
            }
        } while (!TextUtils.isEmpty(continueToken));
    }

    private void querySkuDetails(Inventory inv, String itemType, List<String> skus)
            throws IabException {
        // No SKUs means no store call and no details.
        if (skus == null || skus.isEmpty()) {
            return;
        }
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        try {
            Bundle skuDetails = mService.getSkuDetails(3, mContext.getPackageName(), itemType,
                    querySkus);
            ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
            // A reply without DETAILS_LIST reports its RESPONSE_CODE as the error.
            if (responseList == null) {
                throw new IabException(skuDetails.getInt("RESPONSE_CODE"),
                        "Error refreshing inventory (querying prices of items).");
            }
            for (String json : responseList) {
                inv.addSkuDetails(new SkuDetails(json));
            }
        } catch (IabException e) {
            throw e;
        } catch (Exception e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Error querying prices: " + e);
        }
    }

    /**
     * Consumes a one-time purchase so it can be bought again.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        mHandler.post(new Runnable() {
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
                try {
                    // Only inapp purchases are consumed; a subscription gets -1010 without the
                    // service being called.
                    if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
                        result = new IabResult(IABHELPER_INVALID_CONSUMPTION,
                                "Items of type '" + purchase.getItemType() + "' can't be consumed.");
                    } else {
                        // The purchase token tells the service which purchase to consume.
                        int response = mService.consumePurchase(3, mContext.getPackageName(),
                                purchase.getToken());
                        if (response != BILLING_RESPONSE_RESULT_OK) {
                            result = new IabResult(response, "Error consuming sku " + purchase.getSku());
                        }
                    }
                } catch (Exception e) {
                    // The message appends the purchase through its toString.
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "Remote exception while consuming. PurchaseInfo: " + purchase);
                }
                flagEndAsync();
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /**
     * SHA1withRSA over the purchase JSON, with the app's Base64 X.509 public key. A key that does
     * not decode verifies nothing.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        // An empty input of any of the three is rejected before the key is parsed.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(mSignatureBase64)
                || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded again on each call; any decode or signature error is caught and
            // counts as not verified.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // getBytes uses the platform's default charset.
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Signature verification failed: " + e);
            return false;
        }
    }
}
