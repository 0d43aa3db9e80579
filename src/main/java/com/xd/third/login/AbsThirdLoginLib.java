/*
 * Base for third-party login setup; getInstance always returns the XDThirdLoginCore singleton.
 */
package com.xd.third.login;

import android.content.Context;

abstract class AbsThirdLoginLib {

    public static AbsThirdLoginLib getInstance() {
        return XDThirdLoginCore.getInstance();
    }

    public abstract void init(Context context);
}
