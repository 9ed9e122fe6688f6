package com.unity3d.ads.webview;

import android.util.Log;

/**
 * Stand-in for the Unity Ads SDK's web view: the setting is only logged.
 */
public class WebView {
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        Log.d("WebView", "setWebContentsDebuggingEnabled " + enabled);
    }
}
