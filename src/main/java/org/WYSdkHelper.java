/*
 * Static front for platform calls. Constructing it stores the activity, sets up billing through
 * WYIapHelper.Init and creates the SdkHelper that every static method uses.
 */
package org;

import android.app.Activity;

public class WYSdkHelper {
    static SdkHelper msdkHelper;
    static Activity mact;
    public WYSdkHelper(Activity act){
        mact=act;
        // Constructing it again replaces both shared helpers.
        WYIapHelper.Init(act);
        msdkHelper=new SdkHelper(act);
    }

    public static void AutoLogin(){
        msdkHelper.AutoLogin();
    }
    public static void Login(){
        msdkHelper.Login();
    }
    public static void Exit(){
        msdkHelper.Exit();
    }
    public static void Rate(){
        msdkHelper.Rate();
    }
    public static String GetMuid(){
        return msdkHelper.GetMuid();
    }
    public static void SetMuid(String muid){
        msdkHelper.SetMuid(muid);
    }
    public static boolean CanRate(){
        return msdkHelper.CanRate();
    }


}
