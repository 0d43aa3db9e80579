package com.pellavo.androidstatshelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;

import com.xd.ssrpgtwtap.AndroidHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The performance helper as Unity calls it; what reaches the native library is read from its stand-in's log. */
@RunWith(RobolectricTestRunner.class)
public class XDPerfBridgeTest {
    Activity activity;

    @Before
    public void start() throws Exception {
        activity = AndroidHost.start().get();
        // each test is a new start of the game, so the bridge is not yet initialised
        Field instance = XDPerfBridge.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void end() {
        XDPerfBridge.StatsHelper_End();
    }

    /** The calls that the native library has received so far. */
    static List<String> calls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("xdperf")) {
            calls.add(item.msg);
        }
        return calls;
    }

    static void waitFor(String call) throws InterruptedException {
        for (int i = 0; i < 100 && !calls().contains(call); i++) {
            Thread.sleep(50);
        }
        assertTrue(call + " in " + calls(), calls().contains(call));
    }

    @Test
    public void initializeGivesTheHelpers() {
        assertNull(XDPerfBridge.GetMemoryHelper());
        XDPerfBridge.StatsHelper_ReportGPUInfos("Mali-G78", "ARM", "Valhall", 24);
        assertTrue(calls().isEmpty());

        XDPerfBridge.Initialize(activity);
        assertEquals(8192, XDPerfBridge.GetMemoryHelper().GetTotalRam_(), 0);
        assertEquals(65536, XDPerfBridge.GetMemoryHelper().GetInternalTotalStorage_(), 0);
        assertEquals(20480, XDPerfBridge.GetMemoryHelper().GetInternalAvailableStorage_(), 0);
        assertEquals(Runtime.getRuntime().availableProcessors(), XDPerfBridge.GetCPUHelper().cpuMaxFreqs.length);
        XDPerfBridge.GetNetworkHelper().run();
        assertEquals(-1, XDPerfBridge.GetNetworkHelper().GetNetworkSendBytes_());
        assertEquals("id1:5a1d2c3b4e6f7a8b", ShadowLog.getLogsForTag("XDPERF").get(0).msg);
    }

    @Test
    public void statsInitReportsTheDevice() throws Exception {
        XDPerfBridge.Initialize(activity);
        String files = activity.getFilesDir().getPath();
        XDPerfBridge.StatsHelper_Init("u1", "ssrpg-app-key", "1042", "SSRPG", files);
        waitFor("ReportProcessorName(\"robolectric\")");
        assertEquals(List.of("Init(\"u1\", \"ssrpg-app-key\", \"1042\", \"SSRPG\", \"robolectric robolectric\", \"" + files + "\") -> qualified",
                "ReportNetworkType(\"2G\")", "ReportNetworkProvider(\"Chunghwa Telecom\")", "ReportArea(\"tw\")",
                "ReportRom(\"" + Build.DISPLAY + "\")"), calls().subList(0, 5));
        assertTrue(calls().get(5).matches("ReportGuid\\(\"v1-[0-9a-f]{32}\"\\)"));
    }

    @Test
    public void gpuInfosReportTheSystem() {
        XDPerfBridge.Initialize(activity);
        XDPerfBridge.StatsHelper_ReportGPUInfos("Mali-G78", "ARM", "Valhall", 24);
        String call = calls().get(0);
        assertTrue(call, call.startsWith("ReportSystemInfo(cpu=\"robolectric\", model=\"robolectric robolectric\", "
                + "name=\"SSRPG test phone\", ram=8192, storage=65536, available=20480, android=\"15\", api=\"Android SDK 35\", "));
        assertTrue(call, call.endsWith(", gpu=\"Mali-G78\", vendor=\"ARM\", architecture=\"Valhall\", cores=24)"));
    }

    @Test
    public void gpuInfosWithoutTheLibrary() throws Exception {
        Field loaded = XDPerfBridge.class.getDeclaredField("nativeConnected");
        loaded.setAccessible(true);
        loaded.set(null, false);
        try {
            XDPerfBridge.Initialize(activity);
            XDPerfBridge.StatsHelper_ReportGPUInfos("Mali-G78", "ARM", "Valhall", 24);
            assertTrue(calls().isEmpty());
        } finally {
            loaded.set(null, true);
        }
    }

    @Test
    public void beginAndEndAScene() {
        XDPerfBridge.StatsHelper_Begin("Battle");
        XDPerfBridge.Initialize(activity);
        XDPerfBridge.StatsHelper_End();
        XDPerfBridge.StatsHelper_Begin("Battle");
        XDPerfBridge.StatsHelper_Begin("Town");
        XDPerfBridge.StatsHelper_End();
        XDPerfBridge.StatsHelper_End();
        assertEquals(List.of("Begin(\"Battle\")", "End()"), calls());
    }

    @Test
    public void framesPostTheFiguresEachSecond() {
        XDPerfBridge.Initialize(activity);
        XDPerfBridge bridge = XDPerfBridge.getInstance();
        bridge._PostFrame(0.5f);
        XDPerfBridge.StatsHelper_Begin("Battle");
        bridge.AddGCCount();
        bridge._PostFrame(0.5f);
        bridge.AddGCCount();
        bridge._PostFrame(0.4f);
        assertEquals(List.of("Begin(\"Battle\")", "PostFrame(0.5)", "PostFrame(0.4)"), calls());
        bridge._PostFrame(0.2f);
        List<String> second = calls().subList(4, calls().size());
        assertEquals("PostGCCollectCount(2)", second.get(0));
        assertTrue(second.get(1), second.get(1).startsWith("PostPss("));
        assertTrue(second.contains("PostNetworkStats(0, 0)"));
        assertEquals("PostSecondStats()", second.get(second.size() - 1));
        bridge._PostFrame(0.5f);
        assertEquals("PostFrame(0.5)", calls().get(calls().size() - 1));
    }

    @Test
    public void forceQualifyPostsWithoutFrames() throws Exception {
        XDPerfBridge.Initialize(activity);
        XDPerfBridge.ForceQualify("YmFja2VuZA==");
        XDPerfBridge.StatsHelper_Begin("Loading");
        Thread.sleep(300);
        assertFalse(calls().contains("PostSecondStats()"));

        XDPerfBridge.ForceQualify("ZnJvbnRlbmQ=");
        waitFor("PostBatteryPower(-1638)");
        List<String> calls = calls();
        assertTrue(calls.contains("PostBattery(80)"));
        assertTrue(calls.contains("PostBatteryTemperature(31.5)"));
        assertTrue(calls.contains("PostBatteryElectricity(-420)"));
        assertTrue(calls.contains("PostBatteryStatus(3)"));
        waitFor("PostSecondStats()");
        // once a second, so at most one more in half a second
        int posted = Collections.frequency(calls(), "PostSecondStats()");
        Thread.sleep(500);
        assertTrue(calls().toString(), Collections.frequency(calls(), "PostSecondStats()") <= posted + 1);
    }
}
