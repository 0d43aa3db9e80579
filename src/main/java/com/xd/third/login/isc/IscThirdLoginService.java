package com.xd.third.login.isc;

import android.app.Activity;
import android.app.Fragment;

import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;
import com.xd.intl.account.base.ISignInTask;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.third.login.XDGThirdLogin;
import com.xd.third.login.impl.AppleSignInImpl;
import com.xd.third.login.impl.FacebookSignInImpl;
import com.xd.third.login.impl.GoogleSignImpl;
import com.xd.third.login.impl.LineSignInImpl;
import com.xd.third.login.impl.SteamSignInImpl;
import com.xd.third.login.impl.TwitterSignInImpl;
import com.xd.third.login.utils.TwitterApiHelper;

/**
 * The third-party login module's ISC service: XDCommonCore starts it, the account module takes its sign-ins from it.
 */
@IscService("XDThirdLogin")
public class IscThirdLoginService {

    @IscMethod("init")
    public static void init(Activity activity) {
        XDGThirdLogin.init(activity);
    }

    @IscMethod("getGoogleImpl")
    public static ISignInTask getGoogleImpl(Fragment fragment, AuthorizationSaveThirdTokenStub callback) {
        return new GoogleSignImpl(fragment, callback);
    }

    @IscMethod("getFacebookImpl")
    public static ISignInTask getFacebookImpl(Fragment fragment, AuthorizationSaveThirdTokenStub callback) {
        return new FacebookSignInImpl(fragment, callback);
    }

    @IscMethod("getTwitterImpl")
    public static ISignInTask getTwitterImpl(Fragment fragment, AuthorizationSaveThirdTokenStub callback) {
        return new TwitterSignInImpl(fragment, callback);
    }

    @IscMethod("getLineImpl")
    public static ISignInTask getLineImpl(Fragment fragment, AuthorizationSaveThirdTokenStub callback) {
        return new LineSignInImpl(fragment, callback);
    }

    @IscMethod("getAppleImpl")
    public static ISignInTask getAppleImpl(Fragment fragment, AuthorizationSaveThirdTokenStub callback) {
        return new AppleSignInImpl(fragment, callback);
    }

    @IscMethod("getSteamImpl")
    public static ISignInTask getSteamImpl(Fragment fragment, AuthorizationSaveThirdTokenStub callback) {
        return new SteamSignInImpl(fragment, callback);
    }

    @IscMethod("isTwitterTokenActive")
    public static Boolean isTwitterTokenActive() {
        return TwitterApiHelper.isTwitterTokenActive();
    }
}
