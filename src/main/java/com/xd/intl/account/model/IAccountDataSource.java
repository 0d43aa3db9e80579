/*
 * Contract for account network operations: sign-in, binding and unbinding, bind status, TDS
 * connection, user info, token refresh and verification codes. Every method except processSignIn
 * returns an Observable that the caller must subscribe to. processSignIn runs its own request
 * chain and reports the result through a callback.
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
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.CallbackStub;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

public interface IAccountDataSource {
    /**
     * 处理登录流程
     * 执行登录接口后，必须执行拉取用户信息接口，否者无法保存登录态(登录态是由两个接口结果联合之后得到的)
     *
     * @param token    token
     * @param callback 登录的回调
     */
    public void processSignIn(SignInToken token, String eventSessionId, final CallbackStub<XDGUser> callback);

    /**
     * Emits only the access token; callers that need a saved login should use processSignIn, which
     * adds the user-info step.
     */
    public Observable<XDAccessToken> signIn(SignInToken token, String eventSessionId);

    public Observable<BindStatusBean> bind(SignInToken token);

    public Observable<BindStatusBean> unBind(UnbindTypeBean type);

    public Observable<List<BindItemBean>> getBindAccountStatus();

    public Observable<TapSessionToken> connectTDSServer();

    public Observable<XDGUser> getUserInfo();

    public Observable<RefreshToken> refreshToken();

    /**
     * The headers map is forwarded to the service together with the request parameter.
     */
    public Observable<CodeSendResult> sendVerificationCode(VerificationReqParam reqParam, Map<String, Object> headers);

    /**
     * Unlike sendVerificationCode, this takes no request parameter, only headers.
     */
    public Observable<CodeSendResult> sendVerificationCode4BindProcess(Map<String, Object> headers);

}
