/*
 * Tests WYADHelper's ad flow, each test starting from an activity on which Init has run and
 * settled. They check which ads the config registers and that every one loads. They check that
 * video events send reward then close messages to the Unity player, and how ad event ids map to
 * interstitial pages. The last test checks that lifecycle calls reach both networks and restore
 * the plugin activity.
 */
package org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galrotix.sdk.ads.AdRegistry;
import com.galrotix.sdk.ads.ad.BaseAd;
import com.galrotix.sdk.ads.ad.unity.UnityInterstitialAd;
import com.galrotix.sdk.ads.ad.unity.UnityVideoAd;
import com.galrotix.sdk.ads.ad.vungle.VungleInterstitialAd;
import com.galrotix.sdk.ads.ad.vungle.VungleVideoAd;
import com.galrotix.sdk.ads.common.AdConstants;
import com.galrotix.sdk.plugin.PluginContext;
import com.galrotix.sdk.plugin.PluginStore;
import com.unity3d.ads.UnityAds;
import com.vungle.warren.Vungle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The ad SDKs keep their state for the whole JVM, so each test settles its ads before it ends.
 */
@RunWith(RobolectricTestRunner.class)
public class ADHelperTest {
    private Activity activity;

    /**
     * Settling here lets all four ads finish loading, which every test below relies on.
     */
    @Before
    public void setUp() {
        activity = UnityHost.start();
        WYADHelper.Init(activity);
        UnityHost.settle(activity);
    }

    /**
     * Counts "SDKAgent show" log lines for one page. The space after the page name keeps
     * "page=home" from also matching a longer page name that starts with home.
     */
    private static long shows(String page) {
        return UnityHost.logs("AdSdk").stream()
                .filter(m -> m.startsWith("SDKAgent show ") && m.contains("page=" + page + " ")).count();
    }

    @Test
    public void initRegistersTheConfigsAdsAndLoadsThem() {
        // List equality also fixes the registration order: Unity video, then Unity interstitial,
        // then the two Vungle ads.
        assertEquals(Arrays.<BaseAd>asList(UnityVideoAd.getInstance(), UnityInterstitialAd.getInstance(),
                VungleVideoAd.getInstance(), VungleInterstitialAd.getInstance()), AdRegistry.ads);
        assertEquals("vungleappid", AdConstants.vungleAppId);
        assertEquals(Arrays.asList("REWARDED", "INTERSTITIAL"), PluginStore.store.get("vunglePlacements"));
        assertTrue(UnityAds.isInitialized() && Vungle.isInitialized());
        for (BaseAd ad : AdRegistry.ads) {
            assertTrue(ad.getNetworkName() + " " + ad.getAdData().type, ad.isReady());
        }
    }

    @Test
    public void hasVedioOnceAVideoIsReady() {
        assertTrue(WYADHelper.HasVedio());
    }

    @Test
    public void vedioEventRewardsThenClosesEachTime() throws Exception {
        for (int i = 0; i < 2; i++) {
            WYADHelper.VedioEvent("{\"id\":4}");
            // Each event is settled before the next, so the log holds two full reward and close
            // pairs in order.
            UnityHost.settle(activity);
        }
        List<String> reward = Arrays.asList("ADManager.OnVideoReward {\"id\":4,\"state\":1}",
                "ADManager.OnVideoReward {\"id\":4,\"state\":2}");
        assertEquals(Arrays.asList(reward.get(0), reward.get(1), reward.get(0), reward.get(1)),
                UnityHost.logs("UnityPlayer"));
    }

    @Test
    public void adEventsShowInterstitialsByPageAndFindNoBanner() throws Exception {
        // Twelve ids cover 1 to 8, with 3 and 4 each sent three times. Even so, each of the four
        // pages must show exactly once, and the only no-fill is the single banner request.
        for (int id : new int[]{3, 8, 3, 7, 3, 4, 4, 4, 5, 6, 1, 2}) {
            WYADHelper.ADEvent("{\"id\":" + id + "}");
            UnityHost.settle(activity);
        }
        assertEquals(1, shows("home"));
        assertEquals(1, shows("pause"));
        assertEquals(1, shows("success"));
        assertEquals(1, shows("failed"));
        assertEquals(Collections.singletonList("SDKAgent onAdNoFound name=null type=banner page=null null"),
                UnityHost.logs("AdSdk").stream().filter(m -> m.contains("onAdNoFound")).toList());
    }

    @Test
    public void lifecycleReachesEveryAd() {
        // Clears the stored activity so the assertion below shows that the lifecycle calls set it
        // back.
        PluginContext.activity = null;
        WYADHelper.onResume();
        WYADHelper.onPause();
        WYADHelper.onDestroy();
        assertSame(activity, PluginContext.activity);
        for (String event : new String[]{"onResume", "onPause", "onDestroy"}) {
            // Each network has two registered ads, and each ad must log every lifecycle event,
            // hence two lines per event and network.
            assertEquals(2, Collections.frequency(UnityHost.logs("AdSdk"), "unity " + event));
            assertEquals(2, Collections.frequency(UnityHost.logs("AdSdk"), "nvungle " + event));
        }
        // onDestroy is passed on to the ads but must not finish the activity.
        assertFalse(activity.isFinishing());
    }
}
