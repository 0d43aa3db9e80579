/*
 * Declares the account operations exposed through the bridge, each mapped by its annotation to the
 * name the calling side uses. The exposed name differs from the Java name for two methods:
 * openUserCenter maps to showUserCenter, and loginSync maps to syncTDSAccount. Most methods return
 * results asynchronously as strings through a BridgeCallback, and string arguments arrive under
 * the keys given by BridgeParam.
 */
package com.xd.intl.account.unitybridge;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.IBridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

@BridgeService("XDGLoginService")
public interface XDGLoginService extends IBridgeService {
    @BridgeMethod("login")
    void login(@BridgeParam("login")String loginConfigName,BridgeCallback tempCallback);

    @BridgeMethod("loginByType")
    void loginByType(@BridgeParam("loginType") String loginType,BridgeCallback tempCallback);

    @BridgeMethod("addUserStatusChangeCallback")
    void addUserStatusChangeCallback(BridgeCallback tempCallback);

    @BridgeMethod("getUser")
    void getUser(BridgeCallback callback);

    @BridgeMethod("openUserCenter")
    void showUserCenter();

    @BridgeMethod("logout")
    void logout();

    @BridgeMethod("loginSync")
    void syncTDSAccount(BridgeCallback callback);

    @BridgeMethod("accountCancellation")
    void accountCancellation();

    @BridgeMethod("bindByType")
    void bindByType(@BridgeParam("bindByType")String bindByType,BridgeCallback tempCallback);

    @BridgeMethod("updateThirdPlatformTokenWithCallback")
    void updateThirdPlatformTokenWithCallback(BridgeCallback callback);

    @BridgeMethod("getFacebookToken")
    void getFacebookToken(BridgeCallback callback);

    @BridgeMethod("isTokenActiveWithType")
    void isTokenActiveWithType(@BridgeParam("isTokenActiveWithType")String loginType,BridgeCallback tempCallback);

}
