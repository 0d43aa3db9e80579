/*
 * Partial AuthorizationCallback that keeps the authorization component's stored token in step with
 * sign-in outcomes. Success saves the token for the login type and failure clears it. Cancel and
 * both phone results do nothing. signInStart is left abstract, so subclasses must supply it.
 */
package com.xd.intl.account.callback;

import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.impl.TDSXDGAuthorizationComponent;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.entities.LoginEntryType;

public abstract class AuthorizationSaveThirdTokenStub implements AuthorizationCallback {
    /**
     * Defaults to false and is set only through the one-argument constructor; nothing in the class
     * changes it afterwards.
     */
    private boolean isAuthorization4Bind = false;


    public AuthorizationSaveThirdTokenStub() {

    }

    public AuthorizationSaveThirdTokenStub(boolean isAuthorization4Bind) {
        this.isAuthorization4Bind = isAuthorization4Bind;
    }

    public boolean isAuthorization4Bind() {
        return isAuthorization4Bind;
    }

    @Override
    public void signInSuccess(LoginEntryType loginType, SignInToken token) {
        // A subclass that overrides this must call super, or the token is not saved for the login
        // type.
        TDSXDGAuthorizationComponent.INSTANCE.saveToken(loginType, token);
    }

    @Override
    public void signInFailed(LoginEntryType type, String errMsg) {
        // Clearing on failure means a token saved by an earlier success for the same type does not
        // outlive a failed attempt.
        TDSXDGAuthorizationComponent.INSTANCE.clearToken(type);
    }

    @Override
    public void onPhoneBindStatusResult(BindStatusBean statusBean, XDGError result) {

    }

    @Override
    public void onPhoneSignInResult(SignInToken token, XDGUser user, XDGError result) {

    }

    @Override
    public void signInCancel(LoginEntryType type) {

    }
}
