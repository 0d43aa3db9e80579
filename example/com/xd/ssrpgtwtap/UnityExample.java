package com.xd.ssrpgtwtap;

import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.PlayBillingService;
import com.evsanor.xd.analytics.TapDBXDAnalyticsAPI;
import com.pellavo.androidstatshelper.XDPerfBridge;
import com.talrivel.accountkit.AccountCenterBase;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.localize.LocalizeManager;
import com.tds.tapdb.sdk.TapDB;
import com.unity3d.player.UnityPlayer;
import com.xd.intl.account.unitybridge.XDGLoginServiceImpl;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.bridge.XDGCoreService;
import com.xd.intl.common.bridge.XDGCoreServiceImpl;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.GsonUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.widget.WebViewDialogFragment;
import com.xd.intl.payment.ui.PromotionExchangeDialog;
import com.xd.intl.payment.ui.repay.RepayProductListDialogFragment;
import com.xd.intl.payment.unityBridge.XDGPaymentService;
import com.xd.intl.payment.unityBridge.XDGPaymentServiceImpl;

import localhost.EventRoutes;
import localhost.LocalServer;
import localhost.XDRoutes;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The README's example: starts the game in the Android host and plays Unity's part, calling the Java side as
 * the game's scripts do and printing every UnitySendMessage that comes back, the events that reach the
 * analytics server stand-in and what the performance helper's native stand-in receives.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    static void print(String call, Object answer) {
        System.out.println("[unity] " + call + " -> " + answer);
    }

    static void received() {
        shadowOf(Looper.getMainLooper()).idle();
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                System.out.println("[unity] UnitySendMessage(" + message[0] + ", " + message[1] + ", \"" + message[2] + "\")");
            }
            UnityPlayer.messages.clear();
        }
    }

    static int logsSeen;

    /** Waits until the server stand-in has received events with all these names, then prints what came. */
    static void events(String... names) throws InterruptedException {
        Set<String> wanted = new HashSet<>(List.of(names));
        for (int i = 0; i < 100; i++) {
            synchronized (EventRoutes.events) {
                for (JSONObject event : EventRoutes.events) {
                    wanted.remove(event.optString("name"));
                }
            }
            if (wanted.isEmpty()) {
                break;
            }
            Thread.sleep(50);
        }
        synchronized (EventRoutes.events) {
            for (JSONObject event : EventRoutes.events) {
                System.out.println("[server] POST " + EventRoutes.PATH + " " + event);
            }
            EventRoutes.events.clear();
        }
    }

    /**
     * Prints the log lines since the last call: the analytics module's, Android's for a crash, and what the
     * performance helper's native stand-in received; a call's figures only when new, and not more than twice.
     */
    static void logs() {
        List<ShadowLog.LogItem> items = ShadowLog.getLogs();
        Map<String, Integer> shown = new HashMap<>();
        Set<String> lines = new HashSet<>();
        int calls = 0;
        for (ShadowLog.LogItem item : items.subList(logsSeen, items.size())) {
            if (item.tag.equals("xdperf")) {
                calls++;
                String call = item.msg.substring(0, item.msg.indexOf('('));
                if (lines.add(item.msg) && shown.merge(call, 1, Integer::sum) <= 2) {
                    System.out.println("[xdperf] " + item.msg);
                }
            } else if (item.tag.startsWith("com.evsanor") || List.of("TXALog", "AndroidRuntime", "XDPERF").contains(item.tag)) {
                boolean told = item.throwable == null || item.msg.equals(item.throwable.toString());
                System.out.println("[log] " + item.tag + ": " + item.msg + (told ? "" : " (" + item.throwable + ")"));
            }
        }
        if (calls > 0) {
            System.out.println("[xdperf] " + calls + " calls in all");
        }
        logsSeen = items.size();
    }

    @Test
    public void play() throws Exception {
        ActivityController<MainActivity> game = AndroidHost.start();
        AccountCenterBase center = AccountCenterBase.getInstance();
        received();

        print("getAppVersion", center.getAppVersion());
        print("getBuildCode", center.getBuildCode());
        print("getPackageName", center.getPackageName());
        print("getDevice", center.getDevice());
        print("getAppChannel", center.getAppChannel());
        print("getBuildConfig", center.getBuildConfig());
        print("getAdpath", AccountCenterBase.getAdpath(game.get()));
        center.JoinPasteboard("SSRPG invite code 42");
        print("JoinPasteboard", "copied");
        print("getDeviceNetworkStatus", center.getDeviceNetworkStatus(""));
        print("IsSimulator", center.IsSimulator(""));
        print("getMemoryUsage", center.getMemoryUsage(""));

        // analytics (com.evsanor): its events go to the URL that the game gives, here the server stand-in's
        String events = LocalServer.start() + EventRoutes.PATH;
        TapDBXDAnalyticsAPI.setDebug(true);
        // before the configuration, with no URL yet: dropped (the analytics' thread takes it while we wait)
        TapDBXDAnalyticsAPI.trackForUnity(game.get(), "tutorial", "skip", null);
        Thread.sleep(300);
        TapDBXDAnalyticsAPI.setPublicProperty("server", "Server 1");
        TapDBXDAnalyticsAPI.configAndInitForUnity(game.get(), events, "{\"channel\":\"android\"}");
        TapDBXDAnalyticsAPI.trackForUnity(game.get(), "battle", "level_up", "{\"level\":5,\"hero\":\"Hero\"}");
        TapDBXDAnalyticsAPI.track(game.get(), "shop", "buy", new JSONObject().put("item", "potion").put("gold", 120));
        // a second configuration is ignored, and an event with bad JSON properties dropped
        TapDBXDAnalyticsAPI.configAndInitForUnity(game.get(), events, "{\"channel\":\"again\"}");
        TapDBXDAnalyticsAPI.trackForUnity(game.get(), "battle", "boss_won", "{boss:");
        events("app_start", "level_up", "buy");
        logs();

        File shot = new File(game.get().getCacheDir(), "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (int type : new int[]{101, 102, 103, 999, 1}) {
            center.screenShotToShare(shot.getPath(), type);
            received();
        }
        center.checkIsInstallApp(101);
        center.openUrlInWeb("https://example.com/news", 0);
        received();
        print("opened", shadowOf(game.get()).getNextStartedActivity());

        xdCore(game.get(), center);
        payment(game.get());

        game.pause().stop();
        received();
        game.restart().resume();
        received();
        // the player plays on a while, leaves and comes back; then a game thread crashes
        Thread.sleep(1100);
        game.pause().stop();
        game.restart().resume();
        received();
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("boss AI lost its target");
        }, "GameLogic");
        crash.start();
        crash.join();
        events("app_resume", "app_end", "app_crash");
        logs();

        // the performance helper (com.pellavo), as Unity calls it: a "frontend" build turns the stats on by itself
        XDPerfBridge.Initialize(game.get());
        logs();
        XDPerfBridge.ForceQualify("ZnJvbnRlbmQ=");
        XDPerfBridge.StatsHelper_Begin("Loading");
        Thread.sleep(300);
        XDPerfBridge.StatsHelper_End();
        logs();
        XDPerfBridge.StatsHelper_Init("u1", "ssrpg-app-key", "1042", "SSRPG", game.get().getFilesDir().getPath());
        Thread.sleep(300); // Init reports from a thread of its own
        XDPerfBridge.StatsHelper_ReportGPUInfos("Mali-G78", "ARM", "Valhall", 24);
        XDPerfBridge.StatsHelper_Begin("Battle");
        for (int frame = 0; frame < 40; frame++) {
            XDPerfBridge.getInstance()._PostFrame(0.033f);
            if (frame % 10 == 0) {
                XDPerfBridge.getInstance().AddGCCount();
            }
            Thread.sleep(33);
        }
        XDPerfBridge.StatsHelper_End();
        logs();
        print("GetMemoryHelper().GetTotalRam_", XDPerfBridge.GetMemoryHelper().GetTotalRam_());
        print("GetCPUHelper().GetCpuUsageByPs_", XDPerfBridge.GetCPUHelper().GetCpuUsageByPs_());
        print("GetNetworkHelper().GetNetworkRecvBytes_", XDPerfBridge.GetNetworkHelper().GetNetworkRecvBytes_());

        center.submitLoginGameRole("4", "1", "Hero", "Server 1", "10", "u1", "0");
        received();
        print("finishing", game.get().isFinishing());
    }

    /**
     * Unity's calls to the payment module, XDGPaymentService, after a guest login, each answer printed: the Play
     * Store (a stand-in, where nothing is paid) and XD's server (a stand-in) sell gems.
     */
    static void payment(MainActivity activity) throws Exception {
        PlayBillingService.sell("ssrpg.gems.60", "60 gems", 990_000, "USD");
        PlayBillingService.sell("ssrpg.gems.300", "300 gems", 4_990_000, "USD");
        XDRoutes.product("ssrpg.gems.60", "60 gems", "0.99", "USD");
        XDRoutes.product("ssrpg.gems.300", "300 gems", "4.99", "USD");
        XDGPaymentService payment = new XDGPaymentServiceImpl();
        List<String> answers = new ArrayList<>();
        BridgeCallback answer = result -> {
            print("callback", result);
            answers.add(result);
        };
        Consumer<Consumer<BridgeCallback>> call = unity -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a second after the last tap
            int before = answers.size();
            unity.accept(answer);
            try {
                until(() -> answers.size() > before || shadowOf(activity.getApplication()).peekNextStartedActivity() != null
                        || activity.getFragmentManager().findFragmentByTag(PromotionExchangeDialog.TAG) != null);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        };
        while (shadowOf(activity.getApplication()).getNextStartedActivity() != null) {
            // the pages and apps opened before, each shown already
        }
        call.accept(unity -> new XDGLoginServiceImpl().loginByType("Guest", unity));
        // at the login the account module has the payment module upload the purchases left incomplete (none here)
        until(() -> ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains("ITM: checkIncompleteTransaction4Upload")));
        ShadowLog.getLogs().stream().filter(item -> item.msg.contains("ITM: checkIncompleteTransaction4Upload"))
                .forEach(item -> System.out.println("[log] " + item.tag + ": " + item.msg));
        call.accept(unity -> payment.queryWithProductIds(new String[]{"ssrpg.gems.60", "ssrpg.gems.unknown"}, unity));
        call.accept(unity -> payment.queryProductList(new String[]{"ssrpg.gems.60", "ssrpg.gems.300"}, unity));

        // the player buys 60 gems and taps again while the purchase runs (ignored); the Play Store's screen opens
        int bought = answers.size();
        call.accept(unity -> {
            payment.payWithProduct("game-order-1", "ssrpg.gems.60", "r1", "s1", "{\"from\":\"shop\"}", unity);
            payment.payWithProduct("game-order-2", "ssrpg.gems.60", "r1", "s1", "{\"from\":\"shop\"}", unity);
        });
        print("Play Store opened", AndroidHost.runStartedActivity());
        until(() -> answers.size() > bought);
        call.accept(unity -> payment.payWithProduct("game-order-3", "ssrpg.gems.unknown", "r1", "s1", "", unity));

        // the player redeems promotion codes in the Play Store and claims the 60 gems in the game
        PlayBillingService.redeemPromotionCode(activity.getPackageName(), "ssrpg.gems.60");
        String token = PlayBillingService.redeemPromotionCode(activity.getPackageName(), "ssrpg.gems.300").getString("purchaseToken");
        call.accept(payment::queryRestoredPurchases);
        call.accept(unity -> payment.payWithProduct("game-order-4", "ssrpg.gems.60", "r1", "s1", "", unity));
        click(activity, PromotionExchangeDialog.TAG, com.xd.intl.common.R.id.btn_alert_right);
        until(() -> PlayBillingService.purchases.size() == 1);
        // the 300 gems: not claimed now, then restored for the game's order
        call.accept(unity -> payment.payWithProduct("game-order-5", "ssrpg.gems.300", "r1", "s1", "", unity));
        click(activity, PromotionExchangeDialog.TAG, com.xd.intl.common.R.id.btn_alert_left);
        call.accept(unity -> payment.restorePurchase(token, "ssrpg.gems.300", "game-order-5", "r1", "s1", "", unity));

        call.accept(payment::checkRefundStatus);
        // the claimed order is voided at Google: the player must buy it again
        XDRoutes.refund(XDRoutes.orders.values().stream().filter(order -> order.get("outTradeNo").getAsString()
                .equals("game-order-4")).findFirst().orElseThrow().get("tradeNo").getAsString());
        call.accept(payment::checkRefundStatus);
        call.accept(payment::checkRefundStatusWithUI);
        RecyclerView list = activity.getFragmentManager().findFragmentByTag(RepayProductListDialogFragment.TAG).getView()
                .findViewById(com.xd.intl.common.R.id.refundListRecyclerView);
        until(() -> list.getChildCount() > 0);
        for (int row = 0; row < list.getChildCount(); row++) {
            print("repay dialog lists", ((TextView) list.getChildAt(row).findViewById(com.xd.intl.common.R.id.orderIdTextView)).getText()
                    + " " + ((TextView) list.getChildAt(row).findViewById(com.xd.intl.common.R.id.priceTextView)).getText());
        }
        for (LocalServer.Request request : LocalServer.received) {
            if (request.path.startsWith("/trade") || request.path.startsWith("/callback") || request.path.startsWith("/order")) {
                print("XD server stand-in received", request.method + " " + request.path + " " + request.body);
            }
        }
    }

    /** Runs the main thread's queue until the condition holds, while the SDK's network calls come back. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
    }

    static void click(MainActivity activity, String dialogTag, int view) {
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag(dialogTag)).getView().findViewById(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Unity's calls to the XD SDK's core, XDGCoreService, each answer printed. */
    static void xdCore(MainActivity activity, AccountCenterBase center) throws Exception {
        XDGCoreService sdk = new XDGCoreServiceImpl();
        List<String> answers = new ArrayList<>();
        BridgeCallback answer = result -> {
            print("callback", result);
            answers.add(result);
        };
        print("isInitialized", sdk.isInitialized());
        print("getSDKVersionName", sdk.getSDKVersionName());
        sdk.setLogDebuggable(1);
        sdk.setTargetCountryOrRegion("US");
        sdk.setExitHandler(answer);
        sdk.updateConfigFileName("NoSuchConfig.json");
        sdk.initSDK(activity, answer);
        sdk.updateConfigFileName("XDConfig.json");

        sdk.initSDK(activity, answer);
        until(() -> activity.getFragmentManager().findFragmentByTag("AgreementDialogFragment") != null);
        print("agreement shown", activity.getFragmentManager().findFragmentByTag("AgreementDialogFragment") != null);
        click(activity, "AgreementDialogFragment", com.xd.intl.common.R.id.btn_disagree);
        click(activity, "AgreementDisagreeTipsDialogFragment", com.xd.intl.common.R.id.btn_disagree);
        sdk.initSDK(activity, answer);
        until(() -> activity.getFragmentManager().findFragmentByTag("AgreementDialogFragment") != null);
        click(activity, "AgreementDialogFragment", com.xd.intl.common.R.id.btn_agree);
        sdk.initSDK(activity, answer);
        print("isInitialized", sdk.isInitialized());
        print("getDid", sdk.getDid());

        sdk.getAgreementList(answer);
        sdk.showDetailAgreement("https://protocol.example/ssrpg-global/GL/privacy.html");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sdk.report("s1", "r1", "Hero");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WebViewDialogFragment page = (WebViewDialogFragment) activity.getFragmentManager().findFragmentByTag(WebViewDialogFragment.TAG);
        print("report page", shadowOf((WebView) page.getView().findViewById(com.xd.intl.common.R.id.containerWebView)).getLastLoadedUrl());
        sdk.storeReview();
        print("storeReview opened", shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        center.appstoreReview("");
        shadowOf(Looper.getMainLooper()).idle();
        print("appstoreReview (1009) opened", shadowOf(activity).getNextStartedActivity());

        int before = answers.size();
        sdk.getRegionInfo(answer);
        until(() -> answers.size() > before);
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        sdk.getRegionInfo(answer);
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        sdk.setLanguage(6);
        print("setLanguage(6)", Res.INSTANCE.getLang() + ", TapSDK language " + LocalizeManager.gameSelectedLanguage
                + ", " + Res.getStringValue(activity, "xdg_common_accept"));

        sdk.setCurrentUserPushServiceEnable(false);
        print("isCurrentUserPushServiceEnable (nobody logged in)", sdk.isCurrentUserPushServiceEnable());
        // the account module's login, whose issue is still open, saves the user so
        GlobalUserStore.INSTANCE.saveXDUser(GsonUtils.json2Obj("{\"id\":\"u1\",\"loginType\":3}", XDGUser.class));
        print("isCurrentUserPushServiceEnable (u1)", sdk.isCurrentUserPushServiceEnable());
        sdk.setCurrentUserPushServiceEnable(false);
        print("isCurrentUserPushServiceEnable (u1, turned off)", sdk.isCurrentUserPushServiceEnable());

        sdk.trackUser("u1");
        sdk.trackRole("s1", "r1", "Hero", 10);
        sdk.trackAchievement();
        sdk.eventCompletedTutorial();
        sdk.eventCreateRole();
        sdk.customerId("c1");
        sdk.trackEvent("level_up", "{\"level\":2}");
        sdk.trackEvent("shop_open", "{not json");
        print("TapDB received", TapDB.events);

        sdk.showLoading(activity);
        print("showLoading", ShadowDialog.getLatestDialog().isShowing());
        sdk.hideLoading();
        print("hideLoading", ShadowDialog.getLatestDialog().isShowing());

        sdk.loginSuccessEvent();
        sdk.loginFailEvent("wrong password");
        until(() -> LocalServer.received.stream().filter(r -> r.body.contains("sdklogin_")).count() == 2);
        for (LocalServer.Request request : LocalServer.received) {
            print("XD server stand-in received", request.method + " " + request.path + " "
                    + request.body.replaceAll(".*\\\\\"name\\\\\":\\\\\"([a-z_]+).*", "$1"));
        }
    }
}
