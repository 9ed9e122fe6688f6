/*
 * Follows two Vungle error paths on the video ad. A startLoad that fails with error 9 makes the
 * adapter initialize Vungle again and report the error to AdRegistry. A play error that arrives
 * while a load is marked pending leaves that load in place, so a later loadAd sends no new
 * REWARDED load.
 */
package com.galrotix.sdk.ads.ad.vungle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.vungle.warren.error.VungleException;

import org.UnityHost;
import org.WYADHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VungleErrorsTest {
    @Test
    public void loadErrorNineReinitsAndPlayErrorLeavesTheLoadPending() {
        Activity activity = UnityHost.start();
        WYADHelper.Init(activity);
        VungleVideoAd ad = VungleVideoAd.getInstance();
        ad.startLoad(0);
        UnityHost.settle(activity);
        // Two "init " lines: the first from Init, the second from the reinit after error 9.
        assertEquals(2, UnityHost.logs("Vungle").stream().filter(m -> m.startsWith("init ")).count());
        assertTrue(UnityHost.logs("AdSdk").contains("AdRegistry onAdError name=nvungle type=video page=null Vungle error 9"));

        ad.markLoading();
        ad.playCallback.onError(ad.placementId, new VungleException(VungleException.AD_NOT_LOADED));
        // Clears the log so that only calls made by the next loadAd are checked.
        ShadowLog.clear();
        ad.loadAd(ad.getAdData());
        assertFalse(UnityHost.logs("Vungle").contains("loadAd REWARDED"));
    }
}
