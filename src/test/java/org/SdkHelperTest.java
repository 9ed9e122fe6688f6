/*
 * Tests WYSdkHelper's static calls on a new activity. setUp clears both static helper references
 * before constructing WYSdkHelper, so every test sees helpers made by that constructor alone. The
 * tests cover the exit dialog, the rate intent, the stored muid and the login calls.
 */
package org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SdkHelperTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = UnityHost.start();
        // Without this reset, a helper left by an earlier test would make the non-null checks pass
        // regardless of the constructor.
        WYIapHelper.miapHelper = null;
        WYSdkHelper.msdkHelper = null;
        new WYSdkHelper(activity);
    }

    @Test
    public void constructorMakesBillingAndSdkHelpers() {
        assertNotNull(WYIapHelper.miapHelper);
        assertNotNull(WYSdkHelper.msdkHelper);
    }

    @Test
    public void exitFinishesOnlyOnConfirm() {
        WYSdkHelper.Exit();
        // The negative button dismisses the dialog and leaves the activity running. Only the
        // positive button finishes it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        UnityHost.settle(activity);
        assertFalse(activity.isFinishing());

        WYSdkHelper.Exit();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        UnityHost.settle(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateOpensThePackagesStorePage() {
        WYSdkHelper.Rate();
        // Rate starts an activity on a market details URI for the app's package.
        assertEquals("market://details?id=com.supertrampers.shootgun",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void muidIsStoredAndLoginsDoNothing() {
        assertNull(WYSdkHelper.GetMuid());
        // The value set here is what GetMuid returns. AutoLogin and Login leave it unchanged.
        WYSdkHelper.SetMuid("u-42");
        WYSdkHelper.AutoLogin();
        WYSdkHelper.Login();
        assertEquals("u-42", WYSdkHelper.GetMuid());
        assertTrue(WYSdkHelper.CanRate());
    }
}
