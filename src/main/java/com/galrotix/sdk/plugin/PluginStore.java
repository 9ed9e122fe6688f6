/*
 * Process-wide key-value map and application context, filled by SDKAgent.onCreate.
 */
package com.galrotix.sdk.plugin;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PluginStore {
    public static final Map<String, Object> store = new HashMap<>();
    public static Context context;
}
