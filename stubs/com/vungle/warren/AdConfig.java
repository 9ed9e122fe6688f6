package com.vungle.warren;

/**
 * Stand-in for the Vungle SDK's play options; the stand-in only keeps them.
 */
public class AdConfig {
    boolean autoRotate;
    boolean backButtonImmediatelyEnabled;

    public void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
    }

    public void setBackButtonImmediatelyEnabled(boolean enabled) {
        backButtonImmediatelyEnabled = enabled;
    }
}
