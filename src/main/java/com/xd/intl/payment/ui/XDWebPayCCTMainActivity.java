/*
 * Runs an invisible activity that opens a payment URL in a Custom Tab and returns the page's
 * redirect URL to the caller as its activity result. onCreate opens the tab and registers a local
 * receiver for the redirect action. On a redirect, that receiver relaunches this activity with
 * INTENT_ACTION_REFRESH, and onNewIntent finishes it with RESULT_OK. If the activity resumes with
 * shouldCloseCustomTab still true, as when the user comes back from the tab with no redirect, it
 * finishes with RESULT_CANCELED. The tabs service is bound in onStart and unbound in onStop, and
 * once connected the payment URL is pre-warmed.
 */
package com.xd.intl.payment.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.payment.cct.CCTActivityHelper;
import com.xd.intl.payment.cct.CustomTabUtils;
import com.xd.intl.payment.cct.WebPayCustomTab;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * CCT(Custom Chrome Tabs)
 */
public class XDWebPayCCTMainActivity extends Activity implements CCTActivityHelper.IConnectionCallback{

    public static final int WEB_PAY_CCT_REQUEST_CODE = 1001;
    /**
     * The extra and action keys are prefixed with the class's simple name. Other components must
     * use these constants to match them.
     */
    public static final String EXTRA_ACTION = XDWebPayCCTMainActivity.class.getSimpleName() + ".extra_action";
    public static final String EXTRA_URL = XDWebPayCCTMainActivity.class.getSimpleName() + ".extra_url";
    public static final String NO_ACTIVITY_EXCEPTION = XDWebPayCCTMainActivity.class.getSimpleName() + ".no_activity_exception";
    public static final String INTENT_ACTION_REFRESH = XDWebPayCCTMainActivity.class.getSimpleName() + ".intent_action_refresh";

    private CCTActivityHelper mCCTActivityHelper;

