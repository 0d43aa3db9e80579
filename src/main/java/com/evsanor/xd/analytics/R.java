package com.evsanor.xd.analytics;

public final class R {
    private R() {
    }
}
