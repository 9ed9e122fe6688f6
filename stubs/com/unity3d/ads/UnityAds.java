package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Unity Ads SDK. The game's placements come from the property
 * unityads.placements (default "video,rewardedVideo"); "video" is the default placement. After
 * initialize each placement turns ready; a shown placement starts, finishes in the state that the
 * property unityads.finish names (default COMPLETED) and turns ready again. Callbacks are posted to the main looper.
 */
public class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { INITIALIZE_FAILED, SHOW_ERROR }

    private static final String DEFAULT_PLACEMENT = "video";
    private static final Set<String> ready = new HashSet<>();
    private static IUnityAdsExtendedListener listener;
    private static boolean initialized = false;

    public static void initialize(Activity activity, String gameId,
                                  IUnityAdsExtendedListener adsListener) {
        Log.d("UnityAds", "initialize " + gameId);
        listener = adsListener;
        if (TextUtils.isEmpty(gameId)) {
            post(() -> listener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "empty game id"));
            return;
        }
        initialized = true;
        for (String placement : System.getProperty("unityads.placements", "video,rewardedVideo").split(",")) {
            if (!placement.isEmpty()) {
                turnReady(placement);
            }
        }
    }

    private static void turnReady(String placement) {
        post(() -> {
            ready.add(placement);
            listener.onUnityAdsReady(placement);
        });
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady() {
        return isReady(DEFAULT_PLACEMENT);
    }

    public static boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    public static void show(Activity activity) {
        show(activity, DEFAULT_PLACEMENT);
    }

    public static void show(Activity activity, String placementId) {
        Log.d("UnityAds", "show " + placementId);
        if (!ready.remove(placementId)) {
            post(() -> listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, placementId + " is not ready"));
            return;
        }
        post(() -> {
            listener.onUnityAdsStart(placementId);
            listener.onUnityAdsFinish(placementId,
                    FinishState.valueOf(System.getProperty("unityads.finish", "COMPLETED")));
        });
        turnReady(placementId);
    }
}
