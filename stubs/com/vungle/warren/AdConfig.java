package com.vungle.warren;

import android.util.Log;

/**
 * Stand-in for the Vungle SDK's play options; each setting is only logged.
 */
public class AdConfig {
    public void setAutoRotate(boolean autoRotate) {
        Log.d("AdConfig", "setAutoRotate " + autoRotate);
    }

    public void setBackButtonImmediatelyEnabled(boolean enabled) {
        Log.d("AdConfig", "setBackButtonImmediatelyEnabled " + enabled);
    }
}
