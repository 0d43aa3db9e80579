package com.tds.common.bridge;

/**
 * Stand-in for TapSDK's mark of a service that Unity calls through the bridge.
 */
public interface IBridgeService {
}
