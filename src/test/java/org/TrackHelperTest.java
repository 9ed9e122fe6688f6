/*
 * Checks that each static TrackHelper call reaches the Umeng game analytics, in order and with its
 * values, via the UMGameAgent log lines.
 */
package org;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TrackHelperTest {
    @Test
    public void eachCallReachesTheAnalyticsWithItsValues() {
        new TrackHelper(UnityHost.start());
        TrackHelper.OnPause();
        TrackHelper.OnResume();
        TrackHelper.TrackLevelUp(5);
        // Codes 1, 2 and 3 must log the start, finish and fail of the level, and code 4 must log
        // nothing.
        TrackHelper.TrackPlayLevel(1, "L1");
        TrackHelper.TrackPlayLevel(2, "L1");
        TrackHelper.TrackPlayLevel(3, "L2");
        TrackHelper.TrackPlayLevel(4, "L3");
        // Expects number 0, then the fourth argument as source and the third as amount.
        TrackHelper.TrackPay(0.5f, "coin30", 1, 2);
        // TrackEvent must log only for two elements, and TrackEventValue only for three.
        TrackHelper.TrackEvent("[\"evt\",{\"k\":\"v\"}]");
        TrackHelper.TrackEvent("[\"evt\",{\"k\":\"v\"},3]");
        TrackHelper.TrackEventValue("[\"evt\",{\"k\":\"v\"},3]");
        TrackHelper.TrackEventValue("[\"evt\",{\"k\":\"v\"}]");

        assertEquals(Arrays.asList("setScenarioType E_UM_GAME", "init", "onPause", "onResume",
                "setPlayerLevel 5", "startLevel L1", "finishLevel L1", "failLevel L2",
                "pay 0.5 coin30 0 2 1", "onEvent evt {k=v}", "onEventValue evt {k=v} 3"),
                UnityHost.logs("UMGameAgent"));
    }
}
