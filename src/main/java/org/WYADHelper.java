/*
 * Static entry points for Unity that forward to one shared ADHelper. Init must run first, because
 * every other method calls through the field it sets.
 */
package org;

import android.app.Activity;

import org.json.JSONException;

public class WYADHelper {
    static ADHelper adHelper;
    public static void Init(Activity act){
        adHelper=new ADHelper(act);
    }

    public static boolean HasVedio(){
        return adHelper.HasVedio();
    }
    /**
     * Passes the JSON video request on; the result reaches Unity later through the ad listener.
     */
    public static void VedioEvent(String data) throws JSONException {
        adHelper.PlayVedio(data);
    }

    public static  void ADEvent(String data) throws JSONException {
        adHelper.ADEvent(data);
    }
    public static void onResume(){ adHelper.onResume();}
    public static void onPause(){ adHelper.onPause();}
    public static void onDestroy(){
        adHelper.onDestroy();
    }

}
