/*
 * Contract for saving, reading and clearing sign-in tokens by login type and for tracking the
 * current one; getToken takes a raw int type, while the save and per-type clear methods take
 * LoginEntryType.
 */
package com.xd.intl.account.model;

import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.common.entities.LoginEntryType;

public interface IAuthorizationPreference {
    public void saveToken(LoginEntryType type, SignInToken token);

    public SignInToken getToken(int type);

    public SignInToken getCurrentThirdToken();

    public void clearToken(LoginEntryType type);

    public void clearCurrentThirdToken();

    public void clearToken();

}