    private BroadcastReceiver mRedirectReceiver;
    private String mPaymentUrl;
    //此参数会作为判断是否执行关闭全屏透明 Activity的关键点
    private boolean shouldCloseCustomTab = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launch carrying the redirect action straight into onCreate has no payment session
        // behind it. The code logs it as a cancel, tells the scheme page to close through a local
        // broadcast, and finishes with RESULT_CANCELED before any helper is created.
        if(SchemeCCTActivity.INTENT_ACTION_CCT_REDIRECT.equals(getIntent().getAction())){
            PaymentLogger.getInstance().cancelByCreateDirectly();
            //不能直接打开此页面，结束该Activity
            TDSLogger.w("can't open this page directly, unknown web pay redirect action!");
            Intent destroyIntent = new Intent(SchemeCCTActivity.INTENT_ACTION_PAGE_DESTROY);
            LocalBroadcastManager.getInstance(XDWebPayCCTMainActivity.this).sendBroadcast(destroyIntent);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        //1、连接配置者，指定连接回调
        mCCTActivityHelper = new CCTActivityHelper();
        mCCTActivityHelper.setConnectionCallback(this);

        // The tab is opened and the receiver is registered only on first creation. After a
        // recreation from saved state, mRedirectReceiver stays null.
        if(savedInstanceState == null){
            //2、初次启动，打开H5支付
            final Intent intent = getIntent();
            if (intent != null) {
                // 获取Intent中的信息
                intent.getStringExtra(EXTRA_ACTION);

                String url = intent.getStringExtra(EXTRA_URL);
                this.mPaymentUrl = url;

                WebPayCustomTab localCustomTab = new WebPayCustomTab(url, mCCTActivityHelper.getSession());
                boolean isOpenCustomSuccess = localCustomTab.openCustomTab(this, CustomTabUtils.getChromePackage());
                // This is cleared so that the onResume that directly follows this launch is not
                // taken as a return from the tab. onResume sets the flag back to true, so the next
                // resume cancels. If the intent is null, the flag stays true and the first resume
                // cancels at once.
                shouldCloseCustomTab = false;
                if(!isOpenCustomSuccess){
                    //支付页面打开失败，返回取消
                    PaymentLogger.getInstance().cancelByNoActivityException(mPaymentUrl);
                    // The result reuses the launching intent with NO_ACTIVITY_EXCEPTION set to
                    // true. The caller can use this to tell a failure to open the tab apart from a
                    // user cancel.
                    setResult(RESULT_CANCELED, getIntent().putExtra(NO_ACTIVITY_EXCEPTION, true));
                    finish();
                    return;
                }
            }

            //3、注册重定向广播通知
            mRedirectReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String responseUrl = intent.getStringExtra(EXTRA_URL);
                    PaymentLogger.getInstance().refreshByReceivedBroadcast(responseUrl);
                    Intent newIntent = new Intent(XDWebPayCCTMainActivity.this,XDWebPayCCTMainActivity.class);
                    newIntent.setAction(INTENT_ACTION_REFRESH);
                    newIntent.putExtra(EXTRA_URL,responseUrl);
                    // CLEAR_TOP together with SINGLE_TOP sends this intent to the running instance
                    // through onNewIntent instead of creating a second copy of the activity.
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(newIntent);
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(mRedirectReceiver,
                    new IntentFilter(SchemeCCTActivity.INTENT_ACTION_CCT_REDIRECT)
            );
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //4、绑定CustomTabService
        if(mCCTActivityHelper != null){
            // This is paired with the unbind in onStop, so the service is only bound while the
            // activity is started.
            mCCTActivityHelper.bindCustomTabsService(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 返回后关闭支付页面
        if (shouldCloseCustomTab) {
            PaymentLogger.getInstance().webPaymentCancelByResume();
            sendResult(Activity.RESULT_CANCELED, null);
        }
        shouldCloseCustomTab = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if(intent != null){
            // A refresh also tells the scheme page to close, while a bare redirect action only
            // sets the result. Both return the received intent, whose EXTRA_URL carries the
            // response URL.
            if(INTENT_ACTION_REFRESH.equals(intent.getAction())){
                //当CCT返回刷新广播通知时，销毁 CCT 透明框
                Intent destroyIntent = new Intent(SchemeCCTActivity.INTENT_ACTION_PAGE_DESTROY);
                LocalBroadcastManager.getInstance(XDWebPayCCTMainActivity.this).sendBroadcast(destroyIntent);
                sendResult(Activity.RESULT_OK, intent);
            }else if(SchemeCCTActivity.INTENT_ACTION_CCT_REDIRECT.equals(intent.getAction())){
                sendResult(Activity.RESULT_OK, intent);
            }
        }
    }

    private void sendResult(int resultCode, Intent data) {
        // The receiver is unregistered before finishing so that no further redirect relaunches
        // this activity.
        if(mRedirectReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRedirectReceiver);
        }

        if (data != null) {
            if (EnvHelper.isLogDebuggable()) {
                TDSLogger.i("CCT web pay result responseURL: " + data.getStringExtra(EXTRA_URL));
            }
            setResult(resultCode, data);
        } else {
            setResult(resultCode, null);
        }
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();

        //5、解绑CustomTabService
        if(mCCTActivityHelper != null){
            mCCTActivityHelper.unbindCustomTabsService(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mCCTActivityHelper != null){
            mCCTActivityHelper.setConnectionCallback(null);
        }
        if(mRedirectReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRedirectReceiver);
        }
    }

    @Override
    public void onCustomTabsConnected() {
        // Pre-warming needs the URL captured in onCreate. Parse or launch errors are logged and
        // ignored because the tab was already opened without them.
        if(mPaymentUrl != null){
            try{
                Uri uri = Uri.parse(mPaymentUrl);
                //支付页面预热
                mCCTActivityHelper.mayLaunchUrl(uri,null,null);
            }catch (Exception e){
                e.printStackTrace();
                TDSLogger.w("can be ignored error: mayLaunchUrl error, " + e.getMessage());
            }
        }
    }

    @Override
    public void onCustomTabsDisconnected() {

    }

}
