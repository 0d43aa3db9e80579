/*
 * Signs in with Google Play services. login builds a GoogleSignInClient on first use, asking for
 * email and an ID token for the configured client id. It then signs out and starts the sign-in
 * intent from the fragment under request code 9001. onActivityResult ignores other request codes,
 * reads the task from the returned intent and maps it to cancel, failure or success with the ID
 * token. The client is kept between logins and cleared by release.
 */
package com.xd.third.login.impl;

import android.app.Fragment;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.xd.intl.account.base.AbstractSignInTask;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.log.AuthorizationLogger;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.utils.XDConfigManager;

import java.util.Objects;

public class GoogleSignImpl extends AbstractSignInTask {

    /**
     * onActivityResult compares against this request code to pick out this flow's result.
     */
    private static final int SIGN_IN_GOOGLE_CODE = 9001; //谷歌登陆
    /**
     * onActivityResult treats an exception message with this prefix as a cancel instead of a
     * failure.
     */
    private static final String SIGN_IN_CANCEL = "12501";
    /**
     * Built on the first login and reused until release sets it to null.
     */
    private GoogleSignInClient mGoogleSignInClient;

    public GoogleSignImpl(Fragment fragment, AuthorizationSaveThirdTokenStub callback) {
        super(fragment, callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AuthorizationLogger.i("[AuthorizationLogger] Google SignIn Result:" + resultCode + "  " + requestCode);
        // Other request codes belong to other flows that share the fragment.
        if (requestCode != SIGN_IN_GOOGLE_CODE) {
            return;
        }
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        // The checks run in order: cancelled task, then exception, then success. The first one
        // that applies reports its outcome and returns.
        if (task.isCanceled()) {
            AuthorizationLogger.i("[AuthorizationLogger] Google SignIn Cancel");
            mCallback.signInCancel(LoginEntryType.GOOGLE);
            return;
        }
        if (task.getException() != null) {
            AuthorizationLogger.i("[AuthorizationLogger] Google SignIn Failed:" + task.getException().getMessage());
            // For example, a message "12501: ..." goes to signInCancel, while any other message
            // goes to signInFailed.
            if (task.getException().getMessage().startsWith(SIGN_IN_CANCEL)) {
                mCallback.signInCancel(LoginEntryType.GOOGLE);
                return;
            }
            mCallback.signInFailed(LoginEntryType.GOOGLE, task.getException().getMessage());
            task.getException().printStackTrace();
            return;
        }
        if (task.isSuccessful()) {
            AuthorizationLogger.i("[AuthorizationLogger] Google SignIn Success");
            // The token holds the ID token and an empty second field. requireNonNull throws if a
            // successful task has no account.
            mCallback.signInSuccess(LoginEntryType.GOOGLE,
                    new SignInToken(LoginEntryType.GOOGLE.getType(),
                            Objects.requireNonNull(task.getResult()).getIdToken(),
                            ""));
        }
    }

    @Override
    public void login() {
        super.login();
        AuthorizationLogger.i("[AuthorizationLogger] Google SignIn");
        // Without a host activity no client or intent can be made, so login ends with no callback.
        if (mFragment == null || mFragment.getActivity() == null) {
            return;
        }
        if (mGoogleSignInClient == null) {
            String googleClientId = "";
            XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
            if (xdConfig != null && xdConfig.googleConfig != null) {
                googleClientId = xdConfig.googleConfig.googleClientId;
            }
            // With no client id no ID token can be requested, so login fails with "no google
            // client id". The client stays null, so the next login reads the config again.
            if (TextUtils.isEmpty(googleClientId)) {
                AuthorizationLogger.i("[AuthorizationLogger] Google SignIn unexpected error");
                mCallback.signInFailed(LoginEntryType.GOOGLE, "no google client id");
                return;
            }
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(googleClientId)
                    .build();
            // Build a GoogleSignInClient with the options specified by gso.
            mGoogleSignInClient = GoogleSignIn.getClient(mFragment.getActivity(), gso);
        }

        //sign out,每次登录前都退出google账号
        mGoogleSignInClient.signOut();
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // Starting from the fragment with SIGN_IN_GOOGLE_CODE sends the result to that fragment's
        // onActivityResult, where this code is checked.
        mFragment.startActivityForResult(signInIntent, SIGN_IN_GOOGLE_CODE);
    }

    @Override
    public void release() {
        super.release();
        AuthorizationLogger.i("[AuthorizationLogger] Google SignIn Release");
        // Dropping the client makes the next login rebuild it from the current config.
        mGoogleSignInClient = null;
    }

}
