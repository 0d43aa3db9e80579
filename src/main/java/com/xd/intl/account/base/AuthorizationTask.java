/*
 * Starts a sign-in for one login type by hosting a SignInFragment in the activity. It creates the
 * fragment on first use or reuses the one registered under SignInFragment.TAG. The fragment
 * receives an ISignInTask from SignInFactory before start runs.
 */
package com.xd.intl.account.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Build;

import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.ui.PhoneSignInWrapperFragment;
import com.xd.intl.account.ui.SignInFragment;
import com.xd.intl.common.entities.LoginEntryType;

public class AuthorizationTask {
    private Activity activity;

    public AuthorizationTask(Activity activity) {
        this.activity = activity;
    }

    public AuthorizationTask(Fragment fragment) {
        this(fragment.getActivity());
    }

    public void signIn(LoginEntryType type, AuthorizationSaveThirdTokenStub saveThirdTokenStub) {
        // The cast assumes anything under this tag is a SignInFragment.
        SignInFragment signInFragment = (SignInFragment) activity
                .getFragmentManager()
                .findFragmentByTag(SignInFragment.TAG);
        if (signInFragment == null) {
            if (type == LoginEntryType.PHONE) {
                signInFragment = PhoneSignInWrapperFragment.newInstance();
            } else {
                signInFragment = SignInFragment.newInstance();
            }
            // SignInFactory throws IllegalArgumentException before any transaction begins, so a
            // failed lookup leaves no fragment added.
            ISignInTask signInCommand = SignInFactory.create(signInFragment, type, saveThirdTokenStub);
            signInFragment.updateSignInTask(signInCommand);
            FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
            if (null != transaction) {
                // PHONE goes into the activity's content view so its screen is visible. Other
                // types are added without a container, as view-less fragments.
                if (type == LoginEntryType.PHONE) {
                    transaction.add(android.R.id.content, signInFragment, SignInFragment.TAG);
                } else {
                    transaction.add(signInFragment, SignInFragment.TAG);
                }
                // From API 24 the commit runs synchronously, so the fragment is attached before
                // start. Both variants allow state loss, so committing after state is saved does
                // not throw.
                if (Build.VERSION.SDK_INT >= 24) {
                    transaction.commitNowAllowingStateLoss();
                } else {
                    transaction.commitAllowingStateLoss();
                }
            }
        } else {
            // A reused fragment keeps the kind it was created with, and only its task is replaced.
            ISignInTask signInCommand = SignInFactory.create(signInFragment, type, saveThirdTokenStub);
            signInFragment.updateSignInTask(signInCommand);
        }
        signInFragment.start();
    }
}
