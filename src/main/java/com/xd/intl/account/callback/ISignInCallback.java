/*
 * Minimal two-outcome sign-in listener; neither method carries details of the result.
 */
package com.xd.intl.account.callback;

public interface ISignInCallback {

    void loginSuccess();

    void loginFailed();
}
