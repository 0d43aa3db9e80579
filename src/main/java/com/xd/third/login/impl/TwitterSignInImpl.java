/*
 * Signs in with Twitter through TwitterAuthActivity. login clears any earlier receiver on the
 * "twitter" channel, registers a one-shot receiver and starts the activity, which reports back by
 * broadcast. Code 0 gives a success with the token and secret. Every other code is reported as a
 * failure, since this flow has no cancel branch.
 */
package com.xd.third.login.impl;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.xd.intl.account.base.AbstractSignInTask;
import com.xd.intl.account.callback.AuthorizationCallback;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.utils.SimpleLocalBroadcastManager;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.third.login.ui.TwitterAuthActivity;

import java.util.Map;

public class TwitterSignInImpl extends AbstractSignInTask {

    public TwitterSignInImpl(Fragment fragment, AuthorizationCallback callback) {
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
        TDSLogger.i("[AuthorizationLogger] Twitter SignIn");
        // Without a host activity the auth screen cannot start, so login ends with no callback.
        if (mFragment == null || mFragment.getActivity() == null) {
            return;
        }
        final SimpleLocalBroadcastManager simpleLocalBroadcastManager = SimpleLocalBroadcastManager.getBroadCastManager("twitter");

        //unregister previous receiver
        simpleLocalBroadcastManager.unRegisterReceiver();

        //register Broadcast
        simpleLocalBroadcastManager.registerReceiver(new SimpleLocalBroadcastManager.BroadcastReceiver() {
            @Override
            public void onReceive(int resultCode, Map<String, Object> resultParams) {
                if (resultCode == 0) {
                    // The token holds the "xdg_twitter_token" entry and then the
                    // "xdg_twitter_secret" entry, each turned to a string.
                    mCallback.signInSuccess(LoginEntryType.TWITTER, new SignInToken(LoginEntryType.TWITTER.getType(), resultParams.get("xdg_twitter_token").toString(), resultParams.get("xdg_twitter_secret").toString()));
                } else {
                    String errMsg = "";
                    // A null map or a missing "errMsg" key leaves the failure reason as an empty
                    // string.
                    if (resultParams != null && resultParams.containsKey("errMsg")) {
                        errMsg = (String) resultParams.get("errMsg");
                    }
                    mCallback.signInFailed(LoginEntryType.TWITTER, errMsg);
                }
                // Unregistering after the first result makes the receiver one-shot.
                simpleLocalBroadcastManager.unRegisterReceiver();
            }
        });
        Activity activity = mFragment.getActivity();

        Intent intent = new Intent(activity, TwitterAuthActivity.class);
        activity.startActivity(intent);
    }
}
