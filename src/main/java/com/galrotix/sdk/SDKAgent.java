/*
 * Reads the ad config at onCreate into a registry of network adapters, then routes the game's show
 * requests and lifecycle calls to them. Each config entry's name and type pick an adapter. Entries
 * without one are skipped; the rest are registered in AdRegistry.ads in file order and loaded once
 * the whole file has been read. A show request goes to the first registered ad of that type that
 * reports ready; when none does, it is logged and the game's listener hears onAdNoFound. The
 * setters only store flags in PluginConfig or the listener in AdRegistry.
 */
package com.galrotix.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galrotix.sdk.ads.AdRegistry;
import com.galrotix.sdk.ads.ad.BaseAd;
import com.galrotix.sdk.ads.ad.unity.UnityInterstitialAd;
import com.galrotix.sdk.ads.ad.unity.UnityVideoAd;
import com.galrotix.sdk.ads.ad.vungle.VungleInterstitialAd;
import com.galrotix.sdk.ads.ad.vungle.VungleVideoAd;
import com.galrotix.sdk.ads.common.AdConstants;
import com.galrotix.sdk.ads.model.AdBase;
import com.galrotix.sdk.ads.model.AdData;
import com.galrotix.sdk.log.Logger;
import com.galrotix.sdk.plugin.PluginConfig;
import com.galrotix.sdk.plugin.PluginContext;
import com.galrotix.sdk.plugin.PluginStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The ad SDK's entry: mediates videos and interstitials between the networks of the ad config
 * (assets/ads.json, in priority order).
 */
public class SDKAgent {
    /**
     * These strings are both the type values of ads.json entries and part of the keys that adapter
     * switches on.
     */
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_INTERSTITIAL = "interstitial";
    public static final String TYPE_BANNER = "banner";

    /**
     * Counted showInterstitial calls per page.
     */
    private static final Map<String, Integer> interstitialCalls = new HashMap<>();

    public static void setAdListener(AdListener listener) {
        AdRegistry.agentListener = listener;
    }

    public static void setUmengAnalyticsType(int type) {
        PluginConfig.umengAnalyticsType = type;
    }

    public static void setFacebookAnalytics(boolean enabled) {
        PluginConfig.facebookAnalytics = enabled;
    }

    public static void setHomeShowInterstitial(boolean show) {
        PluginConfig.homeShowInterstitial = show;
    }

