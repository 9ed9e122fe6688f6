package com.galrotix.sdk.plugin;

import android.app.Activity;

public class PluginContext {
    /**
     * The game's activity: set by SDKAgent.onCreate and onResume.
     */
    public static Activity activity;
}
