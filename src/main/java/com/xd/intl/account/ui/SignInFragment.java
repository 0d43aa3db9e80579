/*
 * A headless fragment that an activity hosts to pass activity results on to the current
 * third-party sign-in task and to start and release it. updateSignInTask sets the task; start
 * posts its login to the main thread, onActivityResult forwards results to it, and destroy, also
 * run from onDestroy, releases it and clears the field.
 */
package com.xd.intl.account.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.xd.intl.account.base.ISignInLifecycle;
import com.xd.intl.account.base.ISignInTask;

/**
 * 在 Activity 生命周期中注册该 Fragment 来获取相应的回调
 */
public class SignInFragment extends Fragment implements ISignInLifecycle {

    public static final String TAG = "XDG_" + SignInFragment.class.getSimpleName();
    private ISignInTask mSignIn;

    public static SignInFragment newInstance() {
        return new SignInFragment();
    }

    public void updateSignInTask(ISignInTask signIn) {
        mSignIn = signIn;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mSignIn != null) {
            // Forwarded before the superclass call, and only while a task is set; results arriving
            // after destroy are dropped.
            mSignIn.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroy();
    }

    /**
     * 第三方登录 开始
     */
    @Override
    public void start() {
        if (mSignIn == null) {
            return;
        }
        // Posting defers login to a later pass of the main looper even when called from the main
        // thread, which is why the task is checked again inside run: destroy may have cleared it
        // in between.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mSignIn != null) {
                    mSignIn.login();
                }
            }
        });
    }

    /**
     * 释放资源
     */
    @Override
    public void destroy() {
        if (mSignIn != null) {
            mSignIn.release();
            // Cleared after release so a second destroy, or a pending start, does nothing.
            mSignIn = null;
        }
    }
}
