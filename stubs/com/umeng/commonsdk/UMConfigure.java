package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's configuration: each call is logged with its values.
 */
public class UMConfigure {
    public static void setLogEnabled(boolean enabled) {
        Log.d("UMConfigure", "setLogEnabled " + enabled);
    }

    public static void init(Context context, int deviceType, String pushSecret) {
        Log.d("UMConfigure", "init " + deviceType + " " + pushSecret);
    }
}
