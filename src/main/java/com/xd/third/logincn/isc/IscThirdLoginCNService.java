package com.xd.third.logincn.isc;

import android.app.Fragment;

import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;
import com.xd.intl.account.base.ISignInTask;
import com.xd.intl.account.callback.AuthorizationCallback;
import com.xd.intl.account.impl.PhoneVerificationCodeSignInImpl;

/**
 * The CN login module's ISC service: hands the account module its phone sign-in. This build has no one-key login,
 * so the process's environment never offers it.
 */
@IscService("XDThirdLoginCN")
public class IscThirdLoginCNService {

    @IscMethod("getPhoneSignInImpl")
    public static ISignInTask getPhoneSignInImpl(Fragment fragment, AuthorizationCallback callback, boolean oneKey) {
        return new PhoneVerificationCodeSignInImpl(fragment, callback);
    }

    @IscMethod("isCurrentProcessEnvAvailable")
    public static Boolean isCurrentProcessEnvAvailable() {
        return false;
    }
}
