/*
 * Static entry points for Unity that forward billing calls to one shared IapHelper. Init, which
 * WYSdkHelper's constructor calls, must run before any other method. InitEvent must then complete
 * before buys succeed.
 */
package org;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;

public class WYIapHelper {
    static IapHelper miapHelper;
    public static void Init(Activity act){
        miapHelper=new IapHelper(act);
    }
    public static String GetChannel(){
        return miapHelper.GetChannel();
    }
    public static void InitEvent(String data) throws JSONException {
        miapHelper.InitEvent(data);
    }

    public static void BuyEvent(String data) throws JSONException {
        miapHelper.BuyEvent(data);
    }
    public static void OrderCheckEvent(String data) throws JSONException {
        miapHelper.OrderCheckEvent(data);
    }
    public static void OrderRemoveEvent(String data) throws JSONException {
        miapHelper.OrderRemoveEvent(data);
    }
    public static  void onDestroy(){
        miapHelper.onDestroy();
    }
    /**
     * The host activity must send its results through here so purchase flows complete.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data){
      return  miapHelper.onActivityResult(requestCode,resultCode,data);

    }
}
