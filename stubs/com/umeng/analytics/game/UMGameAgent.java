/*
 * Each method only writes a debug line under tag UMGameAgent and returns, so nothing is sent and
 * every context argument goes unused.
 */
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Stand-in for Umeng's game analytics: each call is logged with its values.
 */
public class UMGameAgent {
    private static final String TAG = "UMGameAgent";

    public static void setScenarioType(Context context, MobclickAgent.EScenarioType type) {
        Log.d(TAG, "setScenarioType " + type);
    }

    public static void init(Context context) {
        Log.d(TAG, "init");
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause");
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume");
    }

    public static void setPlayerLevel(int level) {
        Log.d(TAG, "setPlayerLevel " + level);
    }

    public static void startLevel(String level) {
        Log.d(TAG, "startLevel " + level);
    }

    public static void finishLevel(String level) {
        Log.d(TAG, "finishLevel " + level);
    }

    public static void failLevel(String level) {
        Log.d(TAG, "failLevel " + level);
    }

    public static void pay(double money, String item, int number, int source, int amount) {
        Log.d(TAG, "pay " + money + " " + item + " " + number + " " + source + " " + amount);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.d(TAG, "onEvent " + eventId + " " + map);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map,
                                    int value) {
        Log.d(TAG, "onEventValue " + eventId + " " + map + " " + value);
    }
}
