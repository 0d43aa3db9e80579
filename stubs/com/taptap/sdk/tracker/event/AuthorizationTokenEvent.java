package com.taptap.sdk.tracker.event;

/**
 * Stand-in for TapSDK's event of a TapTap authorization step (token), posted on its RxBus.
 */
public class AuthorizationTokenEvent {
}
