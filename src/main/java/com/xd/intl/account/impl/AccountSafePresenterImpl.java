/*
 * Drives the account-security screen: it shows the signed-in user, builds the list of login
 * channels the user can bind or unbind, and carries out bind, unbind and guest-account deletion.
 * load() checks for a user and then calls updateBindList(), which merges the server's bound items
 * with the configured entry list and hands the result to the view. handlerBindAccount() sends each
 * tapped row to a phone-verification dialog, a direct unbind request, or a third-party sign-in
 * followed by bind(). Those paths report to handleBindOrUnbindResult(), which shows messages,
 * fires the user-status callback, and then either logs out or refreshes the list. attachView()
 * must come before load(), because results are dropped while mView is null.
 */
package com.xd.intl.account.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xd.intl.account.XDGAccount;
import com.xd.intl.account.base.AccountContract;
import com.xd.intl.account.bean.AccountBindBean;
import com.xd.intl.account.bean.BindItemBean;
import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.bean.UnbindTypeBean;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.ui.PhoneVerificationCodeSignInFragment;
import com.xd.intl.account.utils.LoginEntriesHelper;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.constants.Constants.LoginErrorCode;
import com.xd.intl.common.constants.Constants.USER_STATUS_RESULT;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.NetworkStatusHelper;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.widget.TDSToastManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 账号安全逻辑接口实现类
 *
 */
public class AccountSafePresenterImpl implements AccountContract.AccountSafePresenter {

    /**
     * Null until attachView() and again after unAttachView(); every view call is guarded, so
     * results that arrive while detached are silently dropped.
     */
    private AccountContract.AccountSafeView mView;
    /**
     * Process-wide account component taken in the constructor; it issues the bind-status, bind and
     * unbind requests.
     */
    private TDSGlobalAccountComponent mAccount;
    /**
     * Process-wide authorization component; it supplies stored tokens, runs third-party sign-in
     * and clears tokens after an unbind.
     */
    private TDSXDGAuthorizationComponent mAuthorization;
    /**
     * Used for loading dialogs, string lookup, network checks and the fragment manager;
     * unAttachView() clears it.
     */
    private Activity mActivity;

    public AccountSafePresenterImpl(Activity activity) {
        mActivity = activity;
        mAccount = TDSGlobalAccountComponent.INSTANCE;
        mAuthorization = TDSXDGAuthorizationComponent.INSTANCE;
    }

    @Override
    public void attachView(AccountContract.AccountSafeView accountSafeView) {
        mView = accountSafeView;
    }

    @Override
    public void unAttachView() {
        // Both references are cleared so the presenter no longer holds the screen, but requests
        // already in flight still complete and invoke their callbacks.
        mActivity = null;
        mView = null;
    }

    @Override
    public void load() {
        // With no signed-in user there is nothing to show, so the view is sent back to sign-in and
        // the bind list is never requested.
        XDGUser currentXDUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
        if (currentXDUser == null) {
            if (mView != null) {
                mView.returnSignIn();
            }
            return;
        }
        if (mView != null) {
            mView.showCurrentAccountInfo(currentXDUser);
        }
        updateBindList();
    }

