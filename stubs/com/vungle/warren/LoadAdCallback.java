package com.vungle.warren;

/**
 * Stand-in for the Vungle SDK's load callback.
 */
public interface LoadAdCallback {
    void onAdLoad(String id);

    void onError(String id, Throwable cause);
}
