package com.xd.third.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.utils.SimpleLocalBroadcastManager;
import com.xd.intl.common.utils.XDConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs the player in with LINE for the config's channel and broadcasts the answer to LineSignInImpl ("line": 1 with
 * the token and, as its secret, the LINE user id; -1 cancel; else an error).
 */
public class LineAuthActivity extends Activity {
    private static final int LINE_LOGIN_REQUEST_CODE = 10201;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        String channelId = config == null || config.lineConfig == null ? null : config.lineConfig.channelId;
        startActivityForResult(LineLoginApi.getLoginIntent(this, channelId), LINE_LOGIN_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != LINE_LOGIN_REQUEST_CODE) {
            return;
        }
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
        Map<String, Object> answer = new HashMap<>();
        int code = -2; // an error
        if (result.getResponseCode() == LineLoginResult.SUCCESS) {
            code = 1;
            answer.put("xdg_line_token", result.getAccessToken());
            answer.put("xdg_line_secret", result.getUserId());
        } else if (result.getResponseCode() == LineLoginResult.CANCEL) {
            code = -1;
        }
        SimpleLocalBroadcastManager.getBroadCastManager("line").sendBroadcast(code, answer);
        finish();
    }
}
