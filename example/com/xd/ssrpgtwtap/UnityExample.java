package com.xd.ssrpgtwtap;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.app.DialogFragment;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.talrivel.accountkit.AccountCenterBase;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.localize.LocalizeManager;
import com.tds.tapdb.sdk.TapDB;
import com.unity3d.player.UnityPlayer;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.bridge.XDGCoreService;
import com.xd.intl.common.bridge.XDGCoreServiceImpl;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.GsonUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.widget.WebViewDialogFragment;

import localhost.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The README's example: starts the game in the Android host and plays Unity's part, calling the Java side as
 * the game's scripts do and printing every UnitySendMessage that comes back.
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

        game.pause().stop();
        received();
        game.start().resume();
        center.submitLoginGameRole("4", "1", "Hero", "Server 1", "10", "u1", "0");
        received();
        print("finishing", game.get().isFinishing());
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