    /**
     * Registers each config entry's adapter, stores the Vungle app id and placements, then loads
     * every ad in the config's order.
     */
    public static void onCreate(Activity activity) {
        // Set first, so the activity is reachable through PluginContext while the adapters load.
        PluginContext.activity = activity;
        PluginStore.context = activity.getApplicationContext();
        // Clearing lets a repeated onCreate rebuild the registry instead of appending to it.
        AdRegistry.ads.clear();
        // adDatas is kept index for index with AdRegistry.ads: both lists get an entry together,
        // and skipped entries go into neither.
        List<AdData> adDatas = new ArrayList<>();
        List<String> vunglePlacements = new ArrayList<>();
        // Any failure, such as a missing file, bad JSON or a missing key, is logged by the catch;
        // the entries read before it stay registered and still load.
        try (InputStream in = activity.getAssets().open("ads.json")) {
            // The \A delimiter makes next() return the whole stream as one token; an empty file
            // throws here and lands in the catch.
            JSONArray config = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < config.length(); i++) {
                JSONObject entry = config.getJSONObject(i);
                AdData adData = new AdData(entry.getString("name"), entry.getString("type"),
                        entry.getString("adId"));
                BaseAd ad = adapter(adData);
                if (ad == null) {
                    Logger.error("no adapter for " + adData.name + " " + adData.type);
                    continue;
                }
                if ("nvungle".equals(adData.name)) {
                    // Vungle's ad id is <appId>_<placement>.
                    int middle = adData.adId.indexOf("_");
                    // Example: adId app_place_2 gives the app id app and the placement place_2.
                    // Each Vungle entry overwrites vungleAppId, so the last one's app id is kept.
                    AdConstants.vungleAppId = adData.adId.substring(0, middle);
                    vunglePlacements.add(adData.adId.substring(middle + 1));
                }
                AdRegistry.ads.add(ad);
                adDatas.add(adData);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        // The list replaces any earlier one, even when it is empty.
        PluginStore.store.put("vunglePlacements", vunglePlacements);
        // Loading waits until the whole config is read, so vungleAppId and vunglePlacements are
        // already set when the first adapter loads.
        for (int i = 0; i < AdRegistry.ads.size(); i++) {
            AdRegistry.ads.get(i).loadAd(adDatas.get(i));
        }
    }

    private static BaseAd adapter(AdData adData) {
        // Keys are "name type", e.g. "unity video". Any other pair, including every banner entry,
        // returns null and the entry is skipped.
        switch (adData.name + " " + adData.type) {
            case "unity " + TYPE_VIDEO:
                return UnityVideoAd.getInstance();
            case "unity " + TYPE_INTERSTITIAL:
                return UnityInterstitialAd.getInstance();
            case "nvungle " + TYPE_VIDEO:
                return VungleVideoAd.getInstance();
            case "nvungle " + TYPE_INTERSTITIAL:
                return VungleInterstitialAd.getInstance();
            default:
                return null;
        }
    }

    public static boolean hasVideo(String page) {
        // The page is not consulted; any registered ready video ad makes this true.
        return firstReady(TYPE_VIDEO) != null;
    }

    public static void showVideo(String page) {
        show(TYPE_VIDEO, page);
    }

    /**
     * While home interstitials are off, the "home" page shows nothing.
     */
    public static void showInterstitial(String page) {
        if ("home".equals(page) && !PluginConfig.homeShowInterstitial) {
            return;
        }
        show(TYPE_INTERSTITIAL, page);
    }

    /**
     * When counted, only every every-th call for the page goes on to show.
     */
    public static void showInterstitial(boolean counted, int every, String page) {
        if (counted) {
            // Counts are kept per page in interstitialCalls and are never reset, not even by
            // onCreate. With every 3, calls 1 and 2 return, call 3 shows, and then call 6. The
            // count rises before the home-page check, so suppressed home calls still count. every
            // must not be 0, because the modulo would throw ArithmeticException.
            int calls = interstitialCalls.merge(page, 1, Integer::sum);
            if (calls % every != 0) {
                return;
            }
        }
        showInterstitial(page);
    }

    /**
     * Banners would come from a banner ad in the registry; neither network's adapter offers one.
     */
    public static void showBanner(Activity activity, int gravity) {
        // firstReady finds no banner ad, so this ends in onAdNoFound with a null page.
        show(TYPE_BANNER, null);
    }

    public static void hideBanner(Activity activity) {
    }

    private static BaseAd firstReady(String type) {
        // Registry order is the priority: an ad that is not ready is passed over for the next one
        // of the same type.
        for (BaseAd ad : AdRegistry.ads) {
            if (type.equals(ad.getAdData().type) && ad.isReady()) {
                return ad;
            }
        }
        return null;
    }

    /**
     * Shows the first ready ad of the type; with none, the listener hears onAdNoFound.
     */
    private static void show(String type, String page) {
        BaseAd ad = firstReady(type);
        if (ad != null) {
            // The show is logged before showAd runs.
            Logger.event("SDKAgent", "show", ad.getNetworkName(), type, page, null);
            ad.showAd(page);
            return;
        }
        Logger.event("SDKAgent", "onAdNoFound", null, type, page, null);
        if (AdRegistry.agentListener != null) {
            // The AdBase carries no network name, only the type and the page.
            AdRegistry.agentListener.onAdNoFound(new AdBase(null, type, page));
        }
    }

    public static void onResume(Activity activity) {
        // The activity is refreshed here too, so PluginContext follows the activity that resumed.
        PluginContext.activity = activity;
        for (BaseAd ad : AdRegistry.ads) {
            ad.onResume(activity);
        }
    }

    public static void onPause(Activity activity) {
        for (BaseAd ad : AdRegistry.ads) {
            ad.onPause(activity);
        }
    }

    public static void onDestroy(Activity activity) {
        // Destroy does not clear the registry; only onCreate does.
        for (BaseAd ad : AdRegistry.ads) {
            ad.onDestroy(activity);
        }
    }

    /**
     * Asks whether to leave the game: the confirm button calls onExit, the other onNo.
     */
    public static void showExit(final Activity activity, final ExitListener listener) {
        // The dialog is built on the UI thread, so showExit can be called from any thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Its labels, Yes and No, are what UnityHost's press matches.
                new AlertDialog.Builder(activity)
                        .setMessage("Leave the game?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onExit();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onNo();
                            }
                        })
                        .show();
            }
        });
    }

    public static void exit(Activity activity) {
        activity.finish();
    }
}
