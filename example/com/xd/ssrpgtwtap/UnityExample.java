package com.xd.ssrpgtwtap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.android.vending.billing.PlayBillingService;
import com.evsanor.xd.analytics.TapDBXDAnalyticsAPI;
import com.pellavo.androidstatshelper.XDPerfBridge;
import com.talrivel.accountkit.AccountCenterBase;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.localize.LocalizeManager;
import com.tds.tapdb.sdk.TapDB;
import com.twitter.sdk.android.core.TwitterCore;
import com.xd.intl.account.ui.AccountConfirmDialog;
import com.xd.intl.account.ui.AccountSafeFragment;
import com.xd.intl.account.ui.AccountSimpleContentDialog;
import com.xd.intl.account.ui.LoginFragment;
import com.xd.intl.account.ui.SignInFragment;
import com.xd.intl.account.unitybridge.XDGLoginServiceImpl;
import com.xd.intl.common.XDCoreTest;
import com.unity3d.player.UnityPlayer;
import com.xd.intl.common.bridge.XDGCoreService;
import com.xd.intl.common.bridge.XDGCoreServiceImpl;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.widget.WebViewDialogFragment;
import com.xd.intl.payment.ui.CNWebPayDialogFragment;
import com.xd.intl.payment.ui.DialogCNNativeChoosePay;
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
            Bitmap screen = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            screen.eraseColor(Color.rgb(48, 96, 160));
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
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

        phoneSignInCN();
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
        // the 300 gems: not claimed now, then restored into a game order that the server has not seen
        call.accept(unity -> payment.payWithProduct("game-order-5", "ssrpg.gems.300", "r1", "s1", "", unity));
        click(activity, PromotionExchangeDialog.TAG, com.xd.intl.common.R.id.btn_alert_left);
        call.accept(unity -> payment.restorePurchase(token, "ssrpg.gems.300", "game-order-8", "r1", "s1", "", unity));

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
        // web pay: the SDK opens its signed pay page in a Custom Tab (this phone's browser offers none: the browser); the
        // player leaves it without paying, and the page sends the browser back to the game by its deep link; CN pay is not
        // for this build
        int leftOnWeb = answers.size();
        call.accept(unity -> payment.payWithWeb("game-order-6", "ssrpg.gems.300", "300 gems", 4.99, "r1", "s1", "", unity));
        AndroidHost.runStartedActivity();
        Uri page = shadowOf(activity.getApplication()).getNextStartedActivity().getData();
        print("web pay page opened", page);
        AndroidHost.openLink(Uri.parse(page.getQueryParameter("redirect_uri") + "?result=cancel"));
        AndroidHost.runStartedActivity();
        until(() -> answers.size() > leftOnWeb);
        call.accept(unity -> payment.pay("Alipay", "game-order-7", "ssrpg.gems.60", "60 gems", 0.99, "r1", "s1", "", unity));
        for (LocalServer.Request request : serverRequests()) {
            if (request.path.startsWith("/trade") || request.path.startsWith("/callback") || request.path.startsWith("/order")) {
                print("XD server stand-in received", request.method + " " + request.path + " " + request.body);
            }
        }
    }

    /** What the server stand-in has received so far, while more may come. */
    static List<LocalServer.Request> serverRequests() {
        synchronized (LocalServer.received) {
            return new ArrayList<>(LocalServer.received);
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
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag(dialogTag)).getView().findViewById(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a second pass, as between a player's taps: the SDK ignores a second call that comes sooner. */
    static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Calls the bridge and runs the main thread until its answer has come. */
    static void await(List<String> answers, Runnable call) throws InterruptedException {
        later();
        int before = answers.size();
        call.run();
        until(() -> answers.size() > before);
    }

    static Fragment found(Fragment parent, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return parent == null ? null : parent.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** The user center's row of an account. */
    public static View row(MainActivity activity, String title) {
        ViewGroup rows = activity.getFragmentManager().findFragmentByTag(AccountSafeFragment.TAG).getView()
                .findViewById(com.xd.intl.account.R.id.ll_bind_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(com.xd.intl.account.R.id.tv_login_type_title)).getText().toString().startsWith(title)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    public static boolean bound(View row) {
        return row != null && row.findViewById(com.xd.intl.account.R.id.tv_bind_status).getVisibility() == View.VISIBLE;
    }

    /** The phone sign-in's page, which the SDK shows over the game. */
    static View phonePage(MainActivity activity) throws InterruptedException {
        until(() -> found(activity.getFragmentManager().findFragmentByTag(SignInFragment.TAG), "PhoneVerificationCodeSignInFragment") != null);
        return found(activity.getFragmentManager().findFragmentByTag(SignInFragment.TAG), "PhoneVerificationCodeSignInFragment").getView();
    }

    /** The player types the number, then the code sent to it by SMS (first a wrong one, when given). */
    static void phoneSignIn(View page, String number, String wrongCode) throws InterruptedException {
        ((EditText) page.findViewById(com.xd.intl.account.R.id.et_phone_num_input)).setText(number);
        later();
        page.findViewById(com.xd.intl.account.R.id.btn_next_step).performClick();
        until(() -> XDRoutes.sentCodes.containsKey(number));
        print("SMS to " + number, XDRoutes.sentCodes.get(number));
        EditText code = page.findViewById(com.xd.intl.account.R.id.et_verify_code_input);
        if (wrongCode != null) {
            TextView tips = page.findViewById(com.xd.intl.account.R.id.tv_error_verify_code_tips);
            code.setText(wrongCode);
            until(() -> tips.getText().length() > 0);
            print("code " + wrongCode, tips.getText());
        }
        code.setText(XDRoutes.sentCodes.get(number));
    }

    /** Unity's calls to the account module, XDGLoginServiceImpl, each answer printed, and the player's taps. */
    static void account(MainActivity activity, BridgeCallback answer, List<String> answers) throws Exception {
        XDGLoginServiceImpl login = new XDGLoginServiceImpl();
        login.addUserStatusChangeCallback(status -> print("user status", status));
        login.getUser(answer);
        // the sign-in dialog: the player closes it, then logs in as a guest
        later();
        login.login("TapTap,Guest", answer);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup entries = ((DialogFragment) activity.getFragmentManager().findFragmentByTag(LoginFragment.TAG)).getView()
                .findViewById(com.xd.intl.account.R.id.ll_sign_in_ver_container);
        for (int i = 0; i < entries.getChildCount(); i++) {
            print("sign-in dialog entry", ((TextView) ((ViewGroup) entries.getChildAt(i)).getChildAt(0)).getText());
        }
        click(activity, LoginFragment.TAG, com.xd.intl.account.R.id.iv_close);
        later();
        login.login("TapTap,Guest", answer);
        shadowOf(Looper.getMainLooper()).idle();
        View guest = ((ViewGroup) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(LoginFragment.TAG)).getView()
                .findViewById(com.xd.intl.account.R.id.ll_sign_in_ver_container)).getChildAt(1);
        await(answers, guest::performClick);
        await(answers, () -> login.login("TapTap,Guest", answer));
        print("sign-in dialog shown for the cached user", activity.getFragmentManager().findFragmentByTag(LoginFragment.TAG) != null);
        await(answers, () -> login.loginByType("Default", answer));
        await(answers, () -> login.loginByType("Phone", answer));
        await(answers, () -> login.bindByType("TapTap", answer));
        login.getUser(answer);

        // the user center: the bound accounts; the player links a phone, then unlinks TapTap, typing the confirmation
        later();
        login.showUserCenter();
        until(() -> row(activity, "TapTap") != null);
        print("user center rows", "TapTap bound " + bound(row(activity, "TapTap")) + ", phone bound " + bound(row(activity, "手机号码")));
        later();
        row(activity, "手机号码").findViewById(com.xd.intl.account.R.id.btn_handle_bind).performClick();
        phoneSignIn(phonePage(activity), "13900000000", null);
        until(() -> bound(row(activity, "手机号码（")));
        later();
        row(activity, "TapTap").findViewById(com.xd.intl.account.R.id.btn_handle_bind).performClick();
        Fragment center = activity.getFragmentManager().findFragmentByTag(AccountSafeFragment.TAG);
        found(center, AccountSimpleContentDialog.TAG).getView().findViewById(com.xd.intl.common.R.id.btn_alert_left).performClick();
        View confirm = found(center, AccountConfirmDialog.TAG).getView();
        ((EditText) confirm.findViewById(com.xd.intl.account.R.id.et_alert_confirm)).setText("Confirm");
        confirm.findViewById(com.xd.intl.common.R.id.btn_alert_right).performClick();
        until(() -> !bound(row(activity, "TapTap")));
        print("user center rows", "TapTap bound " + bound(row(activity, "TapTap")) + ", " + ((TextView) row(activity, "手机号码")
                .findViewById(com.xd.intl.account.R.id.tv_login_type_title)).getText() + " bound " + bound(row(activity, "手机号码")));
        center.getView().findViewById(com.xd.intl.account.R.id.iv_close).performClick();

        // logout, and the agreement again; then TapTap, now free, makes a user of its own
        later();
        login.logout();
        click(activity, "AgreementDialogFragment", com.xd.intl.common.R.id.btn_agree);
        await(answers, () -> login.loginByType("TapTap", answer));
        await(answers, () -> login.syncTDSAccount(answer));
        login.isTokenActiveWithType("TapTap", answer);
        login.getFacebookToken(answer);
        int before = answers.size();
        login.updateThirdPlatformTokenWithCallback(answer);
        later();
        print("updateThirdPlatformTokenWithCallback answered (no Facebook token)", answers.size() > before);

        // the guest binds TapTap, which the other user holds now
        later();
        login.logout();
        click(activity, "AgreementDialogFragment", com.xd.intl.common.R.id.btn_agree);
        await(answers, () -> login.loginByType("Guest", answer));
        await(answers, () -> login.bindByType("TapTap", answer));

        // the token expires at the server: the login after the background check finds it expired
        XDRoutes.expireTokens();
        await(answers, () -> login.loginByType("Default", answer));
        until(() -> GlobalUserStore.INSTANCE.getCurrentAccessToken().isExpired());
        await(answers, () -> login.loginByType("Default", answer));
        click(activity, "AgreementDialogFragment", com.xd.intl.common.R.id.btn_agree);

        // account cancellation: the page with the token; once it reaches its success page, closing it logs out
        await(answers, () -> login.loginByType("Guest", answer));
        later();
        login.accountCancellation();
        later();
        WebViewDialogFragment page = (WebViewDialogFragment) activity.getFragmentManager().findFragmentByTag("AccountCancellationDialogFragment");
        WebView web = page.getView().findViewById(com.xd.intl.common.R.id.containerWebView);
        print("account cancellation page", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, "https://account.example/cancellation/success", false);
        page.getView().findViewById(com.xd.intl.common.R.id.iv_close).performClick();
        click(activity, "AgreementDialogFragment", com.xd.intl.common.R.id.btn_agree);
        login.getUser(answer);
        await(answers, () -> login.loginByType("Guest", answer));
    }

    /** The sign-in hands off to its service (printed: the screen it starts or the page it loads), which answers. */
    static void signIn(MainActivity activity, List<String> answers, Runnable call, String type, String answer) throws Exception {
        later();
        int before = answers.size();
        call.run();
        Activity screen = SignInServices.open(activity, type);
        print(type + " sign-in hands off to", type.matches("Apple|Steam") ? shadowOf(SignInServices.page(screen)).getLastLoadedUrl()
                : SignInServices.request(screen) + " " + SignInServices.request(screen).getExtras());
        print(type + " answers", answer);
        SignInServices.answer(screen, type, answer);
        until(() -> answers.size() > before);
    }

    /**
     * Unity's third-party sign-ins, the services' answers played by SignInServices: the sign-in dialog's entries, each
     * type with a token, a cancel or a failure, binding, the token checks, and the cached login once Twitter's session
     * is gone.
     */
    static void thirdPartySignIns(MainActivity activity, BridgeCallback answer, List<String> answers) throws Exception {
        XDGLoginServiceImpl login = new XDGLoginServiceImpl();
        later();
        login.logout();
        click(activity, "AgreementDialogFragment", com.xd.intl.common.R.id.btn_agree);
        later();
        login.login("TapTap,Google,Facebook,Twitter,LINE,Apple,Steam", answer);
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag(LoginFragment.TAG)).getView();
        ViewGroup entries = dialog.findViewById(com.xd.intl.account.R.id.ll_sign_in_ver_container);
        List<CharSequence> names = new ArrayList<>();
        for (int i = 0; i < entries.getChildCount(); i++) {
            names.add(((TextView) ((ViewGroup) entries.getChildAt(i)).getChildAt(0)).getText());
        }
        print("sign-in dialog entries", names + " and " + ((ViewGroup) dialog.findViewById(
                com.xd.intl.account.R.id.ll_sign_in_hor_container)).getChildCount() + " icons");
        signIn(activity, answers, () -> entries.getChildAt(1).performClick(), "Google", "google-id-token");
        String[][] signIns = {{"Google", SignInServices.CANCEL}, {"Facebook", "facebook-token"}, {"Facebook", SignInServices.ERROR + "Login failed"},
                {"Twitter", "twitter-token"}, {"Twitter", SignInServices.CANCEL}, {"LINE", "line-token"}, {"LINE", SignInServices.CANCEL},
                {"Apple", "apple-id-token"}, {"Apple", SignInServices.CANCEL}, {"Steam", "steam-token"}, {"Steam", SignInServices.ERROR + "net::ERR_TIMED_OUT"}};
        for (String[] signIn : signIns) {
            signIn(activity, answers, () -> login.loginByType(signIn[0], answer), signIn[0], signIn[1]);
        }
        later();
        int before = answers.size();
        login.loginByType("Steam", answer);
        print("Steam answers", "steam-token, with another state");
        SignInServices.steam(SignInServices.open(activity, "Steam"), "steam-token", "another-state");
        until(() -> answers.size() > before);

        // a guest binds Facebook, then LINE and Apple from the user center
        await(answers, () -> login.loginByType("Guest", answer));
        signIn(activity, answers, () -> login.bindByType("Facebook", answer), "Facebook", "facebook-token-of-the-guest");
        later();
        login.showUserCenter();
        until(() -> row(activity, "LINE") != null);
        for (String type : new String[]{"LINE", "Apple"}) {
            later();
            row(activity, type).findViewById(com.xd.intl.account.R.id.btn_handle_bind).performClick();
            SignInServices.answer(SignInServices.open(activity, type), type, type.toLowerCase() + "-token-of-the-guest");
            until(() -> bound(row(activity, type)));
        }
        List<String> rows = new ArrayList<>();
        for (String type : new String[]{"TapTap", "Google", "Facebook", "Twitter", "LINE", "Apple", "Steam"}) {
            rows.add(type + (bound(row(activity, type)) ? " bound" : ""));
        }
        print("user center rows", String.join(", ", rows));
        activity.getFragmentManager().findFragmentByTag(AccountSafeFragment.TAG).getView().findViewById(com.xd.intl.account.R.id.iv_close).performClick();

        // the token checks; then the Twitter user's cached login, while Twitter Kit holds the session and once it is gone
        later();
        login.isTokenActiveWithType("Facebook", answer);
        login.getFacebookToken(answer);
        signIn(activity, answers, () -> login.loginByType("Twitter", answer), "Twitter", "twitter-token");
        login.isTokenActiveWithType("Twitter", answer);
        await(answers, () -> login.loginByType("Default", answer));
        print("Twitter Kit", "the player's session is gone");
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
        login.isTokenActiveWithType("Twitter", answer);
        await(answers, () -> login.loginByType("Default", answer));
        click(activity, "AgreementDialogFragment", com.xd.intl.common.R.id.btn_agree);
        await(answers, () -> login.loginByType("Guest", answer));
    }

    /** The CN build of the game, a launch of its own: its players sign in with their phone number and pay in yuan. */
    static void phoneSignInCN() throws Exception {
        System.out.println("[unity] --- the CN build ---");
        XDCoreTest.freshProcess();
        MainActivity activity = AndroidHost.start().get();
        XDGCoreService sdk = new XDGCoreServiceImpl();
        List<String> answers = new ArrayList<>();
        BridgeCallback answer = result -> {
            print("callback", result);
            answers.add(result);
        };
        sdk.updateConfigFileName("XDConfig-CN.json");
        // the agreement that the player accepted on this phone holds for this build too
        await(answers, () -> sdk.initSDK(activity, answer));
        XDGLoginServiceImpl login = new XDGLoginServiceImpl();
        later();
        login.loginByType("Phone", answer);
        View page = phonePage(activity);
        ((EditText) page.findViewById(com.xd.intl.account.R.id.et_phone_num_input)).setText("12345");
        page.findViewById(com.xd.intl.account.R.id.btn_next_step).performClick();
        print("phone number 12345", ((TextView) page.findViewById(com.xd.intl.account.R.id.tv_error_phone_num_tips)).getText());
        phoneSignIn(page, "13800000000", "000000");
        until(() -> answers.size() > 1);

        // the player buys gems in yuan: by Alipay, where the player cancels (Alipay's SDK, a stand-in, takes the server's
        // order); by WeChat, which is not on this phone, so the SDK shows its web pay page, which the player leaves; with
        // the channel chooser, which the player closes; and by Google Play, which this build refuses
        XDRoutes.product("ssrpg.cn.gems.60", "60 钻石", "6", "CNY");
        XDGPaymentService payment = new XDGPaymentServiceImpl();
        later();
        int before = answers.size();
        payment.pay("Alipay", "cn-order-1", "ssrpg.cn.gems.60", "60 钻石", 6, "r1", "s1", "", answer);
        until(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        AndroidHost.runStartedActivity();
        until(() -> answers.size() > before);
        print("Alipay was given", PayTask.orders);
        later();
        payment.pay("WeChatPay", "cn-order-2", "ssrpg.cn.gems.60", "60 钻石", 6, "r1", "s1", "", answer);
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = ((DialogFragment) activity.getFragmentManager().findFragmentByTag(CNWebPayDialogFragment.TAG)).getView()
                .findViewById(com.xd.intl.payment.R.id.containerWebView);
        print("web pay page", shadowOf(web).getLastLoadedUrl());
        await(answers, () -> shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://web-pay-cn.example/done#cancel"));
        later();
        payment.pay("cn-order-3", "ssrpg.cn.gems.60", "60 钻石", 6, "r1", "s1", "", answer);
        until(() -> activity.getFragmentManager().findFragmentByTag(DialogCNNativeChoosePay.TAG) != null);
        ViewGroup channels = ((DialogFragment) activity.getFragmentManager().findFragmentByTag(DialogCNNativeChoosePay.TAG))
                .getView().findViewById(com.xd.intl.payment.R.id.ll_pay_channel_container);
        for (int i = 0; i < channels.getChildCount(); i++) {
            print("pay channel", ((TextView) channels.getChildAt(i).findViewById(com.xd.intl.payment.R.id.tv_pay_channel_name)).getText());
        }
        click(activity, DialogCNNativeChoosePay.TAG, com.xd.intl.payment.R.id.iv_close);
        await(answers, () -> payment.payWithProduct("cn-order-4", "ssrpg.cn.gems.60", "r1", "s1", "", answer));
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
        account(activity, answer, answers);
        print("isCurrentUserPushServiceEnable (logged in)", sdk.isCurrentUserPushServiceEnable());
        sdk.setCurrentUserPushServiceEnable(false);
        print("isCurrentUserPushServiceEnable (logged in, turned off)", sdk.isCurrentUserPushServiceEnable());
        thirdPartySignIns(activity, answer, answers);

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
        until(() -> serverRequests().stream().anyMatch(r -> r.body.contains("wrong password")));
        for (LocalServer.Request request : serverRequests()) {
            print("XD server stand-in received", request.method + " " + request.path + " "
                    + request.body.replaceAll(".*\\\\\"name\\\\\":\\\\\"([a-z_]+).*", "$1"));
        }
    }
}
