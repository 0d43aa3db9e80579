/*
 * Base for sign-in tasks that holds the fragment and callback. login reports signInStart to the
 * callback, and release drops both references.
 */
package com.xd.intl.account.base;

import android.app.Fragment;

import com.xd.intl.account.callback.AuthorizationCallback;

public abstract class AbstractSignInTask implements ISignInTask {

    protected AuthorizationCallback mCallback;
    protected Fragment mFragment;

    public AbstractSignInTask(Fragment fragment, AuthorizationCallback callback) {
        this.mFragment = fragment;
        this.mCallback = callback;
    }

    @Override
    public void release() {
        mCallback = null;
        mFragment = null;
    }

    @Override
    public void login() {
        // Must run before release, because release sets mCallback to null.
        mCallback.signInStart();
    }
}
