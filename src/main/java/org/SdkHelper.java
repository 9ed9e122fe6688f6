/*
 * Handles account, exit and rating calls made through WYSdkHelper. The login hooks are empty and
 * the user id is only stored and returned. Exit shows the SDKAgent exit dialog, and Rate opens
 * this app's store page.
 */
package org;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.galrotix.sdk.ExitListener;
import com.galrotix.sdk.SDKAgent;

public class SdkHelper extends SdkHelperBase{
    private Activity mainAct;
    /**
     * Null until SetMuid is called.
     */
    private String muid;
    public SdkHelper(Activity act){
        mainAct=act;

    }

    public String GetMuid(){
        return muid;
    };
    public void SetMuid(String id){
        muid=id;
    }
    public void AutoLogin(){

    }
    public void Login(){

    }
    public void Exit(){
        SDKAgent.showExit(mainAct, new ExitListener() {
            @Override
            public void onNo() {

            }

            // Only confirming the dialog closes the app through SDKAgent; declining does nothing.
            @Override
            public void onExit() {
                SDKAgent.exit(mainAct);
            }
        });
    }
    public void Rate(){
        mainAct.runOnUiThread (new  Runnable(){
            public void run() {
                try {
                    final Uri marketUri = Uri.parse("market://details?id=" + mainAct.getPackageName());
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mainAct.startActivity(marketIntent);
                } catch (Exception e) {

                }
            }
        });
    }

}
