/*
 * Singleton account entry point that runs sign-in, sign-out, account binding, the user center and
 * account cancellation on top of GlobalUserStore, the authorization and account components, and Rx
 * network calls. init must run first. It keeps the host Activity in a weak reference and builds
 * the sign-in presenter. login, loginByType and bindByType refuse to run without it, and several
 * other entry points read the Activity reference directly. A login tries the cached user, then a
 * user-info fetch when an access token is stored, and otherwise falls back to a login dialog or
 * the presenter. Every outcome past the early checks reaches the callback built by
 * generateInternalLoginCallback, which enforces token validity, starts background token refresh
 * and can turn server errors into dialogs.
 */
package com.xd.intl.account;

import android.app.Activity;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.webkit.URLUtil;

import cn.leancloud.LCException;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.account.entity.RefreshToken;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.entity.TapSessionToken;
import com.xd.intl.account.impl.AccountSignInPresenterImpl;
import com.xd.intl.account.impl.TDSGlobalAccountComponent;
import com.xd.intl.account.impl.TDSXDGAuthorizationComponent;
import com.xd.intl.account.ui.AccountCancellationDialogFragment;
import com.xd.intl.account.ui.AccountSafeFragment;
import com.xd.intl.account.ui.AccountSimpleContentDialog;
import com.xd.intl.account.ui.LoginFragment;
import com.xd.intl.account.utils.LoginEntriesHelper;
import com.xd.intl.account.utils.XDLoginTokenManager;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.XDGSDK;
import com.xd.intl.common.base.AbstractSubscriber;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.CallbackStub;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.callback.XDGBindResultCallback;
import com.xd.intl.common.callback.XDGUserStatusChangeCallback;
import com.xd.intl.common.constants.Constants.LoginErrorCode;
import com.xd.intl.common.constants.Constants.USER_STATUS_RESULT;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.CheckNetworkManager;
import com.xd.intl.common.tracker.ads.ADsSdkHelper;
import com.xd.intl.common.tracker.aliyun.CloudLogHelper;
import com.xd.intl.common.tracker.aliyun.LoginLogger;
import com.xd.intl.common.utils.CheckClickHelper;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.HttpUtils;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.LocalCacheManager;
import com.xd.intl.common.utils.NetworkStatusHelper;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.TapSDKHelper;
import com.xd.intl.common.utils.XDAgreementManager;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.widget.AbstractAlertDialog;
import com.xd.intl.common.widget.TDSToastManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 小灯账户中心 API，单例
 */
class XDAccountCore extends AbsAccountLib {

    /**
     * Holds the single instance. It is volatile so the double-checked locking in getInstance never
     * hands another thread a partly constructed object.
     */
    private static volatile XDAccountCore instance;

    /**
     * Set by init and never cleared in this class. login, loginByType and bindByType check it and
     * answer with a 9999 error while it is false.
     */
    private boolean initialized = false;

    /**
     * The host Activity, held weakly so this singleton does not keep it alive. Toasts, resource
     * strings, fragment managers and network checks all read it through get(), so it has to be set
     * by init before those paths run.
     */
    private WeakReference<Activity> mWeakRefActivity;

    /**
     * Created anew on every init call. loginByType installs its own result callback on it just
     * before each non-default login.
     */
    private AccountSignInPresenterImpl mLoginPresenter;

    /**
     * A single listener slot. A later addUserStatusChangeCallback replaces the earlier one instead
     * of adding to it.
     */
    private XDGUserStatusChangeCallback mUserStatusCallback;

