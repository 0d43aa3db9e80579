/*
 * Signs in with LINE through LineAuthActivity. login registers a one-shot receiver on the "line"
 * broadcast channel and then starts the activity, which reports back by broadcast. Result code 1
 * is success and -1 is cancel, unlike the other broadcast flows in this package, and any other
 * code is a failure with an empty reason.
 */
package com.xd.third.login.impl;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.util.Log;

import com.xd.intl.account.base.AbstractSignInTask;
import com.xd.intl.account.callback.AuthorizationCallback;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.log.AuthorizationLogger;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.utils.SimpleLocalBroadcastManager;
import com.xd.third.login.ui.LineAuthActivity;

import java.util.Map;

public class LineSignInImpl extends AbstractSignInTask {

    private static final String TAG = "LineSignInImpl";

    public LineSignInImpl(Fragment fragment, AuthorizationCallback callback) {
        super(fragment, callback);
    }

    /**
     * Left empty because the result arrives by broadcast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void login() {
        super.login();
        AuthorizationLogger.i("[AuthorizationLogger] Line SignIn");
        // Without a host activity the auth screen cannot start, so login ends with no callback.
        if (mFragment == null || mFragment.getActivity() == null) {
            return;
        }
        final SimpleLocalBroadcastManager simpleLocalBroadcastManager = SimpleLocalBroadcastManager.getBroadCastManager("line");
        // Drops a receiver left from an earlier attempt so only one listener answers.
        simpleLocalBroadcastManager.unRegisterReceiver();
        simpleLocalBroadcastManager.registerReceiver(new SimpleLocalBroadcastManager.BroadcastReceiver() {
            @Override
            public void onReceive(int resultCode, Map<String, Object> map) {
                if (resultCode == 1) {
                    Log.d(TAG, "line sign in success");
                    // The token holds the "xdg_line_token" entry and then the "xdg_line_secret"
                    // entry, each turned to a string.
                    mCallback.signInSuccess(LoginEntryType.LINE, new SignInToken(LoginEntryType.LINE.getType(), map.get("xdg_line_token").toString(), map.get("xdg_line_secret").toString()));
                } else if (resultCode == -1) {
                    Log.d(TAG, "line sign in cancel");
                    mCallback.signInCancel(LoginEntryType.LINE);
                } else {
                    Log.d(TAG, "line sign in error");
                    mCallback.signInFailed(LoginEntryType.LINE, "");
                }
                // Unregistering after the first result makes the receiver one-shot.
                simpleLocalBroadcastManager.unRegisterReceiver();
            }
        });
        Activity activity = mFragment.getActivity();

        Intent intent = new Intent(activity, LineAuthActivity.class);
        activity.startActivity(intent);
    }
}
