/*
 * Sends all SDK logging to Android's log under the tag AdSdk. event joins its parts into one info
 * line and prints null for absent parts, e.g. "SDKAgent show name=unity type=video page=null
 * null".
 */
package com.galrotix.sdk.log;

import android.util.Log;

public class Logger {
    private static final String TAG = "AdSdk";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void event(String tag, String event, String name, String type, String page,
                             String message) {
        Log.i(TAG, tag + " " + event + " name=" + name + " type=" + type + " page=" + page + " "
                + message);
    }
}
