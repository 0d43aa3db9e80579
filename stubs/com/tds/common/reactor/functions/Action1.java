package com.tds.common.reactor.functions;

/**
 * Stand-in for TapSDK's one-argument action.
 */
public interface Action1<T> {
    void call(T t);
}
