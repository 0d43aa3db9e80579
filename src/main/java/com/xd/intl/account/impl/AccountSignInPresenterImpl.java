/*
 * Drives the sign-in screen's login flow. login checks the network and guards against repeat taps,
 * then asks TDSXDGAuthorizationComponent for a third-party authorization. A successful SignInToken
 * is exchanged for an XD account through processLoginByToken, while the phone flow hands back a
 * finished user. handleSignInResult saves that user and, when the TDSUser class is present, links
 * a TDSUser through syncTDSServer and syncWithSessionToken. Every outcome ends in callbackResult.
 * The wrapped callback resets loginStatus so that a new login can start.
 */
package com.xd.intl.account.impl;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.text.TextUtils;

import cn.leancloud.LCException;

import com.tapsdk.bootstrap.account.TDSUser;
import com.xd.intl.account.base.AccountContract;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.entity.TapSessionToken;
import com.xd.intl.account.ui.PhoneSignInWrapperFragment;
import com.xd.intl.account.ui.SignInFragment;
import com.xd.intl.account.utils.LoginEntriesHelper;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.CallbackStub;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.constants.Constants.LoginErrorCode;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.tracker.aliyun.CloudLogHelper;
import com.xd.intl.common.tracker.aliyun.LoginLogger;
import com.xd.intl.common.utils.CheckClickHelper;
import com.xd.intl.common.utils.NetworkStatusHelper;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.TapSDKHelper;
import com.xd.intl.common.widget.TDSToastManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicInteger;

public class AccountSignInPresenterImpl implements AccountContract.AccountSignInPresenter {
    /**
     * Only this value blocks login; any other value stored in loginStatus lets a new attempt
     * through.
     */
    private static final int LOGIN_PROCESSING = 1;
    private Activity mActivity;
    private AccountContract.AccountSignInView mView;
    /**
     * Set to LOGIN_PROCESSING in signInStart and back to 0 when the wrapped mCallback fires or
     * resetLoginStatus is called. With the one-argument constructor and no setLoginCallback, only
     * an explicit reset clears it.
     */
    private volatile AtomicInteger loginStatus = new AtomicInteger(0);
    private CallbackStub<XDGUser> mCallback;


    public AccountSignInPresenterImpl(Activity activity) {
        mActivity = activity;
    }

    public AccountSignInPresenterImpl(Activity activity, final CallbackStub<XDGUser> callback) {
        mActivity = activity;
        // Wraps the caller's callback so that every result, success or failure, first clears the
        // in-progress flag. A null callback still gets the reset.
        mCallback = new CallbackStub<XDGUser>() {
            @Override
            public void onCallback(XDGUser user, XDGError error) {
                resetLoginStatus(0);
                if (callback != null) callback.onCallback(user, error);
            }
        };
    }

    /**
     * Replaces any earlier callback with the same resetting wrapper; the last call wins.
     */
    public void setLoginCallback(final CallbackStub<XDGUser> callback) {
        mCallback = new CallbackStub<XDGUser>() {
            @Override
            public void onCallback(XDGUser user, XDGError error) {
                resetLoginStatus(0);
                if (callback != null) callback.onCallback(user, error);
            }
        };
    }

    public void resetLoginStatus() {
        resetLoginStatus(0);
    }

    @Override
    public void attachView(AccountContract.AccountSignInView view) {
        mView = view;
    }

    @Override
    public void unAttachView() {
        // After this, callbackResult drops every late asynchronous result because mCallback is
        // null.
        mView = null;
        mActivity = null;
        mCallback = null;
    }

    @Override
    public void filterLoginEntries(LoginEntriesConfig config) {
        if (mView != null) {
            mView.showSignIn(config.getLoginEntryList());
        }
    }

