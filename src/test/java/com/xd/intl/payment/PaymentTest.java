package com.xd.intl.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.android.vending.billing.PlayBillingService;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.google.gson.JsonParser;
import com.tds.common.bridge.BridgeCallback;
import com.xd.intl.account.unitybridge.XDGLoginServiceImpl;
import com.xd.intl.common.R;
import com.xd.intl.common.XDCoreTest;
import com.xd.intl.common.net.rest.SignHelper;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.impl.TDSGlobalPaymentComponent;
import com.xd.intl.payment.impl.wechatpay.WechatPayTaskImpl;
import com.xd.intl.payment.ui.CNWebPayDialogFragment;
import com.xd.intl.payment.ui.DialogCNNativeChoosePay;
import com.xd.intl.payment.ui.DialogPaymentResultConfirm;
import com.xd.intl.payment.ui.PromotionExchangeDialog;
import com.xd.intl.payment.ui.ThirdWebPayDialogFragment;
import com.xd.intl.payment.ui.repay.RepayProductListDialogFragment;
import com.xd.intl.payment.unityBridge.XDGPaymentServiceImpl;
import com.xd.intl.payment.utils.IncompleteTransactionManager;
import com.xd.intl.payment.wallet.XDGPaymentResult;
import com.xd.ssrpgtwtap.AndroidHost;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import localhost.XDRoutes;

/**
 * Unity's calls to the payment module (XDGPaymentService) after initSDK and a guest login, in the Global and the CN
 * build, against the Play Store's billing service, Alipay's SDK and XD's server (stand-ins).
 */
public class PaymentTest extends XDCoreTest {
    static final String GEMS = "ssrpg.gems.60";
    final XDGPaymentServiceImpl payment = new XDGPaymentServiceImpl();

    /** The Play Store sells the gems and holds no purchase. */
    @Before
    public void store() throws Exception {
        freshPayment();
        PlayBillingService.paid = false;
        PlayBillingService.purchases.clear();
        PlayBillingService.sell(GEMS, "60 gems", 990_000, "USD");
        XDRoutes.product(GEMS, "60 gems", "0.99", "USD");
    }

    /** A new process has none of the payment module's state. */
    static void freshPayment() throws Exception {
        field(XDPaymentCore.class, "instance").set(null, null);
        field(IncompleteTransactionManager.class, "instance").set(null, null);
        TDSGlobalPaymentComponent component = TDSGlobalPaymentComponent.getInstance();
        field(TDSGlobalPaymentComponent.class, "googleBillingPay").set(component, null);
        field(TDSGlobalPaymentComponent.class, "paymentCallback").set(component, null);
        ((Map<?, ?>) field(TDSGlobalPaymentComponent.class, "processingPurchaseMap").get(component)).clear();
        ((Set<?>) field(TDSGlobalPaymentComponent.class, "promotionTokenSet").get(component)).clear();
    }

    /** The incomplete transactions that the payment module keeps in SP. */
    String pending() {
        return activity.getSharedPreferences("incompleteTransactionCacheSP", 0).getString("key_incomplete_transaction", "[]");
    }

    /** Unity's call, a second after the last one; its answer, or null when none comes. */
    String call(Consumer<BridgeCallback> call) throws InterruptedException {
        later();
        int before = answers.size();
        call.accept(answers::add);
        until(() -> answers.size() > before);
        return answers.size() > before ? last() : null;
    }

    void login() throws InterruptedException {
        initAgreed();
        guest();
    }

    void guest() throws InterruptedException {
        call(answer -> new XDGLoginServiceImpl().loginByType("Guest", answer));
    }

