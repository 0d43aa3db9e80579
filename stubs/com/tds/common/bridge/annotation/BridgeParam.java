package com.tds.common.bridge.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for TapSDK's bridge annotation: the name Unity uses for a param.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface BridgeParam {
    String value();
}
