package com.xd.intl.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.PlayBillingService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tds.common.bridge.BridgeCallback;
import com.xd.intl.account.unitybridge.XDGLoginServiceImpl;
import com.xd.intl.common.R;
import com.xd.intl.common.XDCoreTest;
import com.xd.intl.payment.impl.TDSGlobalPaymentComponent;
import com.xd.intl.payment.ui.PromotionExchangeDialog;
import com.xd.intl.payment.ui.repay.RepayProductListDialogFragment;
import com.xd.intl.payment.unityBridge.XDGPaymentServiceImpl;
import com.xd.intl.payment.utils.IncompleteTransactionManager;
import com.xd.ssrpgtwtap.AndroidHost;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import localhost.XDRoutes;

/**
 * Unity's calls to the payment module (XDGPaymentService) after initSDK and a guest login, against the Play Store's
 * billing service and XD's server (stand-ins).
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

    /** A second after the last call, as a player taps. */
    static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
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
        until(() -> PlayBillingService.purchases.isEmpty());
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
        String token = paidUndelivered("o6");
        String restored = call(answer -> payment.queryRestoredPurchases(answer));
        assertTrue(restored, restored.contains("\"purchaseToken\":\"" + token + "\""));
        assertEquals("{\"orderInfo\":{\"ext\":\"\",\"productId\":\"" + GEMS + "\",\"orderId\":\"o6\",\"roleId\":\"r1\","
                + "\"serverId\":\"s1\"}}", call(answer -> payment.restorePurchase(token, GEMS, "o6", "r1", "s1", "", answer)));
        assertEquals(token, order("o6").get("purchaseToken").getAsString());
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
}
