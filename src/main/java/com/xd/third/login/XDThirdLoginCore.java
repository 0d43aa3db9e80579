/*
 * Sets up the Facebook and Twitter SDKs from the app's XDConfig and then starts token checks for
 * both. init runs four steps in order: Facebook initialization, an asynchronous Facebook /me
 * request, Twitter initialization and the Twitter token check. Each of the Facebook and Twitter
 * SDK steps catches Throwable and only logs it, so a missing or broken config for one platform
 * does not stop the other steps. The class is reached as a lazily created singleton through
 * AbsThirdLoginLib.getInstance.
 */
package com.xd.third.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.entities.FacebookConfig;
import com.xd.intl.common.entities.TwitterConfig;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.third.login.utils.TwitterApiHelper;

class XDThirdLoginCore extends AbsThirdLoginLib {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile XDThirdLoginCore instance;

    public static XDThirdLoginCore getInstance() {
        if (instance == null) {
            synchronized (XDThirdLoginCore.class) {
                if (instance == null) {
                    instance = new XDThirdLoginCore();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Context context) {
        try {
            // Skips setup when the SDK is already initialized and requires a non-empty Facebook
            // app ID, which is set before sdkInitialize is called.
            if (!FacebookSdk.isInitialized()) {
                XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
                if (xdConfig != null) {
                    FacebookConfig config = xdConfig.facebookConfig;
                    if (config != null) {
                        String facebookAppId = config.appId;
                        if (!TextUtils.isEmpty(facebookAppId)) {
                            FacebookSdk.setApplicationId(facebookAppId);
                            FacebookSdk.sdkInitialize(context.getApplicationContext());
                        }
                    }
                }
            }
        } catch (Throwable t) {
            TDSLogger.e("init FacebookSdk error: " + t.getMessage());
        }

        requestFBMeRequestForCheckAccessTokenActive();

        try {
            // A null XDConfig throws here and lands in the catch below, leaving Twitter
            // uninitialized; a null twitterConfig skips setup without logging.
            TwitterConfig twConfig = XDConfigManager.getInstance().getXdConfig().twitterConfig;
            if (twConfig != null) {
                // Builds the Twitter config from the configured consumer key and secret, with
                // debug logging enabled.
                com.twitter.sdk.android.core.TwitterConfig config = new com.twitter.sdk.android.core.TwitterConfig.Builder(context)
                        .logger(new DefaultLogger(Log.DEBUG))
                        .twitterAuthConfig(new TwitterAuthConfig(twConfig.consumerKey, twConfig.consumerSecret))
                        .debug(true)
                        .build();
                Twitter.initialize(config);
            }
        } catch (Throwable t) {
            TDSLogger.e("init Twitter error: " + t.getMessage());
        }
        TwitterApiHelper.requestForCheckTwitterToken();
    }


    private void requestFBMeRequestForCheckAccessTokenActive() {
        // 在 sdk 初始化时先请求一次 fb 的 me 接口
        try {
            // Runs only when a Facebook config exists and a current access token is present; a
            // null XDConfig throws here and is logged as a warning by the catch.
            if (XDConfigManager.getInstance().getXdConfig().facebookConfig == null) {
                return;
            }

            if (AccessToken.getCurrentAccessToken() != null) {
                Bundle params = new Bundle();
                params.putString("fields", "name");
                /* make the API call */
                new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/me",
                        params,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                if (EnvHelper.isLogDebuggable()) {
                                    TDSLogger.d("requestFBMeRequestForCheckAccessTokenActive onCompleted: " + response.toString());
                                }
                            }
                        }
                ).executeAsync();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            TDSLogger.w("requestFBMeRequestForCheckAccessTokenActive catch an error: " + t.getMessage());
        }
    }
}
