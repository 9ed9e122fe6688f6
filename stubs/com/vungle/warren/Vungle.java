/*
 * Tracks which placements init named and which are loaded, and fails calls made out of that order
 * with VungleException codes.
 */
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.vungle.warren.error.VungleException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Vungle SDK. init succeeds for any non-empty app id; a placement given to init
 * loads, plays once (start, then a completed end) and must be loaded again. Callbacks are posted
 * to the main looper.
 */
public class Vungle {
    public enum Consent { OPTED_IN, OPTED_OUT }

    private static final String TAG = "Vungle";
    private static final List<String> placements = new ArrayList<>();
    private static final Set<String> loaded = new HashSet<>();
    private static boolean initialized = false;

    public static void init(Collection<String> placementIds, String appId, Context context,
                            InitCallback callback) {
        // The context is unused, and onAutoCacheAdAvailable is never called.
        Log.d(TAG, "init " + appId + " " + placementIds);
        post(() -> {
            if (TextUtils.isEmpty(appId)) {
                callback.onError(new VungleException(VungleException.NO_APP_ID));
                return;
            }
            placements.clear();
            placements.addAll(placementIds);
            initialized = true;
            callback.onSuccess();
        });
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Only logs, so no consent setting is kept.
     */
    public static void updateConsentStatus(Consent consent) {
        Log.d(TAG, "updateConsentStatus " + consent);
    }

    public static void loadAd(String id, LoadAdCallback callback) {
        Log.d(TAG, "loadAd " + id);
        if (!initialized) {
            post(() -> callback.onError(id, new VungleException(VungleException.VUNGLE_NOT_INITIALIZED)));
        } else if (!placements.contains(id)) {
            post(() -> callback.onError(id, new VungleException(VungleException.PLACEMENT_NOT_FOUND)));
        } else {
            post(() -> {
                loaded.add(id);
                callback.onAdLoad(id);
            });
        }
    }

    public static boolean canPlayAd(String id) {
        return loaded.contains(id);
    }

    /**
     * config is ignored, and every play reports completed with no click.
     */
    public static void playAd(String id, AdConfig config, PlayAdCallback callback) {
        Log.d(TAG, "playAd " + id);
        if (!loaded.remove(id)) {
            post(() -> callback.onError(id, new VungleException(VungleException.AD_NOT_LOADED)));
            return;
        }
        post(() -> {
            callback.onAdStart(id);
            callback.onAdEnd(id, true, false);
        });
    }
}
