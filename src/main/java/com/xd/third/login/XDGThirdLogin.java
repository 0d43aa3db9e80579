/*
 * Public entry point that forwards init to the login core singleton.
 */
package com.xd.third.login;

import android.content.Context;

public class XDGThirdLogin {

    public static void init(Context context){
        AbsThirdLoginLib.getInstance().init(context);
    }
}
