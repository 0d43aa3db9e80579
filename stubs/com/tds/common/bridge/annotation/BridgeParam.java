package com.tds.common.bridge.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for TapSDK's bridge annotation: the name Unity uses for a param, and an array param's element type.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface BridgeParam {
    String value();

    /** The element type of an array param. */
    Class<?> arrayClz() default Object.class;
}