    /** payWithProduct, the Play Store's purchase screen that it opens, and the answer. */
    String buy(String order) throws Exception {
        later();
        int before = answers.size();
        payment.payWithProduct(order, GEMS, "r1", "s1", "{}", answers::add);
        until(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        AndroidHost.runStartedActivity();
        until(() -> answers.size() > before);
        return last();
    }

    /** A purchase paid at the Play Store whose answer never reaches the game (the process ends first). */
    String paidUndelivered(String order) throws Exception {
        PlayBillingService.paid = true;
        later();
        payment.payWithProduct(order, GEMS, "r1", "s1", "{}", answers::add);
        until(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Intent proxy = shadowOf(activity.getApplication()).getNextStartedActivity();
        ((PendingIntent) proxy.getParcelableExtra("BUY_INTENT")).send();
        Robolectric.buildActivity(PlayBillingService.PurchaseActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        return PlayBillingService.purchases.keySet().iterator().next();
    }

    static JsonObject order(String gameOrder) {
        return XDRoutes.orders.values().stream().filter(order -> order.get("outTradeNo").getAsString().equals(gameOrder))
                .findFirst().orElseThrow();
    }

    @Test
    public void initThroughIscBeforeAndWithoutLogin() throws Exception {
        assertEquals("{\"error\":{\"code\":-1,\"error_msg\":\"you must init sdk first!\"}}",
                call(answer -> payment.payWithProduct("o1", GEMS, "r1", "s1", "", answer)));
        initAgreed();
        String answer = call(answer1 -> payment.payWithProduct("o1", GEMS, "r1", "s1", "", answer1));
        assertTrue(answer, answer.contains("\"code\":-1") && answer.contains("启动购买失败"));
        assertTrue(XDRoutes.orders.values().stream().noneMatch(order -> order.get("outTradeNo").getAsString().equals("o1")));
    }

    @Test
    public void payWithProductEndsUnpaid() throws Exception {
        login();
        later();
        int before = answers.size();
        payment.payWithProduct("o2", GEMS, "r1", "s1", "{}", answers::add);
        payment.payWithProduct("o3", GEMS, "r1", "s1", "{}", answers::add);
        until(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        AndroidHost.runStartedActivity();
        until(() -> answers.size() > before);
        assertEquals("{\"error\":{\"code\":1,\"error_msg\":\"用户取消\"}}", last());
        assertEquals(before + 1, answers.size());
        assertEquals("0", order("o2").get("orderType").getAsString());
        assertTrue(PlayBillingService.purchases.isEmpty());
        assertEquals("[]", pending());

        String unknown = call(answer -> payment.payWithProduct("o4", "ssrpg.unknown", "r1", "s1", "", answer));
        assertTrue(unknown, unknown.contains("\"code\":-1") && unknown.contains("find empty SkuDetails"));
    }

    @Test
    public void paidPurchaseIsUploadedAndConsumed() throws Exception {
        login();
        PlayBillingService.paid = true;
        assertEquals("{\"orderInfo\":{\"ext\":\"{}\",\"productId\":\"" + GEMS + "\",\"orderId\":\"o5\",\"roleId\":\"r1\","
                + "\"serverId\":\"s1\"}}", buy("o5"));
        assertTrue(order("o5").has("purchaseToken"));
        until(() -> PlayBillingService.purchases.isEmpty() && pending().equals("[]"));
        assertTrue(PlayBillingService.purchases.isEmpty());
        assertEquals("[]", pending());
    }

    @Test
    public void queryStoreSkusAndServerCatalogue() throws Exception {
        login();
        String skus = call(answer -> payment.queryWithProductIds(new String[]{GEMS, "ssrpg.unknown"}, answer));
        assertTrue(skus, skus.contains("\"productId\":\"" + GEMS + "\"") && skus.contains("\"price\":\"$0.99\"")
                && !skus.contains("ssrpg.unknown") && !skus.contains("error"));
        String catalogue = call(answer -> payment.queryProductList(new String[]{GEMS}, answer));
        assertTrue(catalogue, catalogue.contains("\"productSkuCode\":\"" + GEMS + "\"") && catalogue.contains("\"salePrice\":\"0.99\""));
    }

    @Test
    public void restoreAnUndeliveredPurchase() throws Exception {
        login();
        // bought outside the game: the server has no order of the game's order id yet
        String token = PlayBillingService.redeemPromotionCode(activity.getPackageName(), GEMS).getString("purchaseToken");
        String restored = call(answer -> payment.queryRestoredPurchases(answer));
        assertTrue(restored, restored.contains("\"purchaseToken\":\"" + token + "\""));
        assertEquals("{\"orderInfo\":{\"ext\":\"\",\"productId\":\"" + GEMS + "\",\"orderId\":\"o6\",\"roleId\":\"r1\","
                + "\"serverId\":\"s1\"}}", call(answer -> payment.restorePurchase(token, GEMS, "o6", "r1", "s1", "", answer)));
        assertEquals(token, order("o6").get("purchaseToken").getAsString());
        until(() -> PlayBillingService.purchases.isEmpty());
        assertTrue(PlayBillingService.purchases.isEmpty());
    }

    @Test
    public void promotionCodeIsClaimed() throws Exception {
        login();
        PlayBillingService.redeemPromotionCode(activity.getPackageName(), GEMS);
        later();
        int before = answers.size();
        payment.payWithProduct("o7", GEMS, "r1", "s1", "", answers::add);
        until(() -> dialog(PromotionExchangeDialog.TAG) != null);
        dialog(PromotionExchangeDialog.TAG).getView().findViewById(R.id.btn_alert_right).performClick();
        until(() -> answers.size() > before);
        assertTrue(last(), last().contains("\"orderId\":\"o7\""));
        assertTrue(order("o7").has("purchaseToken"));
        until(() -> PlayBillingService.purchases.isEmpty());
        assertTrue(PlayBillingService.purchases.isEmpty());
    }

    @Test
    public void refundedPurchaseIsListedAndShown() throws Exception {
        login();
        assertEquals("{\"msg\":\"no repay list\",\"code\":0}", call(answer -> payment.checkRefundStatus(answer)));
        PlayBillingService.paid = true;
        buy("o8");
        XDRoutes.refund(order("o8").get("tradeNo").getAsString());
        JsonObject refunds = JsonParser.parseString(call(answer -> payment.checkRefundStatus(answer))).getAsJsonObject();
        assertEquals("repay list", refunds.get("msg").getAsString());
        assertEquals("o8", refunds.getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject().get("outTradeNo").getAsString());

        later();
        payment.checkRefundStatusWithUI(answers::add);
        until(() -> dialog(RepayProductListDialogFragment.TAG) != null);
        RecyclerView list = dialog(RepayProductListDialogFragment.TAG).getView().findViewById(R.id.refundListRecyclerView);
        until(() -> list.getChildCount() > 0);
        assertEquals("$0.99", ((TextView) list.getChildAt(0).findViewById(R.id.priceTextView)).getText().toString());
    }

    @Test
    public void pendingPurchaseIsUploadedAfterLogin() throws Exception {
        login();
        String token = paidUndelivered("o9");
        assertTrue(pending(), pending().contains("o9"));
        start();
        freshPayment();
        initSDK();
        guest();
        until(() -> order("o9").has("purchaseToken"));
        assertEquals(token, order("o9").get("purchaseToken").getAsString());
        until(() -> PlayBillingService.purchases.isEmpty());
        assertTrue(PlayBillingService.purchases.isEmpty());
    }

    @Test
    public void anOwnedPurchaseEndsTheNextPay() throws Exception {
        login();
        paidUndelivered("o18");
        // the Play Store holds the gems paid and not consumed: it does not sell them again
        assertEquals("{\"error\":{\"code\":2,\"error_msg\":\"启动购买失败:未知错误\"}}",
                call(answer -> payment.payWithProduct("o19", GEMS, "r1", "s1", "", answer)));
        later(); // the store's word that the gems are owned comes after, when no pay waits for it
        assertTrue(ShadowLog.getLogsForTag("AndroidRuntime").isEmpty());
    }

    @Test
    public void payWithWebOpensTheSignedPageAndItsReturnAnswers() throws Exception {
        login();
        later();
        int before = answers.size();
        payment.payWithWeb("o10", GEMS, "60 gems", 0.99, "r1", "s1", "{}", answers::add);
        until(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        AndroidHost.runStartedActivity();
        Uri page = shadowOf(activity.getApplication()).getNextStartedActivity().getData();
        String[] sign = page.getQueryParameter("sign").split(",");
        assertEquals(SignHelper.md5(GEMS + "r1" + "s1" + sign[1] + "ssrpg-global"), sign[0]);
        assertEquals("o10", page.getQueryParameter("orderId"));
        // the player pays; the page sends the browser to the game's deep link with the result
        AndroidHost.openLink(Uri.parse(page.getQueryParameter("redirect_uri") + "?result=success"));
        AndroidHost.runStartedActivity();
        until(() -> answers.size() > before);
        assertEquals("{\"code\":0,\"error_msg\":\"payment completed.\"}", last());
    }

    static final String CN_GEMS = "ssrpg.cn.gems.60";

    /** The CN build after a guest login; XD's catalogue sells the gems in yuan. */
    void loginCN() throws InterruptedException {
        XDRoutes.product(CN_GEMS, "60 钻石", "6", "CNY");
        sdk.updateConfigFileName("XDConfig-CN.json");
        login();
    }

    /** Unity's call, a second after the last one, up to the dialog that it shows. */
    DialogFragment shown(Consumer<BridgeCallback> call, String tag) throws InterruptedException {
        later();
        call.accept(answers::add);
        until(() -> dialog(tag) != null);
        return dialog(tag);
    }

    /** Unity's call; the activity that it starts runs; its answer. */
    String callRunning(Consumer<BridgeCallback> call) throws Exception {
        later();
        int before = answers.size();
        call.accept(answers::add);
        until(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        AndroidHost.runStartedActivity();
        until(() -> answers.size() > before);
        return last();
    }

    @Test
    public void cnPayWithAFixedChannel() throws Exception {
        loginCN();
        PayTask.orders.clear();
        assertEquals("{\"code\":1,\"error_msg\":\"用户取消\"}",
                callRunning(answer -> payment.pay("Alipay", "o11", CN_GEMS, "60 钻石", 6, "r1", "s1", "{}", answer)));
        assertEquals(4, order("o11").get("channelType").getAsInt());
        assertTrue(PayTask.orders.get(0).contains(order("o11").get("tradeNo").getAsString()));
        // WeChat is not on this phone: its pay goes to the web pay page, which the player closes
        int before = answers.size();
        shown(answer -> payment.pay("WeChatPay", "o12", CN_GEMS, "60 钻石", 6, "r1", "s1", "{}", answer), CNWebPayDialogFragment.TAG);
        click(CNWebPayDialogFragment.TAG, com.xd.intl.payment.R.id.iv_close);
        until(() -> answers.size() > before);
        assertEquals("{\"code\":1,\"error_msg\":\"payment cancelled\"}", last());
    }

    @Test
    public void payWithUIChoosesAChannelOrCloses() throws Exception {
        loginCN();
        ViewGroup channels = shown(answer -> payment.pay("o13", CN_GEMS, "60 钻石", 6, "r1", "s1", "{}", answer),
                DialogCNNativeChoosePay.TAG).getView().findViewById(com.xd.intl.payment.R.id.ll_pay_channel_container);
        assertEquals(1, channels.getChildCount());
        assertEquals("支付宝", ((TextView) channels.getChildAt(0).findViewById(com.xd.intl.payment.R.id.tv_pay_channel_name)).getText());
        assertEquals("{\"code\":1,\"error_msg\":\"用户取消\"}", callRunning(answer ->
                click(DialogCNNativeChoosePay.TAG, com.xd.intl.payment.R.id.btn_pay_confirm)));
        assertEquals(4, order("o13").get("channelType").getAsInt());

        shown(answer -> payment.pay("o14", CN_GEMS, "60 钻石", 6, "r1", "s1", "{}", answer), DialogCNNativeChoosePay.TAG);
        click(DialogCNNativeChoosePay.TAG, com.xd.intl.payment.R.id.iv_close);
        assertEquals("{\"code\":1,\"error_msg\":\"user cancel\"}", last());
    }

    @Test
    public void cnWebPayDialogAnswersFromItsPage() throws Exception {
        loginCN();
        int before = answers.size();
        WebView page = shown(answer -> payment.payWithWeb("o15", CN_GEMS, "60 钻石", 6, "r1", "s1", "{}", answer),
                CNWebPayDialogFragment.TAG).getView().findViewById(com.xd.intl.payment.R.id.containerWebView);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://web-pay-cn.example/ssrpg-cn/pay?"));
        // the page opens Alipay by an intent link, whose scheme the CDN's list allows once it has come
        WebViewClient client = shadowOf(page).getWebViewClient();
        until(() -> client.shouldOverrideUrlLoading(page, "intent://pay#Intent;scheme=alipays;package=com.eg.android.AlipayGphone;end")
                && shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Intent alipay = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("alipays", alipay.getScheme());
        assertTrue(alipay.hasCategory(Intent.CATEGORY_BROWSABLE));
        // a scheme that is only a part of a listed one opens nothing
        client.shouldOverrideUrlLoading(page, "intent://pay#Intent;scheme=pay;end");
        assertNull(shadowOf(activity.getApplication()).peekNextStartedActivity());
        client.shouldOverrideUrlLoading(page, "https://web-pay-cn.example/ssrpg-cn/result#success");
        until(() -> answers.size() > before);
        assertEquals("{\"code\":0,\"error_msg\":\"payment completed.\"}", last());
    }

    @Test
    public void googlePayInCNAndCNPayInGlobalAreRefused() throws Exception {
        loginCN();
        assertEquals("{\"error\":{\"code\":-1,\"error_msg\":\"your regionType is CN, Google Payment is not support.\"}}",
                call(answer -> payment.payWithProduct("o16", GEMS, "r1", "s1", "", answer)));
        // the Global build on the same phone, where the agreement holds
        start();
        freshPayment();
        initSDK();
        guest();
        assertEquals("{\"code\":-1,\"error_msg\":\"current regionType is not supported except RegionType.CN\"}",
                call(answer -> payment.pay("Alipay", "o17", GEMS, "60 gems", 0.99, "r1", "s1", "", answer)));
    }

    @Test
    public void weChatsAnswerReachesThePayWaitingForIt() throws Exception {
        loginCN();
        List<String> paid = new ArrayList<>();
        new WechatPayTaskImpl().goRealPay(activity, "appid=wx5c8e1a2f0b3d4e6f&prepayid=wx01", new XDGPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult result, Object data) {
                paid.add(result.code + " " + result.debugMessage);
            }
        });
        assertEquals(List.of("-1 WeChat not installed"), paid);
        // WeChat answers the app as it does, at <the app's package>.wxapi.WXPayEntryActivity: the player cancelled
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = activity.getPackageName();
        answer.targetClassName = activity.getPackageName() + ".wxapi.WXPayEntryActivity";
        answer.bundle = new Bundle();
        cancelled.toBundle(answer.bundle);
        answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(activity.getApplication(), answer);
        assertTrue(AndroidHost.runStartedActivity().isFinishing());
        assertEquals(List.of("-1 WeChat not installed", "1 user cancel"), paid);
    }

    /** The pay pages' answers to the game, as codes. */
    final List<Integer> pageAnswers = new ArrayList<>();
    final XDGPaymentCallback<Object> paying = new XDGPaymentCallback<Object>() {
        @Override
        public void onPaymentCallback(XDGPaymentResult result, Object data) {
            pageAnswers.add(result.code);
        }
    };

    @Test
    public void thirdWebPayOpensListedAppsAndConfirmsOnce() throws Exception {
        login();
        buy("o20"); // unpaid: its order stays pending at the server
        ThirdWebPayDialogFragment.newInstance("https://web-pay.example/pay", order("o20").get("tradeNo").getAsString(), paying)
                .show(activity.getFragmentManager(), "ThirdWebPayDialogFragment");
        WebView page = dialog("ThirdWebPayDialogFragment").getView().findViewById(com.xd.intl.payment.R.id.containerWebView);
        WebViewClient client = shadowOf(page).getWebViewClient();
        until(() -> client.shouldOverrideUrlLoading(page, "intent://pay#Intent;scheme=alipays;package=com.eg.android.AlipayGphone;end")
                && shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        assertTrue(shadowOf(activity.getApplication()).getNextStartedActivity().hasCategory(Intent.CATEGORY_BROWSABLE));
        client.shouldOverrideUrlLoading(page, "intent://pay#Intent;scheme=pay;end");
        assertNull(shadowOf(activity.getApplication()).peekNextStartedActivity());
        // the player leaves the page; the result dialog asks the server, which has the order pending, and will ask
        // again in three seconds; the player cancels first
        click("ThirdWebPayDialogFragment", com.xd.intl.payment.R.id.iv_close);
        click("DialogPaymentResultConfirm", com.xd.intl.payment.R.id.tv_confirm_button);
        later();
        click("DialogPaymentResultConfirm", com.xd.intl.payment.R.id.tv_cancel_button);
        until(() -> pageAnswers.size() > 1);
        assertEquals(List.of(1), pageAnswers);
    }

    @Test
    public void paymentResultConfirmEndsWhenItsQueryFails() throws Exception {
        login();
        // a trade number that the server does not know: its status query fails
        DialogPaymentResultConfirm.newInstance("unknown", paying).show(activity.getFragmentManager(), "DialogPaymentResultConfirm");
        later();
        click("DialogPaymentResultConfirm", com.xd.intl.payment.R.id.tv_confirm_button);
        later(); // the query fails; it is asked again three seconds later, and fails again
        until(() -> !pageAnswers.isEmpty());
        assertEquals(List.of(-1), pageAnswers);
        assertNull(dialog("DialogPaymentResultConfirm"));
    }

    @Test
    public void webPayPagesStayOneWhenTheActivityIsRecreated() throws Exception {
        login();
        later();
        payment.payWithWeb("o21", GEMS, "60 gems", 0.99, "r1", "s1", "{}", answers::add);
        until(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        shadowOf(activity.getApplication()).getNextStartedActivity(); // the Custom Tab's activity
        ThirdWebPayDialogFragment.newInstance("https://web-pay.example/pay", "t1", paying)
                .show(activity.getFragmentManager(), "ThirdWebPayDialogFragment");
        dialog("ThirdWebPayDialogFragment");
        activity.recreate(); // the phone turns
        later();
        assertNull(shadowOf(activity.getApplication()).peekNextStartedActivity());
    }
}
