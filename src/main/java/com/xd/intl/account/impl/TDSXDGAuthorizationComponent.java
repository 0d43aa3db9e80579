/*
 * Singleton authorization entry point. with() wraps an Activity or Fragment in a new
 * AuthorizationTask. The token-preference methods forward to a single AuthorizationPreferenceImpl
 * that is created on first use.
 */
package com.xd.intl.account.impl;

import android.app.Activity;
import android.app.Fragment;

import com.xd.intl.account.base.AuthorizationTask;
import com.xd.intl.account.base.IAuthorizationLanguage;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.model.AuthorizationPreferenceImpl;
import com.xd.intl.account.model.IAuthorizationPreference;
import com.xd.intl.common.entities.LoginEntryType;

public enum TDSXDGAuthorizationComponent implements IAuthorizationPreference, IAuthorizationLanguage {

    INSTANCE;

    private IAuthorizationPreference mPreference;

    /**
     * Each call returns a new task, so separate sign-ins share no task state through this enum.
     */
    public AuthorizationTask with(Activity activity) {
        return new AuthorizationTask(activity);
    }

    public AuthorizationTask with(Fragment fragment) {
        return new AuthorizationTask(fragment);
    }

    @Override
    public void saveToken(LoginEntryType loginType, SignInToken signInToken) {
        getAuthorizationPreferenceImpl().saveToken(loginType, signInToken);
    }

    @Override
    public SignInToken getToken(int loginType) {
        return getAuthorizationPreferenceImpl().getToken(loginType);
    }

    @Override
    public SignInToken getCurrentThirdToken() {
        return getAuthorizationPreferenceImpl().getCurrentThirdToken();
    }

    @Override
    public void clearToken(LoginEntryType loginType) {
        getAuthorizationPreferenceImpl().clearToken(loginType);
    }

    @Override
    public void clearCurrentThirdToken() {
        getAuthorizationPreferenceImpl().clearCurrentThirdToken();
    }

    @Override
    public void clearToken() {
        getAuthorizationPreferenceImpl().clearToken();
    }

    @Override
    public void setLanguage(int language) {

    }

    /**
     * Created on first use and shared by every preference call.
     */
    private IAuthorizationPreference getAuthorizationPreferenceImpl() {
        if (mPreference == null) {
            mPreference = new AuthorizationPreferenceImpl();
        }
        return mPreference;
    }
}
