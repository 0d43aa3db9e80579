/*
 * Callback contract for a sign-in flow. It reports the start, then cancel, failure or success for
 * a login entry type. Two phone-specific results pass an error object alongside the outcome.
 */
package com.xd.intl.account.callback;

import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.entities.LoginEntryType;

public interface AuthorizationCallback {

    void signInStart();

    void signInCancel(LoginEntryType type);

    void signInFailed(LoginEntryType type, String errMsg);

    void signInSuccess(LoginEntryType type, SignInToken token);


    void onPhoneBindStatusResult(BindStatusBean statusBean, XDGError result);

    void onPhoneSignInResult(SignInToken token, XDGUser user, XDGError result);
}
