/*
 * Tests WYIapHelper and IabHelper against a billing store installed on the activity by
 * UnityHost.installStore. They cover price lookup at init, purchases the store leaves unpaid,
 * order check and removal, the channel name and disposal, and setup with no billing service. They
 * also cover signature checking of purchase data and the refusal of a second open purchase flow.
 * What the helpers send to the Unity player is read back from the UnityPlayer log tag.
 */
package org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.PlayStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.util.IabHelper;
import org.util.IabResult;
import org.util.Purchase;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IapHelperTest {
    /**
     * Order o1 for iapid 1, which maps to the store SKU coin30. COIN_FAILED below is the state 2
     * callback sent when this order fails.
     */
    private static final String BUY_COIN = "{\"amount\":1,\"id\":\"o1\",\"iapid\":\"1\","
            + "\"chanaliapid\":\"coin30\",\"type\":\"1\",\"name\":\"Coins\",\"des\":\"30 coins\"}";
    private static final String COIN_FAILED =
            "IapManager.OnIosIapCallBack {\"id\":\"o1\",\"iapid\":\"1\",\"state\":2,\"chanelid\":\"coin30\"}";

    private Activity activity;

    @Before
    public void setUp() {
        activity = UnityHost.start();
    }

    /**
     * Puts an in-app coin30 and a subscription vip in the store, builds the helpers, then sends an
     * init table. The third field of each row matches the order type used later: 1 for coin30 and
     * 2 for vip. The SKU gone is not in the store.
     */
    private void startWithStore() throws Exception {
        PlayStoreStandIn store = UnityHost.installStore(activity);
        store.add("coin30", "inapp", "$0.99");
        store.add("vip", "subs", "$4.99");
        new WYSdkHelper(activity);
        WYIapHelper.InitEvent("[[\"1\",\"coin30\",\"1\"],[\"2\",\"vip\",\"2\"],[\"3\",\"gone\",\"1\"]]");
        // Settling lets billing setup and the price query complete before any test goes on.
        UnityHost.settle(activity);
    }

    @Test
    public void initEventSendsEachPriceAndErrorForAMissingSku() throws Exception {
        startWithStore();
        // Prices come back in table order, with the string "error" for the SKU the store lacks.
        assertEquals(Collections.singletonList("IapManager.OnIapInitCallBack ["
                        + "{\"iapid\":\"coin30\",\"price\":\"$0.99\"},{\"iapid\":\"vip\",\"price\":\"$4.99\"},"
                        + "{\"iapid\":\"gone\",\"price\":\"error\"}]"),
                UnityHost.logs("UnityPlayer"));
    }

    /**
     * With no InitEvent, a buy is answered at once with the failed callback, even before any
     * settle.
     */
    @Test
    public void buyBeforeInitFails() throws Exception {
        new WYSdkHelper(activity);
        WYIapHelper.BuyEvent(BUY_COIN);
        assertEquals(Collections.singletonList(COIN_FAILED), UnityHost.logs("UnityPlayer"));
    }

    @Test
    public void unpaidPurchasesFailThroughTheActivityResult() throws Exception {
        startWithStore();
        WYIapHelper.BuyEvent(BUY_COIN);
        // The buy flow started an intent sender under request code 10001, which the activity
        // result has to bring back.
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // Settling delivers the store's unpaid result, which turns the coin order into a failure.
        UnityHost.settle(activity);
        WYIapHelper.BuyEvent("{\"amount\":1,\"id\":\"o3\",\"iapid\":\"2\",\"chanaliapid\":\"vip\","
                + "\"type\":\"2\",\"name\":\"VIP\",\"des\":\"VIP\",\"oldsublist\":[\"vip_old\"]}");
        UnityHost.settle(activity);

        List<String> messages = UnityHost.logs("UnityPlayer");
        // subList skips the first message, the price list from init.
        assertEquals(Arrays.asList(COIN_FAILED, "IapManager.OnIosIapCallBack "
                        + "{\"id\":\"o3\",\"iapid\":\"2\",\"state\":2,\"chanelid\":\"vip\"}"),
                messages.subList(1, messages.size()));
        // Because of oldsublist, the vip buy asks the store to replace vip_old with vip.
        assertTrue(UnityHost.logs(PlayStoreStandIn.TAG).contains("getBuyIntentToReplaceSkus [vip_old] -> vip"));
    }

    @Test
    public void orderCheckFindsNoPurchaseAndRemoveConsumesNothing() throws Exception {
        startWithStore();
        // Nothing is owned, so the check ends in the failed callback and the removal has nothing
        // to consume.
        WYIapHelper.OrderCheckEvent("{\"amount\":1,\"id\":\"o1\",\"iapid\":\"1\",\"chanaliapid\":\"coin30\"}");
        WYIapHelper.OrderRemoveEvent("{\"id\":\"o1\",\"chanelid\":\"coin30\"}");
        UnityHost.settle(activity);

        List<String> messages = UnityHost.logs("UnityPlayer");
        assertEquals(COIN_FAILED, messages.get(messages.size() - 1));
        for (String call : UnityHost.logs(PlayStoreStandIn.TAG)) {
            assertFalse(call.startsWith("consumePurchase"));
        }
    }

    @Test
    public void channelForeignResultsAndDispose() throws Exception {
        startWithStore();
        assertEquals("google", WYIapHelper.GetChannel());
        // Request code 1 is not the helper's purchase code, so the result is not handled and false
        // comes back.
        assertFalse(WYIapHelper.onActivityResult(1, Activity.RESULT_OK, new Intent()));
        WYIapHelper.onDestroy();
        // Destroying disposes the helper, which unbinds its billing service exactly once.
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
    }

    /**
     * Without installStore there is no billing service. Setup fails, and a buy fails just as it
     * does before init.
     */
    @Test
    public void withoutABillingServiceSetupFailsAndBuyFails() throws Exception {
        new WYSdkHelper(activity);
        WYIapHelper.InitEvent("[[\"1\",\"coin30\",\"1\"]]");
        UnityHost.settle(activity);
        WYIapHelper.BuyEvent(BUY_COIN);
        assertEquals(Collections.singletonList(COIN_FAILED), UnityHost.logs("UnityPlayer"));
    }

    /**
     * Produces an INAPP_DATA_SIGNATURE value: a SHA1withRSA signature over the JSON bytes, encoded
     * in Base64 with no line breaks. The helper checks it against the public key given to its
     * constructor.
     */
    private static String sign(String data, KeyPair key) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key.getPrivate());
        signature.update(data.getBytes());
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    @Test
    public void aPurchaseCountsOnlyWithTheAppKeysSignature() throws Exception {
        UnityHost.installStore(activity).add("vip", "subs", "$4.99");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair appKey = generator.generateKeyPair();
        KeyPair otherKey = generator.generateKeyPair();
        IabHelper helper = new IabHelper(activity,
                Base64.encodeToString(appKey.getPublic().getEncoded(), Base64.NO_WRAP));
        helper.startSetup(result -> { });
        UnityHost.settle(activity);

        String json = "{\"productId\":\"vip\",\"purchaseToken\":\"t1\",\"autoRenewing\":true}";
        List<IabResult> results = new ArrayList<>();
        List<Purchase> purchases = new ArrayList<>();
        // The same JSON is sent twice: first signed with the app key, then with another key.
        // handleActivityResult ends each flow, so the same helper can launch the second one.
        for (KeyPair signer : new KeyPair[]{appKey, otherKey}) {
            helper.launchPurchaseFlow(activity, "vip", IabHelper.ITEM_TYPE_SUBS, null, 7,
                    (result, purchase) -> {
                        results.add(result);
                        purchases.add(purchase);
                    }, "");
            // Request code 7 matches the launch, so the helper claims the result and returns true.
            assertTrue(helper.handleActivityResult(7, Activity.RESULT_OK, new Intent()
                    .putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", json)
                    .putExtra("INAPP_DATA_SIGNATURE", sign(json, signer))));
        }

        assertTrue(results.get(0).isSuccess());
        assertEquals("vip", purchases.get(0).getSku());
        assertTrue(purchases.get(0).isAutoRenewing());
        // A signature from the wrong key gives IABHELPER_VERIFICATION_FAILED and a null purchase.
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, results.get(1).getResponse());
        assertNull(purchases.get(1));
    }

    /**
     * The first flow is never ended by an activity result, so the second launch must throw
     * IabAsyncInProgressException.
     */
    @Test(expected = IabHelper.IabAsyncInProgressException.class)
    public void aSecondPurchaseWhileOneIsOpenIsRefused() throws Exception {
        UnityHost.installStore(activity).add("coin30", "inapp", "$0.99");
        IabHelper helper = new IabHelper(activity, "key");
        helper.startSetup(result -> { });
        UnityHost.settle(activity);
        helper.launchPurchaseFlow(activity, "coin30", 1, (result, purchase) -> { }, "");
        helper.launchPurchaseFlow(activity, "coin30", 2, (result, purchase) -> { }, "");
    }
}
