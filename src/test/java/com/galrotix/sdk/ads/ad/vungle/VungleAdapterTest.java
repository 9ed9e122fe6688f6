/*
 * Checks that Vungle serves ads when the empty unityads.placements property leaves Unity with
 * nothing ready. One video event with id 8, two with id 9 and one ad event with id 5 go through
 * WYADHelper. The Unity player must get state 2 for id 8, and a state 1 then state 2 pair for each
 * id 9 event. The Vungle log must hold two rewarded plays and one interstitial play.
 */
package com.galrotix.sdk.ads.ad.vungle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.UnityHost;
import org.WYADHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VungleAdapterTest {
    @Test
    public void vungleServesWhenUnityHasNothingReady() throws Exception {
        // Set before Init, so the ads are set up with no Unity placements.
        System.setProperty("unityads.placements", "");
        Activity activity = UnityHost.start();
        WYADHelper.Init(activity);
        WYADHelper.VedioEvent("{\"id\":8}");
        UnityHost.settle(activity);
        for (int i = 0; i < 2; i++) {
            WYADHelper.VedioEvent("{\"id\":9}");
            UnityHost.settle(activity);
        }
        WYADHelper.ADEvent("{\"id\":5}");
        UnityHost.settle(activity);

        assertEquals(Arrays.asList("ADManager.OnVideoReward {\"id\":8,\"state\":2}",
                "ADManager.OnVideoReward {\"id\":9,\"state\":1}", "ADManager.OnVideoReward {\"id\":9,\"state\":2}",
                "ADManager.OnVideoReward {\"id\":9,\"state\":1}", "ADManager.OnVideoReward {\"id\":9,\"state\":2}"),
                UnityHost.logs("UnityPlayer"));
        // Three video events give only two rewarded plays, matching the two id 9 events that
        // reported a reward.
        assertEquals(2, Collections.frequency(UnityHost.logs("Vungle"), "playAd REWARDED"));
        assertEquals(1, Collections.frequency(UnityHost.logs("Vungle"), "playAd INTERSTITIAL"));
    }
}
