/*
 * Abstract account API that the static XDGAccount facade calls into. getInstance hands back
 * whatever XDAccountCore.getInstance() returns, so every public account operation lands on that
 * implementation. The class is package-private, so SDK users see only the facade.
 */
package com.xd.intl.account;

import android.app.Activity;

import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.XDGBindResultCallback;
import com.xd.intl.common.callback.XDGUserStatusChangeCallback;
import com.xd.intl.common.entities.LoginEntryType;

abstract class AbsAccountLib {
    /**
     * Each XDGAccount method calls this afresh instead of caching the result, so the call reaches
     * whatever object XDAccountCore returns at that moment.
     */
    public static AbsAccountLib getInstance() {
        return XDAccountCore.getInstance();
    }
    public abstract void init(Activity activity);
    public abstract void login(LoginEntriesConfig config, Callback<XDGUser> callback);
    public abstract void loginByType(LoginEntryType type, Callback<XDGUser> callback);
    public abstract void logout();
    public abstract void openUserCenter();
    public abstract void addUserStatusChangeCallback(XDGUserStatusChangeCallback callback);
    public abstract XDGUserStatusChangeCallback getUserStatusChangeCallback();
    public abstract void getUser(Callback<XDGUser> callback);
    public abstract void accountCancellation();
    public abstract void bindByType(LoginEntryType type, XDGBindResultCallback callback);
    public abstract boolean isTokenActiveWithType(LoginEntryType type);
}
