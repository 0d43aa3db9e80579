package com.tds.common.bridge;

/**
 * Stand-in for TapSDK's Unity bridge callback: the JSON answer to the game.
 */
public interface BridgeCallback {
    void onResult(String result);
}
