/*
 * Phone verification-code sign-in task that shows a dialog fragment as a child of the host
 * fragment and hands it the authorization callback, which receives the results. A bind-flow
 * callback gets the bind-process dialog; any other callback gets the login-process dialog, and the
 * sub login type "text" is logged.
 */
package com.xd.intl.account.impl;

import android.app.Fragment;
import android.content.Intent;

import com.xd.intl.account.base.AbstractSignInTask;
import com.xd.intl.account.callback.AuthorizationCallback;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.ui.PhoneVerificationCodeSignInFragment;
import com.xd.intl.common.tracker.aliyun.LoginLogger;
import com.xd.intl.common.utils.TDSLogger;

public class PhoneVerificationCodeSignInImpl extends AbstractSignInTask {

    public PhoneVerificationCodeSignInImpl(Fragment fragment, AuthorizationCallback authorizationCallback) {
        super(fragment, authorizationCallback);
    }

    /**
     * 手机验证码登录
     */
    @Override
    public void login() {
        super.login();
        TDSLogger.i("[AuthorizationLogger] PhoneVerificationCode Sign In start");
        // Needs a host fragment attached to an activity; otherwise it logs and returns without
        // calling the callback at all.
        if (mFragment == null || mFragment.getActivity() == null) {
            TDSLogger.e("PhoneVerificationCode Sign In error, fragment or it not attached an activity");
            return;
        }
        PhoneVerificationCodeSignInFragment phoneSignInFragment = null;
        // Only an AuthorizationSaveThirdTokenStub can request the bind flow; any other callback
        // type always gets the login dialog.
        if (mCallback instanceof AuthorizationSaveThirdTokenStub) {
            if (((AuthorizationSaveThirdTokenStub) mCallback).isAuthorization4Bind()) {
                phoneSignInFragment = PhoneVerificationCodeSignInFragment.Companion.newBindProcessInstance(true, null, mCallback);
            }
        }
        // The null check is also what selects the login-process dialog when isAuthorization4Bind()
        // is false.
        if (phoneSignInFragment == null) {
            LoginLogger.getInstance().setSubLoginType("text");
            phoneSignInFragment = PhoneVerificationCodeSignInFragment.Companion.newLoginProcessInstance(mCallback);
        }
        if (!phoneSignInFragment.isAdded()) {
            // Shown on the host's child fragment manager, so the dialog's lifetime follows the
            // host fragment.
            phoneSignInFragment.show(mFragment.getChildFragmentManager(), "PhoneVerificationCodeSignInFragment");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void release() {
        super.release();
    }
}
