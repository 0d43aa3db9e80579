package com.tds.common.tracker.model;

/**
 * Stand-in for TapSDK's record of one connectivity check.
 */
public class NetworkStateModel {
    public int httpCode;
    public String sessionId;
    public long delay;
    public String host;

    public NetworkStateModel withHttpCode(int httpCode) {
        this.httpCode = httpCode;
        return this;
    }

    public NetworkStateModel withSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public NetworkStateModel withDelay(long delay) {
        this.delay = delay;
        return this;
    }

    public NetworkStateModel withHost(String host) {
        this.host = host;
        return this;
    }
}