    /**
     * 更新绑定列表
     */
    private void updateBindList() {
        if (mAccount != null) {
            // Per-entry display configuration; getLoginEntryConfig() looks each entry up in it
            // when a row is built.
            final List bindEntryContentConfigList =
                    XDConfigManager.getInstance().getXdConfig().bindEntriesConfig;
            // Both onSuccess and onFailure below dismiss this loading indicator.
            TDSToastManager.instance().showLoading(mActivity);
            // The server returns only the channels already bound. flatMap turns that into one row
            // for each configured non-guest entry, keeping the configured order and marking rows
            // found on the server as bound.
            final Observable<List<AccountBindBean>> observable =
                    mAccount.getBindAccountStatus()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .flatMap(new Function<List<BindItemBean>, ObservableSource<List<AccountBindBean>>>() {
                                @Override
                                public ObservableSource<List<AccountBindBean>> apply(List<BindItemBean> bindItemBeans) {
                                    List<AccountBindBean> accountBindList = new ArrayList<>();
                                    // A null or empty server list yields an empty row list, even
                                    // when entries are configured; onSuccess then treats that as a
                                    // load error.
                                    if (bindItemBeans != null && bindItemBeans.size() > 0) {
                                        List<String> bindItemList = new ArrayList<>(bindItemBeans.size());
                                        for (BindItemBean itemBean : bindItemBeans) {
                                            // Names are lower-cased with Locale.US on both sides
                                            // of the match, so matching ignores case and does not
                                            // depend on the device locale.
                                            bindItemList.add(itemBean.loginName.toLowerCase(Locale.US));
                                        }

                                        // The configured entry list, not the server response,
                                        // decides which rows appear and in what order.
                                        List<String> entryList = XDConfigManager.getInstance().getXdConfig().bindEntryList;

                                        if (entryList != null && !entryList.isEmpty()) {
                                            for (int i = 0; i < entryList.size(); i++) {
                                                String bindEntry = entryList.get(i);
                                                //非游客类的登录渠道
                                                if (!LoginEntryType.GUEST.getName().equalsIgnoreCase(bindEntry)) {
                                                    try {
                                                        // An entry name with no matching LoginEntryType
                                                        // makes this throw IllegalArgumentException; the
                                                        // catch below logs it and skips only that row, so
                                                        // the other entries are still listed.
                                                        LoginEntryType loginEntryTypeByName = LoginEntriesHelper.getLoginEntryTypeByName(bindEntry);
                                                        boolean bindStatus = false;
                                                        String openId = null;
                                                        // Example: server items "Google" and "Phone" give
                                                        // ["google", "phone"]; config entry "PHONE"
                                                        // lower-cases to "phone" and is found at index 1, so
                                                        // it is bound and its openId comes from
                                                        // bindItemBeans.get(1). indexOf returns the first
                                                        // match when a name repeats.
                                                        int boundIndex = bindItemList.indexOf(bindEntry.toLowerCase(Locale.US));
                                                        //判断绑定列表中是否存在相应登录类型
                                                        if (boundIndex >= 0) {
                                                            bindStatus = true;
                                                            // Only phone rows carry an openId, because
                                                            // unbindPhoneAccount() passes it to the verification
                                                            // dialog.
                                                            if (LoginEntryType.PHONE == loginEntryTypeByName) {
                                                                openId = bindItemBeans.get(boundIndex).openId;
                                                            }
                                                        }
                                                        // The row gets whatever token the authorization
                                                        // component currently holds for this type.
                                                        AccountBindBean accountBindBean = new AccountBindBean(mAuthorization.getToken(loginEntryTypeByName.getType()),
                                                                loginEntryTypeByName,
                                                                bindStatus
                                                                , LoginEntriesHelper.getLoginEntryConfig(bindEntry, bindEntryContentConfigList),
                                                                openId
                                                        );
                                                        accountBindList.add(accountBindBean);
                                                    } catch (IllegalArgumentException e) {
                                                        TDSLogger.e(e.getMessage());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Exactly one list is always emitted, possibly empty, so the
                                    // observer gets a single onSuccess per refresh.
                                    return Observable.just(accountBindList);
                                }
                            });

            // The added observeOn puts the onSuccess/onFailure UI work on the main thread.
            final Observable<List<AccountBindBean>> subscribeOnObservable = observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            subscribeOnObservable.subscribe(new NetRespObserver<>(new OnNetReqResultListener<List<AccountBindBean>>() {

                @Override
                public void onSuccess(List<AccountBindBean> bindStatusBeans) {
                    TDSToastManager.instance().dismiss();
                    // An empty list counts as a failure: the view shows the retry message instead
                    // of an empty list.
                    boolean hasBindAccounts = (bindStatusBeans != null && bindStatusBeans.size() > 0);
                    if (hasBindAccounts) {
                        if (mView != null) {
                            mView.showBindAccount(bindStatusBeans);
                        }
                    } else {
                        if (mView != null) {
                            mView.showError(Res.getStringValue(mActivity, "tds_loading_error_retry"));
                        }
                    }
                }

                @Override
                public void onFailure(int errCode, XDGError error) {
                    TDSToastManager.instance().dismiss();
                    // The debug detail goes to the log, and the user sees only the generic retry
                    // text.
                    TDSLogger.e("getBindAccountStatus error: " + error.getDetailDebugMsg());
                    if (mView != null) {
                        mView.showError(Res.getStringValue(mActivity, "tds_loading_error_retry"));
                    }
                }
            }));
        }
    }

    @Override
    /**
     * {@inheritDoc}
     */
    public void handlerBindAccount(AccountBindBean accountBindBean) {
        // A bound phone row needs code verification to unbind, any other bound row is unbound
        // directly, and an unbound row starts sign-in with that channel to obtain a token to bind.
        if (accountBindBean.isBind()) {
            if (LoginEntryType.PHONE == accountBindBean.getLoginEntryType()) {
                unbindPhoneAccount(accountBindBean);
            } else {
                unbind(accountBindBean);
            }
        } else {
            signIn(accountBindBean);
        }
    }

    @Override
    /**
     * {@inheritDoc}
     */
    public void deleteAccount() {
        if (mAccount != null) {
            TDSToastManager.instance().showLoading(mActivity);
            // Deleting the account is an unbind of the GUEST type. On success the status callback
            // fires first, then logout clears the session, then the view returns to sign-in.
            mAccount.unBind(new UnbindTypeBean(LoginEntryType.GUEST.getType()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new NetRespObserver<>(new OnNetReqResultListener<BindStatusBean>() {
                        @Override
                        public void onSuccess(BindStatusBean statusBean) {
                            TDSToastManager.instance().dismiss();
                            if (statusBean != null && statusBean.isStatus()) {
                                XDGAccount.getUserStatusChangeCallback().userStatusChange(USER_STATUS_RESULT.UNBIND_CHANGE_CODE, LoginEntryType.GUEST.getName());
                                // 清除登录记录
                                XDGAccount.logout();
                                TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_unbind_guest_return"));
                                if (mView != null) {
                                    mView.returnSignIn();
                                }
                            } else {
                                if (mView != null) {
                                    mView.showToast(Res.getStringValue(mActivity,
                                            NetworkStatusHelper.isNetworkAvailable(mActivity) ? "tds_unbind_error" : "tds_network_error_safe_retry"));
                                }
                            }
                        }

                        @Override
                        public void onFailure(int errCode, XDGError error) {
                            TDSToastManager.instance().dismiss();
                            if (mView != null) {
                                // When online the server's own error message is shown. When
                                // offline the generic network-retry text replaces it.
                                mView.showToast(NetworkStatusHelper.isNetworkAvailable(mActivity) ?
                                        error.getMessage() : Res.getStringValue(mActivity, "tds_network_error_safe_retry"));
                            }
                        }
                    }));
        }

    }

    /**
     * 解绑
     *
     * @param bindBean
     */
    private void unbind(final AccountBindBean bindBean) {
        if (mAccount != null) {
            TDSToastManager.instance().showLoading(mActivity);
            // The result goes to handleBindOrUnbindResult() with isBind false, which already
            // dismisses the loading indicator, so the extra dismiss afterwards is harmless.
            mAccount.unBind(new UnbindTypeBean(bindBean.getLoginEntryType().getType()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new NetRespObserver<>(new OnNetReqResultListener<BindStatusBean>() {
                        @Override
                        public void onSuccess(BindStatusBean statusBean) {
                            handleBindOrUnbindResult(bindBean, statusBean, null, false);
                            TDSToastManager.instance().dismiss();
                        }

                        @Override
                        public void onFailure(int errCode, XDGError error) {
                            handleBindOrUnbindResult(bindBean, null, error, false);
                            TDSToastManager.instance().dismiss();
                        }
                    }));
        }
    }

    /**
     * 解绑电话号码登录方式
     *
     * @param bindBean
     */
    private void unbindPhoneAccount(final AccountBindBean bindBean) {
        // Unbinding a phone needs a verification code. The dialog is opened in unbind mode (false)
        // with the row's openId, and it reports the result through onPhoneBindStatusResult, which
        // feeds the same unbind handling as unbind().
        PhoneVerificationCodeSignInFragment phoneUnbindFragment = PhoneVerificationCodeSignInFragment.Companion.newBindProcessInstance(false,
                bindBean.getOpenId(), new AuthorizationSaveThirdTokenStub() {
                    @Override
                    public void signInStart() {
                        // Loading is shown only while a view is attached.
                        // handleBindOrUnbindResult() dismisses it on the unbind path.
                        if (mView != null) {
                            TDSToastManager.instance().showLoading(mActivity);
                        }
                    }

                    @Override
                    public void onPhoneBindStatusResult(BindStatusBean bindStatus, XDGError error) {
                        super.onPhoneBindStatusResult(bindStatus, error);
                        handleBindOrUnbindResult(bindBean, bindStatus, error, false);
                    }
                });
        if (mActivity != null) {
            // The isAdded() check keeps the dialog from being shown a second time if it is already
            // attached.
            if (!phoneUnbindFragment.isAdded()) {
                phoneUnbindFragment.show(mActivity.getFragmentManager(), "PhoneVerificationCodeSignInFragment");
            }
        }
    }

    /**
     * 绑定账号
     *
     * @param bindBean
     */
    private void bind(final AccountBindBean bindBean) {
        if (mAccount != null) {
            // Binds the token obtained by signIn(). The loading indicator was already shown in
            // signInSuccess, and handleBindOrUnbindResult() with isBind true is left to dismiss it
            // or refresh.
            mAccount.bind(bindBean.getToken())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new NetRespObserver<>(new OnNetReqResultListener<BindStatusBean>() {
                        @Override
                        public void onSuccess(BindStatusBean statusBean) {
                            handleBindOrUnbindResult(bindBean, statusBean, null, true);
                        }

                        @Override
                        public void onFailure(int errCode, XDGError error) {
                            handleBindOrUnbindResult(bindBean, null, error, true);
                        }
                    }));
        }
    }

    /**
     * bind the data processing of The bind feekback
     *
     * @param originBindBean
     * @param bindStatus
     * @param xdgError
     */
    private void handleBindOrUnbindResult(final AccountBindBean originBindBean,
                                          BindStatusBean bindStatus, XDGError xdgError, boolean isBind) {
        // Handles both bind and unbind results. A non-null bindStatus means the server answered,
        // and its isStatus() flag tells success from refusal. A null bindStatus means the request
        // itself failed and, if present, xdgError explains why.
        if (isBind) {
            if (bindStatus != null) {
                if (bindStatus.isStatus()) {
                    // Channel names are upper-cased with Locale.US before they are passed to the
                    // status-change callback.
                    XDGAccount.getUserStatusChangeCallback().userStatusChange(USER_STATUS_RESULT.BIND_CHANGE_CODE, originBindBean.getLoginEntryType().getName().toUpperCase(Locale.US));
                    TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_bind_success"));
                } else {
                    // The refusal message is posted 500 ms later on the main looper. By then
                    // updateBindList() below has already started the refresh and shown its loading
                    // indicator.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String errMsg = (xdgError != null) ? xdgError.getMessage() :
                                    Res.getStringValue(mActivity, "tds_bind_error_reason_format", originBindBean.getLoginEntryType().getName());
                            TDSToastManager.instance().showShortMessage(mActivity, errMsg);
                        }
                    }, 500);
                }
                // The list is refreshed whether or not the bind succeeded. The loading shown
                // before the bind is not dismissed here; the refresh's own completion handlers
                // call dismiss.
                updateBindList();
            } else {
                // If both bindStatus and xdgError are null, the loading indicator is dismissed and
                // no message is shown.
                TDSToastManager.instance().dismiss();
                boolean isCancel = false;
                if (xdgError != null) {
                    // 4099: 用户取消
                    if (xdgError.getCode() == LoginErrorCode.CANCEL) {
                        isCancel = true;
                    }
                }
                if (isCancel) {
                    TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_cancel_bind"));
                } else if (xdgError != null) {
                    TDSToastManager.instance().showShortMessage(mActivity, NetworkStatusHelper.isNetworkAvailable(mActivity) ? xdgError.getMessage()
                            : Res.getStringValue(mActivity, "tds_network_error_safe_retry"));
                }
            }
        } else {

            TDSToastManager.instance().dismiss();
            // Example: a user signed in with Google who unbinds Google is logged out and sent to
            // sign-in. Unbinding any other channel instead clears that channel's local token and
            // refreshes the list.
            if (bindStatus != null && bindStatus.isStatus()) {
                XDGAccount.getUserStatusChangeCallback().userStatusChange(USER_STATUS_RESULT.UNBIND_CHANGE_CODE, originBindBean.getLoginEntryType().getName().toUpperCase(Locale.US));
                final XDGUser currentXDUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
                if (currentXDUser != null && originBindBean.getLoginEntryType().getType() == currentXDUser.getLoginType()) {
                    if (mView != null) {
                        mView.showToast(Res.getStringValue(mActivity, "tds_unbind_success_return_sign"));
                    }
                    // 解绑的是当前登录方式，退出登录
                    XDGAccount.logout();
                    if (mView != null) {
                        mView.returnSignIn();
                    }
                } else {
                    // 解绑成功后清除本地令牌，并刷新绑定列表
                    mAuthorization.clearToken(originBindBean.getLoginEntryType());
                    updateBindList();
                    if (mView != null) {
                        mView.showToast(Res.getStringValue(mActivity, "tds_unbind_success"));
                    }
                }
            } else {
                String errMsg = (xdgError != null) ? xdgError.getMessage() :
                        Res.getStringValue(mActivity, "tds_unbind_error");
                // A cancelled unbind, such as the user closing the phone-verification dialog,
                // shows nothing. Other failures show the server message or the default unbind
                // error when online, and the network-retry text when offline.
                boolean isCancel = xdgError != null && xdgError.getCode() == LoginErrorCode.CANCEL;
                if (!isCancel) {
                    TDSToastManager.instance().showShortMessage(mActivity, NetworkStatusHelper.isNetworkAvailable(mActivity) ? errMsg
                            : Res.getStringValue(mActivity, "tds_network_error_safe_retry"));
                }
            }
        }
    }

    /**
     * 登录
     *
     * @param bindBean
     */
    private void signIn(final AccountBindBean bindBean) {
        // Connectivity is checked before any third-party sign-in UI opens. When offline, only a
        // toast is shown and nothing else happens.
        boolean netAvailable = NetworkStatusHelper.isNetworkAvailable(mActivity);
        if (!netAvailable) {
            TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_network_error_safe_retry"));
            return;
        }
        // Nothing is shown when sign-in starts. The loading indicator appears only once a token
        // has been obtained and the bind request is about to be sent.
        mAuthorization.with(mActivity).signIn(bindBean.getLoginEntryType(), new AuthorizationSaveThirdTokenStub(true) {
            @Override
            public void signInStart() {

            }

            @Override
            public void signInSuccess(LoginEntryType type, SignInToken token) {
                TDSToastManager.instance().showLoading(mActivity);
                // A fresh row carries the new token and the signed-in type, and keeps the original
                // row's display config. This row is what bind() sends and what the result handler
                // reports on.
                bind(new AccountBindBean(token, type, false, bindBean.getAccountBindConfig(), ""));
            }

            @Override
            public void signInFailed(LoginEntryType type, String msg) {
                // The stub's own failure handling runs first, then the user sees a bind error or,
                // when offline, the network-retry text.
                super.signInFailed(type, msg);
                TDSToastManager.instance().showShortMessage(mActivity,
                        Res.getStringValue(mActivity, NetworkStatusHelper.isNetworkAvailable(mActivity) ? "tds_bind_error" : "tds_network_error_safe_retry"));
            }

            @Override
            public void signInCancel(LoginEntryType loginEntryType) {
                super.signInCancel(loginEntryType);
                TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_cancel_bind"));
            }

            @Override
            public void onPhoneBindStatusResult(BindStatusBean bindStatus, XDGError error) {
                // Phone sign-in does not go through signInSuccess. Its bind result arrives here
                // and gets the same isBind true handling as bind().
                super.onPhoneBindStatusResult(bindStatus, error);
                handleBindOrUnbindResult(bindBean, bindStatus, error, true);

            }
        });
    }
}