    @Override
    public void login(final LoginEntryType tempLoginType) {
        // Stored before the network check, so it is set even when the attempt is rejected as
        // offline.
        CloudLogHelper.tempLoginType = tempLoginType.getName();
        if (!NetworkStatusHelper.isNetworkAvailable(mActivity)) {
            TDSToastManager.instance()
                    .showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_network_error_login"));
            // The offline rejection happens before signInStart, so loginStatus is left unchanged.
            // The error code comes from the requested entry's getType().
            callbackResult(null, new XDGError(tempLoginType.getType(), Res.getStringValue(mActivity, "tds_network_error_login")));
            return;
        }

        // A second tap while an authorization is running is ignored silently, with no callback.
        if (loginStatus.get() == LOGIN_PROCESSING) {
            return;
        }
        if (CheckClickHelper.isFastDoubleClick()) return;
        TDSXDGAuthorizationComponent.INSTANCE.with(mActivity)
                .signIn(tempLoginType,
                        new AuthorizationSaveThirdTokenStub() {

                            @Override
                            public void signInStart() {
                                // The phone flow shows its own UI and logs its authorize result in
                                // onPhoneSignInResult, so the loading overlay and the authorize
                                // log are skipped here.
                                if (tempLoginType != LoginEntryType.PHONE) {
                                    TDSToastManager.instance().showLoading(mActivity);
                                    LoginLogger.getInstance().login2Authorize();
                                }
                                resetLoginStatus(LOGIN_PROCESSING);
                            }

                            @Override
                            public void signInSuccess(final LoginEntryType loginEntryType, SignInToken token) {
                                super.signInSuccess(loginEntryType, token);
                                TDSLogger.i("Authorization Success," + loginEntryType.getName() + " Start to SignIn TDS Account");
                                // The third-party token is only handed off here; the async
                                // exchange reports later through handleSignInResult, so the
                                // success log below is written before the account sign-in
                                // finishes.
                                processLoginByToken(token);
                                LoginLogger.getInstance().login2AuthorizeSuccess();
                            }

                            @Override
                            public void signInFailed(LoginEntryType loginEntryType, String errorMsg) {
                                super.signInFailed(loginEntryType, errorMsg);
                                TDSLogger.i("Login failed:" + tempLoginType.getName());
                                // The network is checked again at failure time, so a connection
                                // lost during authorization shows the network message instead of
                                // the generic one.
                                TDSToastManager.instance().showShortMessage(mActivity,
                                        Res.getStringValue(mActivity,
                                                NetworkStatusHelper.isNetworkAvailable(mActivity) ? "tds_authorization_failed" :
                                                        "tds_network_error_login"));
                                callbackResult(null, new XDGError(loginEntryType.getType(), errorMsg, errorMsg));
                                LoginLogger.getInstance().login2AuthorizeFailed(errorMsg);
                            }

                            @Override
                            public void signInCancel(LoginEntryType loginEntryType) {
                                super.signInCancel(loginEntryType);
                                String errorMsg = "Login signInCancel:" + tempLoginType.getName();
                                TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_authorization_cancel"));
                                TDSLogger.i(errorMsg);
                                callbackResult(null,
                                        new XDGError(loginEntryType.getType(),
                                                Res.getStringValue(mActivity, "tds_authorization_cancel")));
                                LoginLogger.getInstance().login2AuthorizeFailed(errorMsg);
                                // Cancel also removes the phone wrapper fragment, while
                                // signInFailed does not.
                                tryDismissPhoneSignInFragment();
                            }

                            /**
                             * 手机验证码登录结果
                             */
                            @Override
                            public void onPhoneSignInResult(SignInToken token, XDGUser user, XDGError error) {
                                super.onPhoneSignInResult(token, user, error);
                                TDSLogger.i("Login phone text result, user: " + user + ", error: " + (error == null ? "" : error.toString()));
                                if (user != null) {
                                    LoginLogger.getInstance().login2AuthorizeSuccess();
                                } else {
                                    LoginLogger.getInstance().login2AuthorizeFailed(error == null ? "unknown error" : error.getDetailDebugMsg());
                                }
                                // The phone flow already yields a user or an error, so
                                // processLoginByToken is skipped and the result goes straight to
                                // handling.
                                handleSignInResult(token, user, error);
                            }
                        });
    }


