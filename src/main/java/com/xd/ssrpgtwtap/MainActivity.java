package com.xd.ssrpgtwtap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talrivel.accountkit.AccountCenter;
import com.talrivel.accountkit.AccountCenterBase;
import com.xd.intl.common.XDGSDK;

import org.json.JSONObject;

/**
 * The game's main activity, in the place of Unity's: it creates AccountCenter, runs on the main thread what
 * AccountCenter sends to its Handler, and forwards its lifecycle to it.
 */
public class MainActivity extends Activity {

    AccountCenter accountCenter;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    exit();
                    break;
                case 1003:
                    accountCenter.loginMainThread((String) msg.obj);
                    break;
                case 1004:
                    openUrl(((JSONObject) msg.obj).optString("url"));
                    break;
                case 1005:
                    accountCenter.logoutMainThread();
                    break;
                case 1006:
                    accountCenter.lastLogin(msg.obj);
                    break;
                case 1009:
                    XDGSDK.storeReview();
                    break;
                case 1010:
                    accountCenter.screenShotToShareMianThread((String) msg.obj, msg.arg1);
                    break;
                case 1011:
                    accountCenter.SendTrackEventMainThread(msg.arg1, (String) msg.obj);
                    break;
                case 1012:
                    openUrl((String) msg.obj);
                    break;
                case 1013:
                    accountCenter.checkIsInstallAppInMainThread(msg.arg1);
                    break;
            }
        }
    };

    private void exit() {
        if (!accountCenter.showExitDialog()) {
            finish();
            return;
        }
        new AlertDialog.Builder(this).setMessage(R.string.exit_tip)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    private void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountCenter = new AccountCenter(this, handler);
        // AccountCenter's own field of that name hides this one
        AccountCenterBase.accountCenter = accountCenter;
        accountCenter.onCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        accountCenter.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        accountCenter.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        accountCenter.onResume();
    }

    @Override
    protected void onPause() {
        accountCenter.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        accountCenter.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        accountCenter.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        accountCenter.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        accountCenter.onActivityResult(requestCode, resultCode, data);
    }
}
