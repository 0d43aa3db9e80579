/*
 * Pairs a start hook with a destroy hook for objects that run a sign-in.
 */
package com.xd.intl.account.base;

public interface ISignInLifecycle {
    void start();

    void destroy();
}