    /**
     * 通过SignInToken登录第一方账号
     */
    private void processLoginByToken(final SignInToken token) {
        // The overlay is dismissed in the callback, which processSignIn delivers on the main
        // thread.
        TDSToastManager.instance().showLoading(mActivity);
        TDSGlobalAccountComponent.INSTANCE.processSignIn(token, LoginLogger.getInstance().getEventSessionId(), new CallbackStub<XDGUser>() {
            @Override
            public void onCallback(XDGUser user, XDGError error) {
                TDSToastManager.instance().dismiss();
                handleSignInResult(token, user, error);
            }
        });
    }

    /**
     * 处理登录结果
     */
    private void handleSignInResult(SignInToken token, XDGUser user, XDGError error) {
        // Runs for every outcome, so the phone wrapper fragment is removed whether the sign-in
        // succeeded or failed.
        tryDismissPhoneSignInFragment();
        if (user != null) {
            TDSLogger.i("SignIn TDS Account success!");
            LoginLogger.getInstance().loginPreLoginSuccess();
            // The login type is copied from the token so that the saved user records which entry
            // signed in.
            user.setLoginType(token.getLoginType());
            // 最后一次登录通道信息
            if (token.getLoginType() != -100) {
                user.setLoginTypeEntryName(LoginEntriesHelper.getLoginEntryTypeByType(token.getLoginType()).getName());
            }
            // The user is saved before any TDSUser work, so the saved record remains even if the
            // later sync fails.
            GlobalUserStore.INSTANCE.saveXDUser(user);
            // Without the TDSUser class available, the XD sign-in alone counts as success.
            if (!TapSDKHelper.hasTDSUserClz()) {
                callbackResult(user, null);
                if (mView != null) mView.dismissSignIn();
                return;
            }
            try {
                // 当前TDSUser的id与传入的user id一致时直接回调成功
                TDSUser currentTdsUser = TDSUser.getCurrentUser();
                // A TDSUser already signed in with the same id skips the server round trip. Any
                // other case, including no current user, goes through syncTDSServer.
                if (currentTdsUser != null && TextUtils.equals(currentTdsUser.getObjectId(), user.getId())) {
                    callbackResult(user, null);
                    if (mView != null) mView.dismissSignIn();
                } else {
                    syncTDSServer(user);
                }
            } catch (Throwable ex) {
                // Any failure while checking TDSUser is logged, and the XD sign-in is still
                // reported as a success.
                ex.printStackTrace();
                TDSLogger.e(ex.getMessage());
                callbackResult(user, null);
                if (mView != null) mView.dismissSignIn();
            }
            return;
        } else if (error != null) {
            // Cancellations are kept out of the failure log but are still logged and toasted
            // below.
            if (LoginErrorCode.CANCEL != error.getCode()) {
                LoginLogger.getInstance().loginPreLoginFailed(error.getDetailDebugMsg());
            }
            TDSLogger.i("SignIn TDS Account failed code:[" + error.getCode() + "] message:[" + error.getMessage() + "]");
            // A 401 clears the stored token so that the rejected token is not reused.
            if (error.getCode() == 401) {
                //token失效的情况下clean本地记录的token
                GlobalUserStore.INSTANCE.clearToken();
            }
            TDSToastManager.instance().showShortMessage(mActivity, error.getMessage());
        }
        // Reached on the error path and also when both user and error are null, in which case the
        // callback receives (null, null).
        callbackResult(null, error);
    }

