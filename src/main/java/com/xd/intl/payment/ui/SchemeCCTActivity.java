/*
 * Receives a web payment redirect as a scheme link and passes that link, as the URL extra, to
 * XDWebPayCCTMainActivity. The link is logged first. If the started activity comes back with
 * RESULT_CANCELED, the same link is sent out as a local INTENT_ACTION_CCT_REDIRECT broadcast
 * instead. The activity finishes itself when a local INTENT_ACTION_PAGE_DESTROY broadcast arrives;
 * the receiver for it is registered in onCreate and released in onDestroy.
 */
package com.xd.intl.payment.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.xd.intl.common.R;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SchemeCCTActivity extends Activity {
    public static final String INTENT_ACTION_CCT_REDIRECT = SchemeCCTActivity.class.getSimpleName() + ".action_cctRedirect";
    public static final String INTENT_ACTION_PAGE_DESTROY = SchemeCCTActivity.class.getSimpleName() + ".action_pageDestroy";
    public static final int WEB_PAY_CCT_REDIRECT_REQUEST_CODE = 1002;

    private BroadcastReceiver mCloseReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 接受关闭页面前置页面的指令
        BroadcastReceiver closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app's
        // process can finish this activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                closeReceiver, new IntentFilter(INTENT_ACTION_PAGE_DESTROY));
        mCloseReceiver = closeReceiver;

        // The whole incoming link becomes the URL extra; it is null when the launching intent
        // carries no data.
        String data = getIntent().getDataString();
        PaymentLogger.getInstance().receivedWebSchemeData(data);
        Intent launchIntent = new Intent(this, XDWebPayCCTMainActivity.class);
        launchIntent.setAction(INTENT_ACTION_CCT_REDIRECT);
        launchIntent.putExtra(XDWebPayCCTMainActivity.EXTRA_URL, data);
        // With CLEAR_TOP plus SINGLE_TOP, a running instance already in the task has the
        // activities above it cleared and receives this intent in place of a new instance.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(launchIntent, WEB_PAY_CCT_REDIRECT_REQUEST_CODE);
        // 修改转场动画
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_CANCELED is acted on; any other result code leaves things as they are.
        if (resultCode == Activity.RESULT_CANCELED) {
            // 如果前置页面被销毁了, 再返回到跳转SDK的应用页面
            Intent intent = new Intent(INTENT_ACTION_CCT_REDIRECT);
            // The link is re-read from this activity's own launch intent, because the returned
            // data is not used.
            intent.putExtra(XDWebPayCCTMainActivity.EXTRA_URL, getIntent().getDataString());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    @Override
    protected void onDestroy() {
        if (mCloseReceiver != null) {
            // Unregistering releases the manager's reference to the receiver, and through it to
            // this activity.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mCloseReceiver);
        }
        super.onDestroy();
    }
}
