/*
 * Network-backed account data source that hands almost every operation straight to the account
 * service taken from Api. Those methods return the service's Observable without scheduling or
 * subscribing, so the caller picks threads and subscribes. processSignIn is the exception: it
 * chains the sign-in request into a user-info request and copies the access token onto the
 * returned user. It runs that chain on the IO scheduler and delivers the result on the Android
 * main thread through a callback.
 */
package com.xd.intl.account.model;

import com.xd.intl.account.bean.BindItemBean;
import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.bean.CodeSendResult;
import com.xd.intl.account.bean.UnbindTypeBean;
import com.xd.intl.account.entity.RefreshToken;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.entity.TapSessionToken;
import com.xd.intl.account.entity.VerificationReqParam;
import com.xd.intl.account.service.AccountService;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.CallbackStub;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.net.Api;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

/**
 * 账号相关的网络数据源
 */
public class AccountDataSourceImpl implements IAccountDataSource {

    /**
     * The service is fetched once, when this data source object is built, and every method below
     * shares it.
     */
    private final AccountService mApiService = Api.getInstance().getXDBizService(AccountService.class);


    /**
     * 处理登录流程
     * 执行登录接口后，必须执行拉取用户信息接口，否者无法保存登录态(登录态是由两个接口结果联合之后得到的)
     *
     * @param token token
     * @param callback 登录的回调
     */
    @Override
    public void processSignIn(SignInToken token, String eventSessionId, final CallbackStub<XDGUser> callback) {
        // flatMap starts the user-info request only after signIn emits a token; if signIn fails,
        // getUserInfo is never called and the error passes down to the NetRespObserver.
        Observable<XDGUser> ob = signIn(token, eventSessionId)
                .flatMap(new Function<XDAccessToken, ObservableSource<XDGUser>>() {
                    @Override
                    public ObservableSource<XDGUser> apply(final XDAccessToken tempToken) throws Exception {
                        return mApiService.getUserInfo().flatMap(new Function<XDGUser, ObservableSource<XDGUser>>() {
                            @Override
                            public ObservableSource<XDGUser> apply(XDGUser user) throws Exception {
                                // tempToken is captured from the outer function, so the user
                                // emitted downstream carries the token from the first request.
                                user.setAccessToken(tempToken);
                                return Observable.just(user);
                            }
                        });
                    }
                });

        // subscribeOn puts both network requests on the IO scheduler, and observeOn makes the
        // listener methods run on the main thread.
        ob.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<XDGUser>() {
                    @Override
                    public void onSuccess(XDGUser data) {
                        // With a null callback both requests still run, but the result is dropped.
                        if (null != callback) {
                            callback.onCallback(data, null);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, XDGError error) {
                        if (null != callback) {
                            callback.onCallback(null, error);
                        }
                    }
                }));
    }

    /**
     * From here on each method is a direct pass-through to the service with no threading or error
     * handling added.
     */
    @Override
    public Observable<XDAccessToken> signIn(SignInToken token, String eventSessionId) {
        return mApiService.signIn(token, eventSessionId);
    }

    @Override
    public Observable<BindStatusBean> bind(SignInToken token) {
        return mApiService.bindAccount(token);
    }

    @Override
    public Observable<BindStatusBean> unBind(UnbindTypeBean type) {
        return mApiService.unbindAccount(type);
    }

    @Override
    public Observable<List<BindItemBean>> getBindAccountStatus() {
        return mApiService.getBindAccountStatus();
    }

    @Override
    public Observable<TapSessionToken> connectTDSServer() {
        return mApiService.connectTDSServer();
    }

    @Override
    public Observable<XDGUser> getUserInfo() {
        return mApiService.getUserInfo();
    }

    @Override
    public Observable<RefreshToken> refreshToken() {
        return mApiService.refreshToken();
    }

    @Override
    public Observable<CodeSendResult> sendVerificationCode(VerificationReqParam reqParam, Map<String, Object> headers) {
        // The request parameter and headers map are handed to the service unchanged.
        return mApiService.sendVerificationCode(reqParam,headers);
    }

    @Override
    public Observable<CodeSendResult> sendVerificationCode4BindProcess(Map<String, Object> headers) {
        return mApiService.sendVerificationCode4BindProcess(headers);
    }

}