    /**
     * Double-checked locking: the first null test avoids the lock once the instance exists. The
     * second test, inside the lock, stops two threads that both saw null from creating two
     * instances.
     */
    public static XDAccountCore getInstance() {
        if (instance == null) {
            synchronized (XDAccountCore.class) {
                if (instance == null) {
                    instance = new XDAccountCore();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Activity activity) {
        // The weak reference is replaced only when a different Activity is passed, so calling init
        // again with the same Activity keeps the existing reference.
        if (mWeakRefActivity == null || mWeakRefActivity.get() != activity) {
            mWeakRefActivity = new WeakReference<Activity>(activity);
        }
        // The presenter is rebuilt on each call, so a login callback set on a previous presenter
        // no longer receives results.
        mLoginPresenter = new AccountSignInPresenterImpl(activity);
        initialized = true;
    }

    @Override
    public void login(final LoginEntriesConfig config, final Callback<XDGUser> callback) {
        // A rapid repeat call returns here without invoking the callback at all, so callers must
        // not wait for a result in that case.
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }
        LoginLogger.getInstance().loginStart();
        // Uninitialized use is reported through the raw callback, not the internal one, so none of
        // the token, logging or dialog handling in generateInternalLoginCallback runs.
        if (!initialized) {
            if (callback != null) {
                callback.onCallback(null, new XDGError(9999, "not initialized",
                        "not initialized"));
            }
            LoginLogger.getInstance().loginFailed("not initialized");
            return;
        }

        // Source order matters: a cached user wins, because it emits at once with no network call.
        // A stored access token comes next and triggers a user-info request. With neither,
        // validateObservable stays null and the login dialog is shown.
        Observable<XDGUser> validateObservable = readLocalUserCache();
        if (validateObservable == null) {
            validateObservable = getUserInfoWhenAccessTokenValid();
        }
        // isDefaultLogin is true exactly when a cached session is being reused, so token-expiry
        // checks apply to it. The same callback is handed to the dialog opened from onFailure, so
        // a dialog login reached that way is also checked as a default login.
        final Callback<XDGUser> internalCallback =
                generateInternalLoginCallback(validateObservable != null, callback);

        if (validateObservable != null) {
            // For a cached user, Observable.just emits synchronously on the calling thread. For
            // the fetched user, getUserInfoWhenAccessTokenValid already moves delivery to the main
            // thread, so onSuccess and onFailure can touch the UI either way.
            validateObservable.subscribe(new NetRespObserver<XDGUser>(new OnNetReqResultListener<XDGUser>() {
                @Override
                public void onSuccess(final XDGUser tempUser) {
                    TDSToastManager.instance().dismiss();
                    // Closes a LoginFragment that may still be showing, so a reused session does
                    // not leave a dialog on screen.
                    tryDismissLoginDialog();
                    checkTDSUserAuthenticateStatus(tempUser, new Callback<Boolean>() {
                        @Override
                        public void onCallback(Boolean aBoolean, XDGError xdgError) {
                            // Boolean.TRUE.equals treats a null result as failure instead of
                            // failing on unboxing.
                            if (Boolean.TRUE.equals(aBoolean)) {
                                // moreTips is true here, so the success toast is shown for a login
                                // started through login().
                                onLoginSuccess(tempUser, internalCallback, true);
                            } else {
                                internalCallback.onCallback(null, xdgError);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int code, XDGError xdgError) {
                    TDSToastManager.instance().dismiss();
                    CheckNetworkManager.getInstance().checkNetwork();
                    String errorTips = "";
                    // errorTips is only logged. The toast below always shows the server message,
                    // whatever the network state.
                    if (NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity.get())) {
                        errorTips = xdgError.getMessage();
                    } else {
                        errorTips = "Network error. Failed to log in";
                    }
                    TDSLogger.e(errorTips);
                    // A failed session check is treated as a sign-out: listeners get LOGOUT_CODE
                    // and both token stores are cleared before the user is sent to the dialog.
                    getUserStatusChangeCallback().userStatusChange(USER_STATUS_RESULT.LOGOUT_CODE, "");
                    GlobalUserStore.INSTANCE.clearToken();
                    TDSXDGAuthorizationComponent.INSTANCE.clearToken();
                    TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(), xdgError.getMessage());
                    // Falls back to the interactive dialog with the same internal callback, so the
                    // caller still gets exactly one final result from this login attempt.
                    showLoginDialog(config, internalCallback);
                }
            }));

        } else {
            showLoginDialog(config, internalCallback);
        }
    }

    @Override
    public void loginByType(final LoginEntryType loginEntryType, final Callback<XDGUser> callback) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }
        // The login type name is recorded for cloud logging before the initialization check, so
        // rejected attempts also carry it.
        CloudLogHelper.tempLoginType = loginEntryType.getName();
        LoginLogger.getInstance().loginStart();
        if (!initialized) {
            if (callback != null) {
                callback.onCallback(null, new XDGError(9999, "not initialize",
                        "not initialize"));
            }
            LoginLogger.getInstance().loginFailed("not initialize");
            return;
        }

        // PHONE login is refused with a 9999 error unless the configured region is CN. The check
        // runs before any presenter state is touched.
        if (!XDConfigManager.getInstance().isRegionTypeCN()) {
            if (loginEntryType == LoginEntryType.PHONE) {
                if (callback != null) {
                    callback.onCallback(null, new XDGError(9999,
                            "Login by phone number is not support outside CN", "Login by phone number is not support outside CN"));
                }
                LoginLogger.getInstance().loginFailed("Login by phone number is not support outside CN");
                return;
            }
        }

        // Only the DEFAULT type reuses a stored session, so only it gets the default-login
        // token-expiry checks in the internal callback.
        final Callback<XDGUser> internalCallback =
                generateInternalLoginCallback(loginEntryType == LoginEntryType.DEFAULT, callback);

        // The presenter is reset and given a fresh callback before each attempt, so a result from
        // an earlier attempt is not delivered to this caller.
        mLoginPresenter.resetLoginStatus();
        this.mLoginPresenter.setLoginCallback(new CallbackStub<XDGUser>() {
            @Override
            public void onCallback(XDGUser xdgUser, XDGError error) {
                TDSToastManager.instance().dismiss();
                if (error != null) {
                    String errorTips = "";
                    // Code 1028 gets a localized network-error toast. Any other error is only
                    // logged, using the server message when online and a fixed text when offline.
                    if (error.getCode() == 1028) {
                        errorTips = Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_login");
                        TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(), errorTips);
                    } else {
                        if (NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity.get())) {
                            errorTips = error.getMessage();
                        } else {
                            errorTips = "Network error. Failed to login";
                        }
                        TDSLogger.e(errorTips);
                    }
                    CheckNetworkManager.getInstance().checkNetwork();
                    // Errors go through internalCallback as well, so the failure logging and error
                    // dialogs in generateInternalLoginCallback apply to presenter logins.
                    internalCallback.onCallback(null, error);
                    return;
                }
                onLoginSuccess(xdgUser, internalCallback, false);
            }
        });

        if (loginEntryType == LoginEntryType.DEFAULT) {
            // 本地有可用 xd user 时，直接返回，同时起额外异步刷新 user info 及 token
            // 没有时走 xd id 登录的获取 user info 流程
            Observable<XDGUser> validateObservable = readLocalUserCache();
            if (validateObservable == null) {
                validateObservable = getUserInfoWhenAccessTokenValid();
            }

            if (validateObservable != null) {
                validateObservable.subscribe(new NetRespObserver<XDGUser>(new OnNetReqResultListener<XDGUser>() {
                    @Override
                    public void onSuccess(final XDGUser tempUser) {
                        TDSToastManager.instance().dismiss();
                        checkTDSUserAuthenticateStatus(tempUser, new Callback<Boolean>() {
                            @Override
                            public void onCallback(Boolean aBoolean, XDGError xdgError) {
                                // Unboxing is fine here because checkTDSUserAuthenticateStatus
                                // only ever passes a literal true or false.
                                if (aBoolean) {
                                    // moreTips is false, so a silent default login shows no
                                    // success toast.
                                    onLoginSuccess(tempUser, internalCallback, false);
                                } else {
                                    internalCallback.onCallback(null, xdgError);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, XDGError xdgError) {
                        TDSToastManager.instance().dismiss();
                        CheckNetworkManager.getInstance().checkNetwork();
                        String errorTips = "";
                        if (NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity.get())) {
                            errorTips = xdgError.getMessage();
                        } else {
                            errorTips = "Network error. Failed to login";
                        }
                        TDSLogger.e(errorTips);
                        // Unlike login(), a failed default session check does not open the dialog.
                        // It clears both token stores, reports LOGOUT_CODE and returns the error.
                        getUserStatusChangeCallback().userStatusChange(USER_STATUS_RESULT.LOGOUT_CODE, "");
                        GlobalUserStore.INSTANCE.clearToken();
                        TDSXDGAuthorizationComponent.INSTANCE.clearToken();
                        internalCallback.onCallback(null, xdgError);
                    }
                }));
            } else {
                // With no cached user and no stored access token, DEFAULT has nothing to reuse, so
                // the caller gets a 9999 error instead of a login UI.
                internalCallback.onCallback(null, new XDGError(9999,
                        "user token is empty",
                        "user token is empty"));
            }
        } else if (this.mLoginPresenter != null) {
            // Every other type goes to the presenter, whose result arrives through the callback
            // installed above.
            this.mLoginPresenter.login(loginEntryType);
        }
    }

    @Override
    public void logout() {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }
        // The reason string passed on is written to the login log. Internal token-expiry sign-outs
        // call logoutImpl directly with their own reasons and skip the anti-shake check.
        logoutImpl("LOGOUT_API");
    }

    /**
     * Clears the session in order: log the reason, drop the stored user, drop authorization
     * tokens, then sign out TDSUser. Listeners are told only after local state is gone, and the
     * agreement check runs last.
     */
    private void logoutImpl(String reason) {
        LoginLogger.getInstance().logout(reason);
        GlobalUserStore.INSTANCE.logout();
        TDSXDGAuthorizationComponent.INSTANCE.clearToken();
        // Throwable is caught, not just Exception, so an error while loading or running the
        // TDSUser code is logged and the rest of the sign-out still runs.
        try {
            TDSUser.logOut();
        } catch (Throwable e) {
            TDSLogger.e(e.getMessage());
        }
        TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(),
                Res.getStringValue(mWeakRefActivity.get(), "tds_logout"));
        getUserStatusChangeCallback().userStatusChange(USER_STATUS_RESULT.LOGOUT_CODE, "");
        // The agreement state is reset before checkAgreement, so the user is asked again after
        // signing out.
        XDAgreementManager.getInstance().clearStatusWhenLogout();
        XDAgreementManager.getInstance().checkAgreement(mWeakRefActivity.get(), new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean aBoolean, XDGError xdgError) {
                // An explicit FALSE ends the whole process with System.exit(0). A TRUE or a null
                // result both report PROTOCOL_AGREED_AFTER_LOGOUT_CODE, because
                // Boolean.FALSE.equals(null) is false.
                if (Boolean.FALSE.equals(aBoolean)) {
                    System.exit(0);
                } else {
                    getUserStatusChangeCallback().userStatusChange(USER_STATUS_RESULT.PROTOCOL_AGREED_AFTER_LOGOUT_CODE, "");
                }
            }
        });
    }

    @Override
    public void openUserCenter() {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }
        // The user center needs a cached user. Without one it only logs a warning and shows
        // nothing.
        if (GlobalUserStore.INSTANCE.getCurrentXDUser() == null) {
            TDSLogger.w("no logged in users, can't open UserCenter.");
            return;
        }
        AccountSafeFragment.newInstance().show(mWeakRefActivity.get().getFragmentManager(), AccountSafeFragment.TAG);
    }

    @Override
    public void addUserStatusChangeCallback(XDGUserStatusChangeCallback callback) {
        // Passing null clears the listener, after which getUserStatusChangeCallback falls back to
        // a logging stub.
        mUserStatusCallback = callback;
    }

    @Override
    public XDGUserStatusChangeCallback getUserStatusChangeCallback() {
        // With no listener set, a new logging-only stub is returned on each call and is not
        // stored, so callers can always call userStatusChange without a null check.
        if (mUserStatusCallback == null) {
            return new XDGUserStatusChangeCallback() {
                @Override
                public void userStatusChange(int code, String msg) {
                    TDSLogger.i("code:" + code);
                }
            };
        }
        return mUserStatusCallback;
    }

    @Override
    public void getUser(final Callback<XDGUser> callback) {
        // Reads only the cached user and makes no network request. callback is called without a
        // null check, so it must not be null.
        Observable<XDGUser> cacheObservable = readLocalUserCache();
        if (cacheObservable != null) {
            cacheObservable.subscribe(new AbstractSubscriber<XDGUser>(new Callback<XDGUser>() {
                @Override
                public void onCallback(XDGUser xdgUser, XDGError xdgError) {
                    if (xdgUser != null && xdgError == null) {
                        callback.onCallback(xdgUser, null);
                    } else {
                        // A null error with no user is turned into a 9999 error, so the caller
                        // always gets either a user or an error.
                        if (xdgError == null) {
                            xdgError = new XDGError(9999, "current user is null");
                        }
                        callback.onCallback(null, xdgError);
                    }
                }
            }));
        } else {
            // No cached user is reported with code 36865 and the message "User has logged out".
            callback.onCallback(null, new XDGError(36865, "User has logged out"));
        }
    }

    @Override
    public void accountCancellation() {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        if (xdConfig == null) {
            TDSLogger.e("xd config is null, error open accountCancellation!");
            return;
        }
        String logoutUrl = xdConfig.logoutUrl;
        // Only http or https logout URLs are accepted. Anything else, including null, is logged
        // and the dialog is not opened.
        if (!URLUtil.isHttpsUrl(logoutUrl) && !URLUtil.isHttpUrl(logoutUrl)) {
            TDSLogger.e("incorrect logout url，please check");
            return;
        }
        Uri logoutUri = null;
        try {
            logoutUri = Uri.parse(logoutUrl);
        } catch (Exception e) {
            TDSLogger.w(e.getMessage());
        }
        // Parsing failures are logged and leave logoutUri null, so the method ends quietly.
        if (logoutUri == null) {
            return;
        }
        Map<String, String> fields = new HashMap<>();
        XDGUser currentXDUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
        // kid and mac_key are added only when a user and its access token are both cached. Without
        // them the page still opens, just without those credentials.
        if (currentXDUser != null) {
            XDAccessToken accessToken = currentXDUser.getAccessToken();
            if (accessToken != null) {
                fields.put("kid", accessToken.getKid());
                fields.put("mac_key", accessToken.getMacKey());
            }
        }
        fields.put("source", "game");
        // The region flag is sent as the string "1" for CN and "0" otherwise.
        fields.put("cn", XDConfigManager.getInstance().isRegionTypeCN() ? "1" : "0");
        fields.put("sdk_lang", Res.INSTANCE.getLang());
        fields.put("version", "6.10.4");
        fields.put("client_id", xdConfig.clientId);
        String countryOrRegion = XDConfigManager.getInstance().getCountryOrRegion();
        // country_code is left out entirely when the configured country or region is empty.
        if (!TextUtils.isEmpty(countryOrRegion)) {
            fields.put("country_code", countryOrRegion);
        }
        // HttpUtils.buildUri combines the base logout URI with the fields map into the URI the
        // cancellation dialog loads.
        Uri targetUri = HttpUtils.buildUri(logoutUri, fields);
        if (EnvHelper.isLogDebuggable()) {
            // the query of targetUri carries the token's mac_key, so only the base url is logged
            TDSLogger.d("accountCancellation load web url: " + logoutUri.toString());
        }
        AccountCancellationDialogFragment.newInstance(targetUri.toString())
                .show(mWeakRefActivity.get().getFragmentManager(), "AccountCancellationDialogFragment");

    }

    @Override
    public void bindByType(final LoginEntryType loginEntryType, final XDGBindResultCallback callback) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }
        // Checks run in a fixed order: initialization, DEFAULT type, GUEST type, network,
        // signed-in user. Each failure reports through the callback when present and logs, and
        // only when all pass does a third-party sign-in start.
        if (!initialized) {
            if (callback != null) {
                callback.onBindResult(false, new XDGError(9999, "not initialize",
                        "not initialize"));
            }
            TDSLogger.e("not initialize");
            return;
        }
        if (loginEntryType == LoginEntryType.DEFAULT) {
            if (callback != null) {
                callback.onBindResult(false, new XDGError(9999,
                        "can't bind Default type.", "can't bind Default type."));
            }
            TDSLogger.e("can't bind Default type.");
            return;
        }

        if (loginEntryType == LoginEntryType.GUEST) {
            if (callback != null) {
                callback.onBindResult(false, new XDGError(9999,
                        "Guest is not supported to bind.", "Guest is not supported to bind."));
            }
            TDSLogger.e("Guest is not supported to bind.");
            return;
        }

        // Being offline is reported with NETWORK_OFFLINE and a localized retry message before any
        // UI is shown.
        if (!NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity.get())) {
            String tips = Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_safe_retry");
            if (callback != null) {
                callback.onBindResult(false, new XDGError(LoginErrorCode.NETWORK_OFFLINE, tips, tips));
            }
            TDSLogger.e(tips);
            return;
        }

        XDGUser xdgUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
        if (xdgUser == null) {
            if (callback != null) {
                callback.onBindResult(false, new XDGError(LoginErrorCode.FAIL,
                        "Please Login First.", "Please Login First."));
            }
            TDSLogger.e("Please Login First.");
            return;
        }
        // The authorization component runs the third-party sign-in. Its callbacks show loading on
        // start and dismiss it on every outcome, and only a success goes on to the bind request.
        TDSXDGAuthorizationComponent.INSTANCE.with(mWeakRefActivity.get())
                .signIn(loginEntryType, new AuthorizationSaveThirdTokenStub() {
                    @Override
                    public void signInStart() {
                        TDSToastManager.instance().showLoading(mWeakRefActivity.get());
                    }

                    @Override
                    public void signInSuccess(LoginEntryType loginEntryType, SignInToken signInToken) {
                        TDSToastManager.instance().dismiss();
                        // requestBindByToken shows its own loading indicator again for the server
                        // call after the sign-in one was dismissed.
                        requestBindByToken(signInToken, callback);
                    }

                    @Override
                    public void signInFailed(LoginEntryType loginEntryType, String reason) {
                        TDSToastManager.instance().dismiss();
                        if (callback != null) {
                            // A sign-in failure becomes LoginErrorCode.FAIL with the given reason
                            // used as both message and debug text.
                            callback.onBindResult(false, new XDGError(LoginErrorCode.FAIL, reason, reason));
                        }
                        if (EnvHelper.isLogDebuggable()) {
                            TDSLogger.e("bindByType failed: " + reason);
                        }
                    }

                    @Override
                    public void signInCancel(LoginEntryType loginEntryType) {
                        TDSToastManager.instance().dismiss();
                        if (callback != null) {
                            // Cancellation uses the application context for the localized text and
                            // reports LoginErrorCode.CANCEL.
                            String reason = Res.getStringValue(LifeUtil.getApp(), "tds_cancel_bind");
                            callback.onBindResult(false, new XDGError(LoginErrorCode.CANCEL, reason));
                        }
                        if (EnvHelper.isLogDebuggable()) {
                            TDSLogger.i("bindByType cancel by user");
                        }
                    }

                    @Override
                    public void onPhoneBindStatusResult(BindStatusBean bindStatusBean, XDGError xdgError) {
                        super.onPhoneBindStatusResult(bindStatusBean, xdgError);
                        // A phone bind result arrives here directly from the sign-in component, so
                        // it skips requestBindByToken and goes straight to handleBindResult with
                        // the PHONE type.
                        handleBindResult(LoginEntryType.PHONE.getType(), bindStatusBean, xdgError, callback);
                    }
                });
    }

    @Override
    public boolean isTokenActiveWithType(LoginEntryType loginEntryType) {
        // Delegates to XDLoginTokenManager. generateInternalLoginCallback also calls this to
        // decide whether a default login's third-party token is still usable.
        return XDLoginTokenManager.isTokenActiveWithType(loginEntryType);
    }

    private void requestBindByToken(final SignInToken signInToken, final XDGBindResultCallback callback) {
        // A null token ends the bind with FAIL and no network call. Loading has already been
        // dismissed by signInSuccess at this point.
        if (signInToken == null) {
            if (callback != null) {
                callback.onBindResult(false,
                        new XDGError(LoginErrorCode.FAIL, "bind error: token is empty",
                                "bind error: token is empty"));
            }
            return;
        }
        TDSToastManager.instance().showLoading(mWeakRefActivity.get());
        // The bind request runs on the io scheduler and reports on the main thread. Both success
        // and failure go through handleBindResult with the token's login type, so the outcome
        // rules live in one place.
        TDSGlobalAccountComponent.INSTANCE
                .bind(signInToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<BindStatusBean>(new OnNetReqResultListener<BindStatusBean>() {
                    @Override
                    public void onSuccess(BindStatusBean statusBean) {
                        handleBindResult(signInToken.getLoginType(), statusBean, null, callback);
                    }

                    @Override
                    public void onFailure(int code, XDGError xdgError) {
                        handleBindResult(signInToken.getLoginType(), null, xdgError, callback);
                    }
                }));
    }

    /**
     * Settles a bind with exactly one callback result: failure when the response is missing or an
     * error is present, success when statusBean.isStatus() is true, and a formatted failure
     * otherwise. With no callback it only logs.
     */
    private void handleBindResult(int loginType, BindStatusBean statusBean, XDGError error,
                                  XDGBindResultCallback callback) {
        TDSToastManager.instance().dismiss();
        if (callback != null) {
            if (statusBean == null || error != null) {
                // A missing response with no error gets its error derived from the network state:
                // FAIL with "response is null" when online, or NETWORK_OFFLINE with the localized
                // retry message when offline.
                if (error == null) {
                    String errorTips = "";
                    int errorCode = LoginErrorCode.FAIL;
                    if (NetworkStatusHelper.isNetworkAvailable(LifeUtil.getApp())) {
                        errorTips = "response is null";
                    } else {
                        errorCode = LoginErrorCode.NETWORK_OFFLINE;
                        errorTips = Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry");
                    }
                    error = new XDGError(errorCode, errorTips, errorTips);
                }
                callback.onBindResult(false, error);

            } else if (statusBean.isStatus()) {
                XDGUser xdgUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
                if (xdgUser != null) {
                    List<String> boundAccounts = xdgUser.getBoundAccounts();
                    if (boundAccounts != null) {
                        boolean alreadyBound = false;
                        String type = "";

                        // Login type -100 is never mapped to a name, so type stays empty. The
                        // update below is then skipped, but success is still reported.
                        if (loginType != -100) {
                            LoginEntryType loginEntryType =
                                    LoginEntriesHelper.getLoginEntryTypeByType(loginType);
                            type = loginEntryType.getName();
                        }
                        // Bound entries are compared ignoring case. For example, with a type name
                        // "Demo" and a list holding "demo", alreadyBound becomes true and nothing
                        // is added.
                        for (String xdUserBoundTp : boundAccounts) {
                            if (xdUserBoundTp != null && xdUserBoundTp.equalsIgnoreCase(type)) {
                                alreadyBound = true;
                                break;
                            }
                        }
                        // A new type is stored in lowercase using Locale.US, so "Demo" is added as
                        // "demo" regardless of device locale. The user is then saved so the change
                        // persists.
                        if (!alreadyBound && !TextUtils.isEmpty(type)) {
                            boundAccounts.add(type.toLowerCase(Locale.US));
                            GlobalUserStore.INSTANCE.saveXDUser(xdgUser);
                        }
                    }
                }
                callback.onBindResult(true, null);
            } else {
                String loginTypeName = "";
                if (loginType != -100) {
                    LoginEntryType loginEntryType =
                            LoginEntriesHelper.getLoginEntryTypeByType(loginType);
                    loginTypeName = loginEntryType.getName();
                }
                // For PHONE the display name is replaced with a fixed label before it is inserted
                // into the localized bind-error format.
                if (loginType == LoginEntryType.PHONE.getType()) {
                    loginTypeName = "手机";
                }
                callback.onBindResult(false, new XDGError(LoginErrorCode.FAIL,
                        Res.getStringValue(LifeUtil.getApp(), "tds_bind_error_reason_format",
                                loginTypeName)));
            }
        } else {
            // Without a callback the outcome only reaches the log, including the error's debug
            // message when one exists.
            if (error != null) {
                TDSLogger.e("XDGBindResultCallback is null and bind failed: " + error.getDetailDebugMsg());
            } else {
                TDSLogger.e("XDGBindResultCallback is null and bind failed: ");
            }
        }
    }

    /**
     * Returns an Observable that emits the cached user synchronously, or null when there is no
     * cached user or reading it throws. Callers take null to mean "try the next source".
     */
    private Observable<XDGUser> readLocalUserCache() {
        XDGUser xdgUser = null;
        Observable<XDGUser> observable = null;
        try {
            xdgUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
            if (xdgUser != null) {
                observable = Observable.just(xdgUser);
            }
        } catch (Exception e) {
        }
        return observable;
    }

    /**
     * Returns a user-info request on io, delivered on main, whenever any access token is stored.
     * The token's expiry is not checked here: generateInternalLoginCallback handles that for
     * default logins.
     */
    private Observable<XDGUser> getUserInfoWhenAccessTokenValid() {
        Observable<XDGUser> observable = null;
        XDAccessToken accessToken = GlobalUserStore.INSTANCE.getCurrentAccessToken();
        if (accessToken != null) {
            observable = TDSGlobalAccountComponent
                    .INSTANCE
                    .getUserInfo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observable;
    }

    /**
     * Started after a default login succeeds. It refreshes user info and then the token. On
     * failures other than codes 200 and 1028, it marks the stored token expired so the next
     * default login is rejected with 4101 and a sign-out.
     */
    private void fetchUserInfoInBackground() {
        XDAccessToken accessToken = GlobalUserStore.INSTANCE.getCurrentAccessToken();
        if (accessToken != null) {
            TDSGlobalAccountComponent
                    .INSTANCE
                    .getUserInfo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NetRespObserver<XDGUser>(new OnNetReqResultListener<XDGUser>() {

                        @Override
                        public void onSuccess(XDGUser xdgUser) {
                            // The fetched user is only logged here. A token refresh follows
                            // whether or not the user is null.
                            TDSLogger.i("fetchUserInfoInBackground result: " +
                                    (xdgUser == null ? "null" : xdgUser.toString()));
                            requestRefreshToken();
                        }

                        @Override
                        public void onFailure(int i, XDGError xdgError) {
                            TDSLogger.i("fetchUserInfoInBackground result: xdgError: " + xdgError.getMessage());
                            int code = xdgError.getCode();
                            // Codes 200 and 1028 still lead to a token refresh instead of expiring
                            // the token.
                            if (code == 200 || code == 1028) {
                                requestRefreshToken();
                            } else {
                                // Mark current token as expired.
                                XDGUser xdgUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
                                // The token is kept in two places, inside the cached user and as
                                // the standalone current access token. Both are marked and saved
                                // so either read sees the expiry.
                                if (xdgUser != null) {
                                    XDAccessToken oldAccessToken = xdgUser.getAccessToken();
                                    if (oldAccessToken != null) {
                                        oldAccessToken.setExpired(true);
                                        GlobalUserStore.INSTANCE.saveXDUser(xdgUser);
                                    }
                                }

                                XDAccessToken oldAccessToken = GlobalUserStore.INSTANCE.getCurrentAccessToken();
                                if (oldAccessToken != null) {
                                    oldAccessToken.setExpired(true);
                                    GlobalUserStore.INSTANCE.saveAccessToken(oldAccessToken);
                                }
                            }
                        }
                    }));
        }
    }

    /**
     * Replaces the stored token only when the response says it was updated and carries a token.
     * The standalone token and the cached user's copy are both saved so they stay consistent.
     * Failures are only logged.
     */
    private void requestRefreshToken() {
        TDSGlobalAccountComponent.INSTANCE.refreshToken().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new NetRespObserver<RefreshToken>(new OnNetReqResultListener<RefreshToken>() {
            @Override
            public void onSuccess(RefreshToken refreshToken) {
                TDSLogger.i("refreshToken success: " + refreshToken);
                if (refreshToken != null && refreshToken.isUpdated()) {
                    XDAccessToken newAccessToken = refreshToken.getToken();
                    if (newAccessToken != null) {
                        GlobalUserStore.INSTANCE.saveAccessToken(newAccessToken);
                        XDGUser xdgUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
                        if (xdgUser != null) {
                            xdgUser.setAccessToken(newAccessToken);
                            GlobalUserStore.INSTANCE.saveXDUser(xdgUser);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int i, XDGError xdgError) {
                TDSLogger.w("refreshToken failure: " + xdgError);
            }
        }));
    }

    private void showLoginDialog(LoginEntriesConfig config, final Callback<XDGUser> callback) {
        // Errors from the fragment follow the same rules as presenter logins: a toast for code
        // 1028, a log line otherwise, then a network check and delivery to the callback.
        LoginFragment loginFragment = LoginFragment.Companion.newInstance(config, new CallbackStub<XDGUser>() {
            @Override
            public void onCallback(XDGUser xdgUser, XDGError error) {
                if (error != null) {
                    String errorTips = "";
                    if (error.getCode() == 1028) {
                        errorTips = Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_login");
                        TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(), errorTips);
                    } else {
                        if (NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity.get())) {
                            errorTips = error.getMessage();
                        } else {
                            errorTips = "Network error. Failed to login";
                        }
                        TDSLogger.e(errorTips);
                    }
                    CheckNetworkManager.getInstance().checkNetwork();
                    callback.onCallback(null, error);
                    return;
                }
                TDSToastManager.instance().dismiss();
                // A dialog login shows the success toast through moreTips true.
                onLoginSuccess(xdgUser, callback, true);

            }
        });
        // The tag "LoginFragment" must match the lookup in tryDismissLoginDialog.
        loginFragment.show(mWeakRefActivity.get().getFragmentManager(), "LoginFragment");
    }


    private void tryDismissLoginDialog() {
        try {
            // Any exception here, for example when the Activity reference has been cleared, is
            // logged and the lookup is given up without affecting the login.
            LoginFragment loginFragment =
                    (LoginFragment) mWeakRefActivity.get().getFragmentManager().findFragmentByTag("LoginFragment");
            if (loginFragment != null && loginFragment.isAdded()) {
                loginFragment.dismissSignIn();
            }
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
        }
    }

    /**
     * Reports true when login may continue. That happens when the TDSUser class is missing, when
     * the current TDSUser already matches the user id, or on unexpected errors. It reports false
     * when a session token cannot be fetched or TDSUser creation fails with an LCException or
     * returns null.
     */
    private void checkTDSUserAuthenticateStatus(final XDGUser xdUser,
                                                final Callback<Boolean> successCallback) {
        boolean hasTDSUserClz = TapSDKHelper.hasTDSUserClz();
        if (!hasTDSUserClz) {
            successCallback.onCallback(true, null);
            return;
        }
        try {
            TDSUser currentUser = TDSUser.getCurrentUser();
            // The match compares the TDSUser objectId with the user id. A different or missing
            // current user triggers a server session-token request.
            if (currentUser == null || !TextUtils.equals(currentUser.getObjectId(), xdUser.getId())) {
                // no matching TDSUser yet: fetch a session token and create one
                TDSGlobalAccountComponent.INSTANCE.connectTDSServer().subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new NetRespObserver<TapSessionToken>(new OnNetReqResultListener<TapSessionToken>() {
                    @Override
                    public void onFailure(int i, XDGError xdgError) {
                        TDSToastManager.instance().dismiss();
                        if (successCallback != null) {
                            successCallback.onCallback(false, xdgError);
                        }
                    }

                    @Override
                    public void onSuccess(TapSessionToken tapSessionToken) {
                        // A null response or an empty session token gives false with a 9999 error,
                        // so the login is not completed without a TDSUser session.
                        if (tapSessionToken == null
                                || TextUtils.isEmpty(tapSessionToken.sessionToken)) {
                            TDSToastManager.instance().dismiss();
                            successCallback.onCallback(false,
                                    new XDGError(9999,
                                            "fetch tap session token error"));
                            return;
                        }
                        try {
                            TDSUser tdsUser = null;
                            try {
                                tdsUser = TDSUser.createWithSessionToken(TDSUser.class,
                                        xdUser.getId(), tapSessionToken.sessionToken);
                                if (tdsUser != null) {
                                    successCallback.onCallback(true, null);
                                } else {
                                    successCallback.onCallback(false,
                                            new XDGError(1028,
                                                    "login failed while create TDSUser"));
                                }
                            } catch (Throwable e) {
                                // Only an LCException counts as a failed creation, reported with
                                // code 1028. Any other Throwable is logged and login continues as
                                // if creation had succeeded.
                                if (e instanceof LCException) {
                                    successCallback.onCallback(false,
                                            new XDGError(1028,
                                                    "login failed while create TDSUser"));
                                } else {
                                    e.printStackTrace();
                                    TDSLogger.e(e.getMessage());
                                    successCallback.onCallback(true, null);
                                }
                            }
                        } finally {
                            // The loading indicator is dismissed on every path out of creation,
                            // including the ones that report failure.
                            TDSToastManager.instance().dismiss();
                        }
                    }
                }));

            } else {
                successCallback.onCallback(true, null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            TDSLogger.e(e.getMessage());
            successCallback.onCallback(true, null);
        }
    }


    /**
     * Shared final step for successful logins. It runs a network check and, only when a callback
     * exists, optionally shows the success toast before handing the user on.
     */
    private void onLoginSuccess(final XDGUser tempUser, final Callback<XDGUser> callback,
                                boolean moreTips) {
        CheckNetworkManager.getInstance().checkNetwork();
        if (callback != null) {
            if (moreTips) {
                String message = Res.getStringValue(mWeakRefActivity.get(), "tds_login_success");
                TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(), message);
            }
            callback.onCallback(tempUser, null);
        }
    }

    /**
     * Builds the callback every login path ends in. A success is checked first, and for default
     * logins an expired or missing token, or an inactive third-party token, signs out and turns it
     * into error 4101. For example, a default login with an expired token logs out with reason
     * XD_TOKEN_EXPIRED, and the 4101 error goes to tempCallback because no dialog handles it.
     */
    private Callback<XDGUser> generateInternalLoginCallback(final boolean isDefaultLogin,
                                                            final Callback<XDGUser> tempCallback) {
        return new Callback<XDGUser>() {
            @Override
            public void onCallback(XDGUser tempUser, XDGError error) {
                boolean tdsClzExist = false;
                // Checks by reflection whether the TDSUser class can be loaded. LoginLogger
                // success and failure events are recorded only when it can.
                try {
                    Class tdsUserClz = Class.forName(TDSUser.class.getName());
                    if (tdsUserClz != null) {
                        tdsClzExist = true;
                    }
                } catch (Throwable e) {
                    TDSLogger.w(e.getMessage());
                }
                if (tempUser != null && error == null) {
                    XDAccessToken accessToken = tempUser.getAccessToken();
                    // Default logins require an unexpired access token on the user. A fresh
                    // interactive login skips this check because isDefaultLogin is false.
                    if (isDefaultLogin && (accessToken == null || accessToken.isExpired())) {
                        tempUser = null;
                        error = new XDGError(4101, "XD token expired.",
                                "XD token expired.");
                        logoutImpl("XD_TOKEN_EXPIRED");
                    } else if (!isDefaultLogin || tempUser.getLoginType() == -100 ||
                            isTokenActiveWithType(LoginEntriesHelper.getLoginEntryTypeByType(tempUser.getLoginType()))) {
                        try {
                            // The payment service is looked up by class name. When it is not
                            // packaged, the ClassNotFoundException is logged and login continues.
                            IscServiceManager.register(Class.forName("com.xd.intl.payment.IscXDPaymentService"));
                            IscServiceManager
                                    .service("XDPayment")
                                    .method("checkIncompleteTransaction4Upload")
                                    .call();
                            TDSLogger.i("checkIncompleteTransaction4Upload call success");
                        } catch (ClassNotFoundException | IscException e) {
                            TDSLogger.e("checkIncompleteTransaction4Upload call failed: " + e.getMessage());
                        }

                        if (tdsClzExist) {
                            LoginLogger.getInstance().loginSuccess();
                        }
                        // Only a reused session refreshes third-party tokens and starts the
                        // background user-info and token refresh. A fresh login already has
                        // current tokens.
                        if (isDefaultLogin) {
                            XDLoginTokenManager.updateThirdPlatformToken();
                            fetchUserInfoInBackground();
                        }
                        XDGSDK.setCurrentUserPushServiceEnable(LocalCacheManager.isCurrentAgreementPushServiceEnable());
                        ADsSdkHelper.logRegisterLoginEventWithUniqueID(tempUser.getId(), tempUser.getLoginTypeEntryName());
                        // The caller is told of success before the signed agreement is saved, and
                        // the return keeps the failure handling below from running.
                        if (tempCallback != null) {
                            tempCallback.onCallback(tempUser, null);
                        }
                        // save signed agreement to cache
                        saveAgreementSigned(tempUser);
                        return;
                    } else {
                        // A default login whose third-party token is no longer active signs out
                        // with reason THIRD_TOKEN_EXPIRED and reports 4101.
                        tempUser = null;
                        error = new XDGError(4101, "Token of user's login type " +
                                "is no longer active.", "Token of user's login type is no longer active.");
                        logoutImpl("THIRD_TOKEN_EXPIRED");
                    }
                }
                boolean handledByDialog = false;
                String error4Log = "";
                if (error != null) {
                    error4Log = error.getDetailDebugMsg();
                    int errCode = error.getCode();
                    // These codes are logged as risk-control outcomes and returned to the caller
                    // directly. Any other error may be turned into an explanatory dialog by
                    // checkLoginBlackProcess.
                    if (errCode == 40101
                            || errCode == 40107
                            || errCode == 40108
                            || errCode == 40109
                            || errCode == 42900) {
                        LoginLogger.getInstance().loginRiskSuccess(error4Log);
                    } else {
                        handledByDialog = checkLoginBlackProcess(errCode, error, tempCallback);
                    }
                } else {
                    // A result with neither user nor error is logged as an unknown login error and
                    // passed on as (null, null).
                    error4Log = "unknown login error";
                }
                // loginFailed is also recorded for the risk-control codes above, so those attempts
                // produce both log events.
                if (tdsClzExist) {
                    LoginLogger.getInstance().loginFailed(error4Log);
                }

                if (handledByDialog) {
                    // the dialog delivers the error to tempCallback when it is closed
                } else if (tempCallback != null) {
                    tempCallback.onCallback(tempUser, error);
                }
            }
        };
    }

    /**
     * Shows an alert for error codes 40901, 40021 and 40902 when the error carries a non-empty
     * data map, and returns true only if the alert was shown. Then the dialog, not the caller,
     * delivers the error when the user confirms or closes it.
     */
    private boolean checkLoginBlackProcess(int errCode, final XDGError error,
                                           final Callback<XDGUser> tempCallback) {
        if (error == null) {
            return false;
        }
        boolean isBlackProcess = false;
        Map<String, Object> dataMap = error.getErrorDataMap();
        try {
            SpannableString spannableString = null;
            String alertTitle = "";
            if (dataMap != null && !dataMap.isEmpty()) {
                String loginType = (String) dataMap.get("loginType");
                String email = (String) dataMap.get("email");
                Object obj = dataMap.get("conflicts");
                String conflictLoginTypes = "";
                // Each conflicts entry contributes its loginType, joined with "/". For example,
                // entries with loginType "A" and "B" give "A/B". Without a conflicts value the
                // text stays empty.
                if (obj != null) {
                    JSONArray jsonArray = new JSONArray(obj);
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        stringBuilder.append(jsonObject.opt("loginType"));
                        if (i != jsonArray.length() - 1) {
                            stringBuilder.append("/");
                        }
                    }
                    conflictLoginTypes = stringBuilder.toString();
                }
                // 40901 and 40902 share the "account exists" title but use different message
                // formats. 40021 uses the "email not verified" title with loginType passed twice.
                if (errCode == 40901) {
                    alertTitle = Res.getStringValue(mWeakRefActivity.get(), "xdg_account_exist");
                    String alertMessage =
                            Res.getStringValue(mWeakRefActivity.get(), "xdg_user_email_conflict_tips", loginType,
                                    email, conflictLoginTypes);
                    spannableString = new SpannableString(alertMessage);
                    if (email != null) {
                        // The first occurrence of the email in the formatted message is coloured
                        // green, so the address stands out in the alert.
                        int startIndex = alertMessage.indexOf(email);
                        int endIndex = startIndex + email.length();
                        spannableString.setSpan(new ForegroundColorSpan(LifeUtil.getApp().getResources().getColor(R
                                        .color.tds_font_green)),
                                startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else if (errCode == 40021) {
                    alertTitle = Res.getStringValue(mWeakRefActivity.get(), "xdg_email_not_verified");
                    String alertMessage = Res.getStringValue(mWeakRefActivity.get(),
                            "xdg_user_email_not_verified_tips", loginType, email, loginType);
                    spannableString = new SpannableString(alertMessage);
                    if (email != null) {
                        int startIndex = alertMessage.indexOf(email);
                        int endIndex = startIndex + email.length();
                        spannableString.setSpan(new ForegroundColorSpan(LifeUtil.getApp().getResources()
                                        .getColor(R.color.tds_font_green)), startIndex,
                                endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else if (errCode == 40902) {
                    alertTitle = Res.getStringValue(mWeakRefActivity.get(), "xdg_account_exist");
                    String alertMessage = Res.getStringValue(mWeakRefActivity.get(), "xdg_user_email_login_type_conflict_tips",
                            loginType, email, loginType, conflictLoginTypes);
                    spannableString = new SpannableString(alertMessage);
                    if (email != null) {
                        int startIndex = alertMessage.indexOf(email);
                        int endIndex = startIndex + email.length();
                        spannableString.setSpan(new ForegroundColorSpan(LifeUtil.getApp().getResources().getColor(R
                                        .color.tds_font_green)),
                                startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                // Any other code leaves both title and message empty, so no dialog is shown and
                // false is returned.
                if (!TextUtils.isEmpty(alertTitle) || spannableString != null) {
                    AccountSimpleContentDialog dialog = AccountSimpleContentDialog.newInstance(alertTitle,
                            spannableString, null, Res.getStringValue(mWeakRefActivity.get(),
                                    "xdg_already_known"),
                            new AbstractAlertDialog.AlertClickCallback() {
                                @Override
                                public void onLeftClick() {
                                }

                                // Confirming and closing both deliver a new XDGError with the same
                                // code, message and debug text. The left button does nothing, so
                                // the caller gets no result from it.
                                @Override
                                public void onRightClick() {
                                    if (tempCallback != null) {
                                        tempCallback.onCallback(null, new XDGError(error.getCode(),
                                                error.getMessage(), error.getDetailDebugMsg()));
                                    }
                                }

                                @Override
                                public void onCloseClick() {
                                    if (tempCallback != null) {
                                        tempCallback.onCallback(null, new XDGError(error.getCode(),
                                                error.getMessage(), error.getDetailDebugMsg()));
                                    }
                                }
                            });
                    dialog.show(mWeakRefActivity.get().getFragmentManager(),
                            AccountSimpleContentDialog.TAG);
                    isBlackProcess = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            TDSLogger.e("checkLoginBlackProcess error: " + e.getMessage());
        }
        return isBlackProcess;
    }

    /**
     * Runs after a successful login so that the agreement the user signed is saved against that
     * user.
     */
    private void saveAgreementSigned(XDGUser currentUser) {
        XDAgreementManager.getInstance().agreementConfirmAndSavedSignedStatus(currentUser);
    }
}
