/*
 * Signs in with the Facebook SDK. The constructor registers one callback with the shared
 * LoginManager through a CallbackManager. login logs out the current Facebook account and starts
 * login from the fragment with the configured permissions. The host must forward onActivityResult
 * so the CallbackManager can route the result to the success, cancel or error branch. release
 * unregisters that callback and drops the manager, after which results are no longer forwarded.
 */
package com.xd.third.login.impl;

import android.app.Fragment;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.xd.intl.account.base.AbstractSignInTask;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;

import java.util.ArrayList;
import java.util.List;

public class FacebookSignInImpl extends AbstractSignInTask {

    /**
     * Links forwarded activity results to the callback registered in the constructor; set to null
     * by release.
     */
    private CallbackManager mCallbackManager = CallbackManager.Factory.create();

    public FacebookSignInImpl(Fragment fragment, AuthorizationSaveThirdTokenStub callback) {
        super(fragment, callback);

        // Registered at construction rather than in login, so one registration serves repeated
        // login calls until release.
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        TDSLogger.i("[AuthorizationLogger] Facebook SignIn Success");
                        // The token holds the access token string and then the Facebook user id.
                        mCallback.signInSuccess(LoginEntryType.FACEBOOK,
                                new SignInToken(LoginEntryType.FACEBOOK.getType(),
                                        loginResult.getAccessToken().getToken(),
                                        loginResult.getAccessToken().getUserId()));
                    }

                    @Override
                    public void onCancel() {
                        TDSLogger.i("[AuthorizationLogger] Facebook SignIn onCancel");
                        mCallback.signInCancel(LoginEntryType.FACEBOOK);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        TDSLogger.i("[AuthorizationLogger] Facebook SignIn onFailed" + error.getMessage());
                        mCallback.signInFailed(LoginEntryType.FACEBOOK, error.getMessage());
                    }
                });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TDSLogger.i("[AuthorizationLogger] Facebook SignIn result");

        // After release the manager is null and the result is ignored.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void login() {
        super.login();
        TDSLogger.i("[AuthorizationLogger] Facebook SignIn");
        // 登录前先退出之前的 facebook 账号
        LoginManager.getInstance().logOut();

        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        List<String> permissionList = null;
        if (config != null && config.facebookConfig != null) {
            permissionList = config.facebookConfig.permissionList;
        }
        // When the config gives no permissions, either null or an empty list, login falls back to
        // the single "public_profile" permission.
        if (permissionList == null || permissionList.size() == 0) {
            permissionList = new ArrayList<>(1);
            permissionList.add("public_profile");
        }
        // Passing the fragment makes the SDK start its login screen from it, so the result arrives
        // in that fragment's onActivityResult.
        LoginManager.getInstance().logIn(mFragment, permissionList);
    }

    @Override
    public void release() {
        super.release();
        if (mCallbackManager != null) {
            // Unregistering from the singleton LoginManager stops it from calling into this
            // released task.
            LoginManager.getInstance().unregisterCallback(mCallbackManager);
            mCallbackManager = null;
        }
    }

}
