/*
 * Runs in-app billing for the Unity game through the IabHelper wrapper and exchanges JSON strings
 * with Unity. InitEvent must run first: it sets up billing, queries prices and owned items,
 * consumes owned one-time items and sets mIsInit. Until then, BuyEvent reports failure. Successful
 * purchases are held in mpurchaselist, so OrderCheckEvent can confirm them and OrderRemoveEvent
 * can consume them once Unity has granted the item. Results go to the IapManager Unity object
 * through UnitySendMessage, and the host activity must forward onActivityResult and onDestroy.
 */
package org;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.supertrampers.shootgun.R;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.util.IabHelper;
import org.util.IabResult;
import org.util.Inventory;
import org.util.Purchase;
import org.util.SkuDetails;

public class IapHelper {
    private IabHelper mHelper;
    private Activity mainAct;

    /**
     * Set only after the inventory query completes and Unity has received the price list; BuyEvent
     * refuses purchases while it is false.
     */
    private boolean mIsInit=false;
    // (arbitrary) request code for the purchase flow
    private static final int RC_REQUEST = 10001;
    /**
     * Successful purchases not yet consumed, kept in purchase order; lookups by SKU take the first
     * match.
     */
    private List<Purchase> mpurchaselist=new ArrayList<>();
    /**
     * Details of the SKUs the store returned, keyed by store product id; cleared and refilled on
     * each inventory query.
     */
    private Map<String, SkuDetails> mSkuDetailsMap = new HashMap<String, SkuDetails>();

    /**
     * Maps the game's own product id to the store product id, as given to InitEvent.
     */
    private Map<String, String> productslist;
    public IapHelper(Activity act){
        mpurchaselist.clear();
        productslist=new HashMap<>();
        mIsInit=false;
        mainAct=act;
        mHelper = new IabHelper(mainAct, act.getString(R.string.base64EncodedPublicKey));
        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(false);

    }
    /**
     * After this the helper is null, and the setup callback checks for null, so a setup that
     * finishes late returns quietly.
     */
    public void onDestroy(){
        if (mHelper != null) mHelper.disposeWhenFinished();
        mHelper = null;
    }

