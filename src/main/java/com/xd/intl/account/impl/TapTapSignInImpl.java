/*
 * Starts a TapTap login from the fragment's activity and reports the result to the
 * AuthorizationCallback as a TapTap SignInToken. login requests the permissions configured in the
 * SDK config, or "public_profile" when none are set, and joins them with commas into the token's
 * scope. A result callback is registered before the login starts. Each outcome (success, cancel,
 * error) records a tracker event, forwards to mCallback if one is set, then unregisters the
 * callback. Tracker exceptions are only logged, so they never stop the result from being reported.
 */
package com.xd.intl.account.impl;

import android.app.Fragment;
import android.content.Intent;

import com.tapsdk.bootstrap.tracker.LoginTrackerHelper;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.TapLoginHelper;
import com.xd.intl.account.base.AbstractSignInTask;
import com.xd.intl.account.callback.AuthorizationCallback;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.entities.TapSdkConfig;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;

import java.util.List;

public class TapTapSignInImpl extends AbstractSignInTask {

  public TapTapSignInImpl(Fragment fragment, AuthorizationCallback callback) {
    super(fragment, callback);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {}

  @Override
  public void login() {
    super.login();
    // Without a fragment and an attached activity there is nothing to launch the login from, so it
    // returns without calling back.
    if (mFragment == null) {
      return;
    }
    if (mFragment.getActivity() == null) {
      return;
    }
    List permissionList = null;
    XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
    if (xdConfig != null) {
      TapSdkConfig tapSdkConfig = xdConfig.tapSdkConfig;
      if (tapSdkConfig != null) {
        permissionList = tapSdkConfig.permissionList;
      }
    }
    String[] permission = null;
    // Example: a configured list [a, b] gives the array {a, b} and scope "a,b"; a null or empty
    // list gives the single permission and scope "public_profile".
    if (permissionList != null && permissionList.size() > 0) {
      // The raw List is copied into a String array, so every configured element must be a String
      // or toArray throws ArrayStoreException.
      permission = (String[]) permissionList.toArray(new String[permissionList.size()]);
    } else {
      permission = new String[] {"public_profile"};
    }
    StringBuilder scope = new StringBuilder();
    for (int i = 0; i < permission.length; i++) {
      scope.append(permission[i]);
      if (i != permission.length - 1) {
        scope.append(",");
      }
    }
    String scopeParam = scope.toString();
    // Registering before startTapLogin means the listener is already in place when the login
    // result is delivered.
    TapLoginHelper.registerLoginCallback(
        new TapLoginHelper.TapLoginResultCallback() {
          @Override
          public void onLoginSuccess(AccessToken token) {
            TDSLogger.i("TDSUser login success");
            try {
              LoginTrackerHelper.authorizationSuccess();
            } catch (Throwable throwable) {
              TDSLogger.e(throwable.getMessage());
            }
            if (mCallback != null) {
              // The token's kid and mac_key go into the SignInToken with an empty string and the
              // comma-joined scope that was requested.
              mCallback.signInSuccess(
                  LoginEntryType.TAP_TAP,
                  new SignInToken(
                      LoginEntryType.TAP_TAP.getType(),
                      token.kid,
                      token.mac_key,
                      "",
                      scopeParam));
            }
            // Unregistering after reporting ends this attempt's listener, so the next login call
            // registers its own.
            TapLoginHelper.unregisterLoginCallback();
          }

          @Override
          public void onLoginCancel() {
            TDSLogger.w("login taptap cancelled");
            try {
              LoginTrackerHelper.authorizationCancel();
            } catch (Throwable throwable) {
              TDSLogger.e(throwable.getMessage());
            }
            if (mCallback != null) {
              mCallback.signInCancel(LoginEntryType.TAP_TAP);
            }
            TapLoginHelper.unregisterLoginCallback();
          }

          @Override
          public void onLoginError(AccountGlobalError e) {
            TDSLogger.e("login taptap failed by reason: " + e.getMessage());
            try {
              LoginTrackerHelper.authorizationFail(e.getMessage());
            } catch (Throwable throwable) {
              TDSLogger.e(throwable.getMessage());
            }
            if (mCallback != null) {
              mCallback.signInFailed(LoginEntryType.TAP_TAP, e.getMessage());
            }
            TapLoginHelper.unregisterLoginCallback();
          }
        });
    TapLoginHelper.startTapLogin(mFragment.getActivity(), permission);
    try {
      LoginTrackerHelper.authorizationStart();
    } catch (Throwable e) {
      TDSLogger.e(e.getMessage());
    }
  }

  @Override
  public void release() {
    super.release();
  }
}
