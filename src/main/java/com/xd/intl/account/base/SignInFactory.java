/*
 * Maps a LoginEntryType to the ISignInTask that performs that sign-in. Guest and TapTap tasks are
 * built here. Phone and the other third-party types are fetched at run time from the ISC services
 * "XDThirdLoginCN" and "XDThirdLogin" by method name. Every path that yields no task ends in
 * IllegalArgumentException, whether a lookup error, a null result or a type with no branch, so the
 * method never returns null.
 */
package com.xd.intl.account.base;

import android.app.Fragment;

import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.tds.common.isc.Service;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.impl.GuestSignInImpl;
import com.xd.intl.account.impl.TapTapSignInImpl;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.utils.TDSLogger;

public class SignInFactory {
    public static ISignInTask create(Fragment fragment,
                                     LoginEntryType type,
                                     AuthorizationSaveThirdTokenStub saveThirdTokenStub) {
        ISignInTask task = null;
        if (type == LoginEntryType.GUEST) {
            task = new GuestSignInImpl(saveThirdTokenStub);
        } else if (type == LoginEntryType.TAP_TAP) {
            task = new TapTapSignInImpl(fragment, saveThirdTokenStub);
        } else if (type == LoginEntryType.PHONE) {
            // The phone lookup passes a third argument, false, after the fragment and stub, so the
            // registered getPhoneSignInImpl must accept these three arguments.
            try {
                task = IscServiceManager.service("XDThirdLoginCN")
                        .<ISignInTask>method("getPhoneSignInImpl")
                        .call(fragment, saveThirdTokenStub, false);
            } catch (IscException e) {
                // The error is only logged. task stays null, and the final null check turns this
                // into IllegalArgumentException.
                e.printStackTrace();
                TDSLogger.w("get XDThirdLoginCN impl error: " + e.getMessage());
            }
        } else {
            try {
                // One service lookup serves all six types below, so if it throws, none of them can
                // be created. Any type outside these six and outside GUEST, TAP_TAP and PHONE
                // leaves task null.
                Service service = IscServiceManager.service("XDThirdLogin");
                if (type == LoginEntryType.GOOGLE) {
                    task = service.<ISignInTask>method("getGoogleImpl")
                            .call(fragment, saveThirdTokenStub);
                } else if (type == LoginEntryType.FACEBOOK) {
                    task = service.<ISignInTask>method("getFacebookImpl")
                            .call(fragment, saveThirdTokenStub);
                } else if (type == LoginEntryType.TWITTER) {
                    task = service.<ISignInTask>method("getTwitterImpl")
                            .call(fragment, saveThirdTokenStub);
                } else if (type == LoginEntryType.LINE) {
                    task = service.<ISignInTask>method("getLineImpl")
                            .call(fragment, saveThirdTokenStub);
                } else if (type == LoginEntryType.APPLE) {
                    task = service.<ISignInTask>method("getAppleImpl")
                            .call(fragment, saveThirdTokenStub);
                } else if (type == LoginEntryType.STEAM) {
                    task = service.<ISignInTask>method("getSteamImpl")
                            .call(fragment, saveThirdTokenStub);
                }
            } catch (IscException e) {
                TDSLogger.w("get XDThirdLogin impl error: " + e.getMessage());
            }
        }
        // Example: for STEAM, when the XDThirdLogin lookup throws IscException, a warning is
        // logged, task stays null, and this throws with no message.
        if (task == null) {
            throw new IllegalArgumentException();
        }
        return task;
    }
}
