package com.galrotix.sdk;

/**
 * The answer to SDKAgent.showExit's dialog.
 */
public interface ExitListener {
    void onNo();

    void onExit();
}