    /**
     * 登录控制台
     */
    private void syncTDSServer(final XDGUser user) {
        // The request runs on an IO thread and its result arrives on the main thread. Success and
        // failure both go to syncWithSessionToken, which tells them apart by which argument is
        // null.
        TDSGlobalAccountComponent.INSTANCE.connectTDSServer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<TapSessionToken>() {
                    @Override
                    public void onSuccess(TapSessionToken token) {
                        TDSLogger.i("connect TDSServer successful");
                        syncWithSessionToken(token, null, user);
                    }

                    @Override
                    public void onFailure(int code, XDGError error) {
                        TDSLogger.w("connect TDSServer failed: " + error);
                        syncWithSessionToken(null, error, user);
                    }
                }));
    }

    /**
     * 使用上一步产生的sessionToken和user生成登录控制台的TDSUser
     */
    private void syncWithSessionToken(TapSessionToken tapSessionToken, XDGError error, XDGUser user) {
        // A connect failure forwards the server's error without a toast or a token clear. The XD
        // user saved earlier stays saved.
        if (error != null) {
            callbackResult(null, error);
            return;
        }
        // A missing or empty session token is reported as failure code 9999.
        if (tapSessionToken == null || TextUtils.isEmpty(tapSessionToken.sessionToken)) {
            //拉取session失败则回调登录失败
            callbackResult(null, new XDGError(9999, "fetch tap session token error"));
            return;
        }
        try {
            // Builds the signed-in TDSUser from the XD user's id and the fetched session token. A
            // null result clears the token, shows a toast and fails with code 1028.
            TDSUser tdsUser = TDSUser.createWithSessionToken(TDSUser.class, user.getId(), tapSessionToken.sessionToken);
            if (tdsUser != null) {
                callbackResult(user, null);
                if (mView != null) mView.dismissSignIn();
            } else {
                GlobalUserStore.INSTANCE.clearToken();
                //同步session到控制台失败
                TDSToastManager.instance().showShortMessage(mActivity,
                        Res.getStringValue(mActivity, NetworkStatusHelper.isNetworkAvailable(mActivity) ?
                                "tds_authorization_failed" : "tds_network_error_login"));
                callbackResult(null, new XDGError(1028, "login failed while create TDSUser"));
                return;
            }
        } catch (Throwable ce) {
            // An LCException is handled like a null TDSUser. Any other throwable, or an error
            // thrown while handling the LCException before its return, falls through and is
            // reported as a success for the XD user.
            try {
                if (ce instanceof LCException) {
                    GlobalUserStore.INSTANCE.clearToken();
                    //同步session到控制台失败
                    TDSToastManager.instance().showShortMessage(mActivity,
                            Res.getStringValue(mActivity, !NetworkStatusHelper.isNetworkAvailable(mActivity) ?
                                    "tds_network_error_login" : "tds_authorization_failed"));
                    callbackResult(null, new XDGError(1028, "login failed while create TDSUser"));
                    return;
                }
            } catch (Throwable t) {
                t.printStackTrace();
                TDSLogger.e(t.getMessage());
            }

            if (ce != null) {
                ce.printStackTrace();
                TDSLogger.e(ce.getMessage());
            }
            callbackResult(user, null);
            if (mView != null) mView.dismissSignIn();
        }
    }


    /**
     * Public so that callers can clear or set the flag directly; login() only compares it with
     * LOGIN_PROCESSING.
     */
    public void resetLoginStatus(int loginStatus) {
        this.loginStatus.set(loginStatus);
    }

    /**
     * A no-op after unAttachView, because mActivity is then null.
     */
    private void tryDismissPhoneSignInFragment() {
        if (mActivity != null) {
            Fragment fragment = mActivity.getFragmentManager().findFragmentByTag(SignInFragment.TAG);

            // The fragment under SignInFragment.TAG is removed only when it is the phone wrapper;
            // other sign-in fragments stay.
            if (fragment instanceof PhoneSignInWrapperFragment) {
                FragmentTransaction fragmentTransaction = mActivity.getFragmentManager().beginTransaction();
                if (fragmentTransaction != null) {
                    fragmentTransaction.remove(fragment);
                    // This commit does not throw if the activity state has already been saved.
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Results are dropped when no callback is set, for example after unAttachView.
     */
    private void callbackResult(XDGUser result, XDGError error) {
        if (mCallback != null) {
            mCallback.onCallback(result, error);
        }
    }
}