    /**
     * Must be called from the activity's onActivityResult so a purchase flow started with
     * RC_REQUEST can finish; returns whether the helper handled the result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data){
        return  mHelper.handleActivityResult(requestCode, resultCode, data);

    }


    ;
    /**
     * Input is an array of [gameId, storeId, type] triples; type "1" marks a one-time product and
     * any other value a subscription. For [["1","coin30","1"],["2","vip","2"]], coin30 goes to the
     * product list, vip to the subscription list, and productslist gets 1→coin30 and 2→vip. A
     * duplicate game id keeps the later store id. Setup and the query run asynchronously, so this
     * returns before Unity gets its callback.
     */
    public void InitEvent(String data) throws JSONException {
        JSONArray ja=new JSONArray(data);  //productslist: [["1","iapid1","type"],["2","iapid2","type"]]
        final List<String> finalProductNameList=new ArrayList<>(); //"30coin", "70coin","80coin"
        final  List<String>  finalsubNameList=new ArrayList<>();//"ketang", "shijuan"
        finalProductNameList.clear();
        finalsubNameList.clear();
        productslist.clear();
        for(int i=0;i<ja.length();i++){
            JSONArray temp= ja.getJSONArray(i);
            String id=temp.getString(0);
            String iapid=temp.getString(1);
            String type=temp.getString(2);
            productslist.put(id,iapid);
            if(type.equals("1")){
                finalProductNameList.add(iapid);
            }else{
                finalsubNameList.add(iapid);
            }

        }
        Log.e("IapHelper","InitEvent productslist:"+finalProductNameList.toString());
        Log.e("IapHelper","InitEvent subslist:"+finalsubNameList.toString());
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d("IapHelper", "Setup finished.");

                // On setup failure nothing is sent to Unity and mIsInit stays false, so every
                // later buy fails.
                if (!result.isSuccess()) {
                    Log.e("IapHelper", "Problem setting up In-app Billing: " + result);
                    return;
                }

                if (mHelper == null) return;

                Log.d("IapHelper", "Setup successful. Querying inventory.");
                try {
                    mHelper.queryInventoryAsync(true,finalProductNameList,finalsubNameList, new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            // A null inventory means the query failed; Unity gets no init callback
                            // in that case.
                            if(inventory==null){
                                Log.e("IapHelper","inventory is null!result="+result.toString());
                                return;
                            }
                            mSkuDetailsMap.clear();

                            JSONArray iapInitArray = new JSONArray();
                            try {

                                    // One entry per configured product is reported, as
                                    // {"iapid":...,"price":...}. An id the store did not return
                                    // gets price "error" but is still listed.
                                    for (Map.Entry<String, String> e: productslist.entrySet()) {
                                        JSONObject temp=new JSONObject();
                                        temp.put("iapid",e.getValue());
                                        SkuDetails sd = inventory.getSkuDetails(e.getValue());
                                        if(sd!=null){
                                            temp.put("price",sd.getPrice());
                                            mSkuDetailsMap.put(e.getValue(),sd);
                                        }else{
                                            Log.d("IapHelper","iapid:"+e.getValue());
                                            temp.put("price","error");
                                        }
                                        iapInitArray.put(temp);
                                        // An owned item found here is consumed. An auto-renewing
                                        // one is first reported to Unity with state 1 as an active
                                        // subscription, and ConsumProduct then skips it.
                                        Purchase ip = inventory.getPurchase(e.getValue());
                                        if(ip!=null){
                                            if(ip.isAutoRenewing()){
                                                JSONObject repurchaseinfo=new JSONObject();
                                                try {
                                                    repurchaseinfo.put("iapid",e.getValue());
                                                    repurchaseinfo.put("state",1);
                                                } catch (JSONException e1) {
                                                    e1.printStackTrace();
                                                }
                                                UnityPlayer.UnitySendMessage("IapManager","OnIosRestoreCallBack",repurchaseinfo.toString());
                                            }

                                            ConsumProduct(ip);
                                        }

                                    }
                                    // The whole price list goes to Unity in one message, and only
                                    // after that are buys allowed.
                                    UnityPlayer.UnitySendMessage("IapManager","OnIapInitCallBack",iapInitArray.toString());
                                    mIsInit=true;

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    });
                } catch (IabHelper.IabAsyncInProgressException e) {
                    Log.e("IapHelper","launchPurchaseFlow error:"+e.toString());
                }
            }
        });
    }
    /**
     * Reads the keys amount, id, iapid, chanaliapid, type, name and des; any missing key throws
     * JSONException before anything happens. chanaliapid is the store product id sent to the
     * store, while id and iapid are only echoed back through OnBuyCallBack.
     */
    public void BuyEvent(String data) throws JSONException {
        JSONObject jb=new JSONObject(data);
        int amount=jb.getInt("amount");
        final String id=jb.getString("id");//orderindex
        final String iapid=jb.getString("iapid");//iap
        final String chaid=jb.getString("chanaliapid");
        String catagory=jb.getString("type");
        String name=jb.getString("name");
        String des=jb.getString("des");

        if(!mIsInit){
            OnBuyCallBack(id,iapid,2,chaid);
            return;
        }
        try {
            // Type "2" buys a subscription and also needs an oldsublist array of store ids being
            // replaced; any other type buys a one-time product.
            if(catagory.equals("2")) {
                List<String> oldskulist = new ArrayList<>();
                JSONArray oldSublist = jb.getJSONArray("oldsublist");
                oldskulist.clear();
                for (int i = 0; i < oldSublist.length(); i++) {
                    oldskulist.add(oldSublist.getString(i));
                }
                Log.d("IapHelper", "oldsubslist:" + oldskulist.toString());
                mHelper.launchPurchaseFlow(mainAct, chaid, "subs",oldskulist,
                                RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
                                    public void onIabPurchaseFinished(IabResult result, Purchase purchase)
                                    {
                                        if (result.isFailure()) {
                                            Log.e("IapHelper","Error purchasing: " + result);
                                            OnBuyCallBack(id,iapid,2,chaid);
                                            return;
                                        }else {
                                            // A bought subscription is stored and confirmed with
                                            // state 1. It is then sent in a second message to
                                            // OnIosRestoreCallBack with state 2, carrying the
                                            // store id.
                                            mpurchaselist.add(purchase);
                                            Log.d("IapHelper", "Purchasing Success!");
                                            OnBuyCallBack(id, iapid, 1, chaid);
                                            JSONObject retrieve=new JSONObject();
                                            try {
                                                retrieve.put("iapid",chaid);
                                                retrieve.put("state",2);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            UnityPlayer.UnitySendMessage("IapManager","OnIosRestoreCallBack",retrieve.toString());


                                        }

                                    }

                }, "");
            }else{
                mHelper.launchPurchaseFlow(mainAct, chaid, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
                    public void onIabPurchaseFinished(IabResult result, Purchase purchase)
                    {
                        if (result.isFailure()) {
                            Log.e("IapHelper","Error purchasing: " + result);
                            OnBuyCallBack(id,iapid,2,chaid);
                            return;
                        }else {
                            // The purchase stays unconsumed until Unity calls OrderRemoveEvent, so
                            // OrderCheckEvent can still confirm it.
                            mpurchaselist.add(purchase);
                            Log.d("IapHelper", "Purchasing Success!");
                            OnBuyCallBack(id,iapid,1,chaid);

                        }

                    }

                }, "");
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            // If another billing operation is running, the buy is only logged and Unity gets no
            // callback for this order.
            Log.e("IapHelper","launchPurchaseFlow error:"+e.toString());
        }

    }

    /**
     * Consumes one-time purchases asynchronously so they can be bought again. A null purchase is
     * only logged, and auto-renewing subscriptions are left alone. The consume result is only
     * logged.
     */
    void ConsumProduct(Purchase p) {
        try {
            if(p!=null){
                if(p.isAutoRenewing()){
                    return;
                }
                mHelper.consumeAsync(p, new IabHelper.OnConsumeFinishedListener() {
                    public void onConsumeFinished(Purchase purchase, IabResult result)
                    {
                        Log.d("IapHelper", "Consumption finished. Purchase: " + purchase + ", result: " + result);
                    }
                });
            }else{
                Log.d("IapHelper", "no Purchase: " + p);
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.e("IapHelper","consumeAsync error:"+e.toString());
        }
    }

    /**
     * Expects {"id":...,"chanelid":storeId}. Removes the first held purchase with that SKU and
     * consumes it; if none matches, ConsumProduct gets null and only logs.
     */
    public void OrderRemoveEvent(String data) throws JSONException {
        JSONObject jb=new JSONObject(data);
        String orderid=jb.getString("id");
        String chaid=jb.getString("chanelid");
        Purchase temp=null;
        for(int i=0;i<mpurchaselist.size();i++){
            if(chaid.equals(mpurchaselist.get(i).getSku())){
                temp= mpurchaselist.get(i);
                // Breaking right after the removal keeps the loop index from running past the
                // shortened list.
                mpurchaselist.remove(i);
                break;
            }
        }
        ConsumProduct(temp);
    }

    /**
     * Replies with state 1 if a purchase for chanaliapid is still held, otherwise state 2. The
     * list is not changed, so repeated checks give the same answer until OrderRemoveEvent runs.
     */
    public void OrderCheckEvent(String data) throws JSONException {
        JSONObject jb=new JSONObject(data);
        int amount=jb.getInt("amount");
        String str_id=jb.getString("id");
        String str_iapid=jb.getString("iapid");
        String chaid=jb.getString("chanaliapid");
        Purchase temp=null;
        for(int i=0;i<mpurchaselist.size();i++){
            if(chaid.equals(mpurchaselist.get(i).getSku())){
                temp= mpurchaselist.get(i);
                break;
            }
        }
        if(temp!=null){
            OnBuyCallBack(str_id,str_iapid,1,chaid);
        }else{
            OnBuyCallBack(str_id,str_iapid,2,chaid);
        }

    }
    /**
     * Sends {"id","iapid","state","chanelid"} to IapManager's OnIosIapCallBack; state 1 is success
     * and state 2 is failure.
     */
    public void OnBuyCallBack(String oid,String iapid,int state,String chai){
        JSONObject j= new JSONObject();
        try {
            j.put("id",oid);
            j.put("iapid",iapid);
            j.put("state",state);
            j.put("chanelid",chai);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("onOneBuyEvent","jsonstring:"+j.toString());
        UnityPlayer.UnitySendMessage("IapManager","OnIosIapCallBack",j.toString());
    }
    /**
     * Fixed channel name reported to Unity.
     */
    public String GetChannel(){
        return "google";
    }
}
