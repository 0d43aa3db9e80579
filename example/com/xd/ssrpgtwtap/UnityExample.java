package com.xd.ssrpgtwtap;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.evsanor.xd.analytics.TapDBXDAnalyticsAPI;
import com.pellavo.androidstatshelper.XDPerfBridge;
import com.talrivel.accountkit.AccountCenterBase;
import com.unity3d.player.UnityPlayer;

import localhost.EventRoutes;
import localhost.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
}
