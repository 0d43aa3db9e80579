/*
 * Declares the account and login HTTP endpoints as a Retrofit interface, so each method stands for
 * one request and returns an RxJava Observable that emits the parsed response body. Request bodies
 * go in as JSON-mapped objects through @Body. Per-call headers come through @HeaderMap, and the
 * sign-in event session id is sent as a query parameter. The request runs only when a caller
 * subscribes to the returned Observable.
 */
package com.xd.intl.account.service;

import com.xd.intl.account.bean.BindItemBean;
import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.bean.CodeSendResult;
import com.xd.intl.account.bean.UnbindTypeBean;
import com.xd.intl.account.entity.RefreshToken;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.entity.TapSessionToken;
import com.xd.intl.account.entity.VerificationReqParam;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGUser;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit builds the implementation at runtime from these annotations, so renaming a method is
 * harmless, but changing a path, verb or parameter annotation changes the request sent.
 */
public interface AccountService {

    /**
     * Every path here starts with a slash, so Retrofit resolves it against the host root of the
     * base URL and drops any path segment the base URL carries.
     */
    @GET("/api/account/v1/info")
    Observable<XDGUser> getUserInfo();

    /**
     * LogIn, 获取游戏token
     */
    @POST("/api/login/v1/union")
    Observable<XDAccessToken> signIn(@Body SignInToken reqBody, @Query("eventSessionId") String eventSessionId);

    /**
     * LogIn, 获取TDS系统token
     */
    @POST("/api/login/v1/syn")
    Observable<TapSessionToken> connectTDSServer();

    /**
     * LogIn, 发送验证码
     */
    @POST("/api/login/v1/verification/code/send")
    Observable<CodeSendResult> sendVerificationCode(@Body VerificationReqParam reqParam, @HeaderMap Map<String, Object> headers);

    /**
     * LogIn, Token刷新，获取游戏最新的token
     */
    @POST("/api/login/v1/token/refresh")
    Observable<RefreshToken> refreshToken();

    /**
     * 账号，获取账号绑定状态
     */
    @GET("/api/account/v1/bind/list")
    Observable<List<BindItemBean>> getBindAccountStatus();

    /**
     * 账号，绑定
     * */
    @POST("/api/account/v1/bind")
    Observable<BindStatusBean> bindAccount(@Body SignInToken signInToken);

    /**
     * 账号，解绑
     * */
    @POST("/api/account/v1/unbind")
    Observable<BindStatusBean> unbindAccount(@Body UnbindTypeBean unbindTypeBean);

    /**
     * 账号，解绑前发送验证码
     * */
    @POST("/api/account/v1/unbind/verification/code/send")
    Observable<CodeSendResult> sendVerificationCode4BindProcess(@HeaderMap Map<String, Object> headers);
}
