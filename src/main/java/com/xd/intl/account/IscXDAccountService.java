/*
 * Exposes part of the account API through the ISC service registry under the name "XDAccount", so
 * other modules can reach it by service and method name. Each method forwards its arguments
 * unchanged to the matching XDGAccount method. accountCancellation, bindByType and
 * isTokenActiveWithType have no entry here and cannot be reached this way.
 */
package com.xd.intl.account;

import android.app.Activity;

import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;
import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.XDGUserStatusChangeCallback;
import com.xd.intl.common.entities.LoginEntryType;

@IscService("XDAccount")
public class IscXDAccountService {
    @IscMethod("init")
    public static void init(final Activity activity) {
        XDGAccount.init(activity);
    }

    @IscMethod("login")
    public static void login(LoginEntriesConfig config, Callback<XDGUser> callback) {
        XDGAccount.login(config, callback);
    }

    @IscMethod("loginByType")
    public static void loginByType(LoginEntryType type, Callback<XDGUser> callback) {
        XDGAccount.loginByType(type, callback);
    }

    @IscMethod("logout")
    public static void logout() {
        XDGAccount.logout();
    }

    @IscMethod("openUserCenter")
    public static void openUserCenter() {
        XDGAccount.openUserCenter();
    }

    @IscMethod("addUserStatusChangeCallback")
    public static void addUserStatusChangeCallback(XDGUserStatusChangeCallback callback) {
        XDGAccount.addUserStatusChangeCallback(callback);
    }

    @IscMethod("getUserStatusChangeCallback")
    public static XDGUserStatusChangeCallback getUserStatusChangeCallback() {
        return XDGAccount.getUserStatusChangeCallback();
    }

    @IscMethod("getUser")
    public static void getUser(Callback<XDGUser> callback) {
        XDGAccount.getUser(callback);
    }
}
