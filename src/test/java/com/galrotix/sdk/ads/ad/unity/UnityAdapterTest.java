/*
 * Runs one Unity Ads session end to end. WYADHelper.Init starts the SDK, and UnityHost.settle lets
 * the posted work finish. The test then shows a video and an interstitial through SDKAgent and
 * records every callback its AdListener hears. The expected order has each ad closing and then
 * loading again. A second video, with the finish state set to SKIPPED through a system property,
 * must close and reload without a reward.
 */
package com.galrotix.sdk.ads.ad.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galrotix.sdk.AdListener;
import com.galrotix.sdk.SDKAgent;
import com.galrotix.sdk.ads.model.AdBase;

import org.UnityHost;
import org.WYADHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityAdapterTest {
    @Test
    public void initOnceThenShowsRouteRewardAndCloseToTheSdkListener() {
        Activity activity = UnityHost.start();
        WYADHelper.Init(activity);
        UnityHost.settle(activity);
        // Init must have initialized the SDK exactly once, as seen under the UnityAds log tag.
        assertEquals(Collections.singletonList("initialize 0000000"), UnityHost.logs("UnityAds"));
        assertEquals("a release build keeps ad web views closed to debugging",
                Collections.emptyList(), UnityHost.logs("WebView"));
        assertTrue(UnityVideoAd.getInstance().isReady() && UnityInterstitialAd.getInstance().isReady());

        List<String> heard = new ArrayList<>();
        SDKAgent.setAdListener(new AdListener() {
            public void onAdError(AdBase adBase, String message, Exception e) {
                heard.add("error " + message);
            }

            public void onAdLoadSucceeded(AdBase adBase) {
                heard.add("loaded " + adBase.type + " " + adBase.page);
            }

            public void onRewarded(AdBase adBase) {
                heard.add("rewarded " + adBase.type + " " + adBase.page);
            }

            public void onAdClosed(AdBase adBase) {
                heard.add("closed " + adBase.type + " " + adBase.page);
            }

            public void onAdNoFound(AdBase adBase) {
                heard.add("none " + adBase.type);
            }
        });
        SDKAgent.showVideo("main");
        SDKAgent.showInterstitial("success");
        // Settling runs the queued show and reload work, so the listener has heard every callback
        // before the list is checked.
        UnityHost.settle(activity);

        assertEquals(Arrays.asList("rewarded video main", "closed video main", "loaded video main",
                "closed interstitial success", "loaded interstitial success"), heard);
        // Both ads are ready again after being shown, because each close is followed by a fresh
        // load.
        assertTrue(UnityVideoAd.getInstance().isReady() && UnityInterstitialAd.getInstance().isReady());

        heard.clear();
        // Set only around this one show and cleared right after settling, so later shows finish
        // normally.
        System.setProperty("unityads.finish", "SKIPPED");
        SDKAgent.showVideo("main");
        UnityHost.settle(activity);
        System.clearProperty("unityads.finish");
        assertEquals("a skipped video earns no reward",
                Arrays.asList("closed video main", "loaded video main"), heard);
    }
}
