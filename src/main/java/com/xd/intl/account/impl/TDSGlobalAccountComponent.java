/*
 * Singleton account gateway. Most methods pass straight through to a single AccountDataSourceImpl
 * that is created on first use. processSignIn chains two requests: signIn exchanges a SignInToken
 * for an access token, which is stored in GlobalUserStore before getUserInfo fetches the profile.
 * getUserInfo attaches the stored access token and, when a user was already cached, copies that
 * user's login type and saves the result. Only processSignIn chooses threads: it runs the work on
 * IO and calls back on the main thread.
 */
package com.xd.intl.account.impl;

import com.xd.intl.account.bean.BindItemBean;
import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.bean.CodeSendResult;
import com.xd.intl.account.bean.UnbindTypeBean;
import com.xd.intl.account.entity.RefreshToken;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.entity.TapSessionToken;
import com.xd.intl.account.entity.VerificationReqParam;
import com.xd.intl.account.model.AccountDataSourceImpl;
import com.xd.intl.account.model.IAccountDataSource;
import com.xd.intl.account.utils.LoginEntriesHelper;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.CallbackStub;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.TDSLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

public enum TDSGlobalAccountComponent implements IAccountDataSource {
    INSTANCE;

    private IAccountDataSource mAccountDataSource;

    @Override
    public void processSignIn(SignInToken token, String eventSessionId, final CallbackStub<XDGUser> callback) {
        getAccountDataSourceImpl().signIn(token, eventSessionId)
                .flatMap(new Function<XDAccessToken, ObservableSource<XDGUser>>() {
                    @Override
                    public ObservableSource<XDGUser> apply(XDAccessToken xdAccessToken) {
                        // Stored before getUserInfo() is called, so the fetched user can be given
                        // this access token.
                        GlobalUserStore.INSTANCE.saveAccessToken(xdAccessToken);
                        // getUserInfo() is called inside the flatMap, so it reads the cached user
                        // only after the token has been saved.
                        return getUserInfo();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<XDGUser>() {
                    @Override
                    public void onSuccess(XDGUser user) {
                        if (callback != null) callback.onCallback(user, null);
                    }

                    @Override
                    public void onFailure(int code, XDGError error) {
                        if (callback != null) callback.onCallback(null, error);
                    }
                }));
    }

    @Override
    public Observable<XDGUser> getUserInfo() {
        // A failed read of the cached user is logged and treated as having no cached user.
        XDGUser preUser = null;
        try {
            preUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
        } catch (IllegalArgumentException exception) {
            TDSLogger.e(exception.getMessage());
        }
        // Captured when getUserInfo() is called, not when the response arrives.
        final XDGUser cachedUser = preUser;
        return getAccountDataSourceImpl().getUserInfo()
                .flatMap(new Function<XDGUser, ObservableSource<? extends XDGUser>>() {
                    @Override
                    public ObservableSource<? extends XDGUser> apply(XDGUser xdUser) {
                        //将access_token补充给XDGUser
                        if (GlobalUserStore.INSTANCE.getCurrentAccessToken() != null) {
                            xdUser.setAccessToken(GlobalUserStore.INSTANCE.getCurrentAccessToken());
                        }
                        // Without a cached user, the fetched user is returned unsaved and without
                        // a login type; callers such as the sign-in presenter save it themselves.
                        if (cachedUser != null) {
                            xdUser.setLoginType(cachedUser.getLoginType());
                            // 最后一次登录通道信息
                            if (xdUser.getLoginType() != -100) {
                                xdUser.setLoginTypeEntryName(LoginEntriesHelper.getLoginEntryTypeByType(xdUser.getLoginType()).getName());
                            }
                            GlobalUserStore.INSTANCE.saveXDUser(xdUser);
                        }
                        return Observable.just(xdUser);
                    }
                });
    }

    @Override
    public Observable<XDAccessToken> signIn(SignInToken tdsToken, String eventSessionId) {
        return getAccountDataSourceImpl().signIn(tdsToken, eventSessionId);
    }

    @Override
    public Observable<BindStatusBean> bind(SignInToken signInToken) {
        return getAccountDataSourceImpl().bind(signInToken);
    }

    @Override
    public Observable<BindStatusBean> unBind(UnbindTypeBean unbindTypeBean) {
        return getAccountDataSourceImpl().unBind(unbindTypeBean);
    }

    @Override
    public Observable<List<BindItemBean>> getBindAccountStatus() {
        return getAccountDataSourceImpl().getBindAccountStatus();
    }

    @Override
    public Observable<TapSessionToken> connectTDSServer() {
        return getAccountDataSourceImpl().connectTDSServer();
    }

    @Override
    public Observable<RefreshToken> refreshToken() {
        return getAccountDataSourceImpl().refreshToken();
    }

    @Override
    public Observable<CodeSendResult> sendVerificationCode(VerificationReqParam verificationReqParam, Map<String, Object> headers) {
        return getAccountDataSourceImpl().sendVerificationCode(verificationReqParam, headers);
    }

    @Override
    public Observable<CodeSendResult> sendVerificationCode4BindProcess(Map<String, Object> headers) {
        return getAccountDataSourceImpl().sendVerificationCode4BindProcess(headers);
    }

    /**
     * Created on first use and reused for every later call on the singleton.
     */
    private IAccountDataSource getAccountDataSourceImpl() {
        if (mAccountDataSource == null) mAccountDataSource = new AccountDataSourceImpl();
        return mAccountDataSource;
    }
}
