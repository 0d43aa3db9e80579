/*
 * Guest sign-in with no UI and no external authorization: login builds a SignInToken from locally
 * stored identifiers. It calls signInStart and then signInSuccess on the callback, both
 * synchronously.
 */
package com.xd.intl.account.impl;

import android.content.Intent;
import android.text.TextUtils;

import com.xd.intl.account.base.ISignInTask;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.utils.CurrentSessionDataManager;
import com.xd.intl.common.utils.GUIDHelper;
import com.xd.intl.common.utils.OldSdkGuestIDHelper;
import com.xd.intl.common.utils.XDConfigManager;

public class GuestSignInImpl implements ISignInTask {
    private AuthorizationSaveThirdTokenStub mCallback;

    public GuestSignInImpl(AuthorizationSaveThirdTokenStub callback) {
        mCallback = callback;
    }

    @Override
    public void login() {
        // mCallback is dereferenced without a check, so login must not run after release.
        mCallback.signInStart();
        String guestUniqueID = CurrentSessionDataManager.getInstance().getGuestUniqueID();
        String guid = GUIDHelper.INSTANCE.getUID();
        // In the CN region, an identifier from OldSdkGuestIDHelper replaces the GUID, but only
        // when it is non-empty.
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            String oldGuestID = OldSdkGuestIDHelper.getOldGuestID();
            if (!TextUtils.isEmpty(oldGuestID)) guid = oldGuestID;
        }
        // The token holds the guest type, the guest unique ID, four empty fields and the chosen id
        // as the last argument.
        mCallback.signInSuccess(LoginEntryType.GUEST,
                new SignInToken(LoginEntryType.GUEST.getType(), guestUniqueID, "", "", "", "", guid));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void release() {
        mCallback = null;
    }
}
