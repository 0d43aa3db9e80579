package com.evsanor.xd.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;

import com.xd.ssrpgtwtap.AndroidHost;
import com.xd.ssrpgtwtap.MainActivity;

import localhost.EventRoutes;
import localhost.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The analytics module as the game calls it; its events are read at the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TapDBXDAnalyticsAPITest {
    ActivityController<MainActivity> game;
    Activity activity;
    String url;

    @Before
    public void start() throws Exception {
        game = AndroidHost.start();
        activity = game.get();
        url = LocalServer.start() + EventRoutes.PATH;
        // each test is a new start of the game, so the SDK is not yet configured
        Field inited = TapDBXDAnalyticsAPI.class.getDeclaredField("inited");
        inited.setAccessible(true);
        inited.set(null, false);
        EventPost.setUrl(null);
        sent();
    }

    @After
    public void end() {
        // the game goes to the background, which stops the analytics' session timer
        game.pause().stop();
    }

    /** The events that the server has received since the last call, once the analytics' thread has sent all. */
    static List<JSONObject> sent() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Async.submit(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        synchronized (EventRoutes.events) {
            List<JSONObject> events = new ArrayList<>(EventRoutes.events);
            EventRoutes.events.clear();
            return events;
        }
    }

    static JSONObject named(List<JSONObject> events, String name) {
        for (JSONObject event : events) {
            if (event.optString("name").equals(name)) {
                return event;
            }
        }
        throw new AssertionError("no " + name + " in " + events);
    }

    @Test
    public void configureAndStart() throws Exception {
        TapDBXDAnalyticsAPI.setDebug(true);
        TapDBXDAnalyticsAPI.setPublicProperty("server", "Server 1");
        TapDBXDAnalyticsAPI.configAndInitForUnity(activity, url, "{\"channel\":\"android\"}");
        List<JSONObject> events = sent();
        assertEquals(1, events.size());
        JSONObject start = events.get(0);
        assertEquals("app/app_start", start.getString("tag") + "/" + start.getString("name"));
        assertEquals("android", start.getString("channel"));
        assertEquals("Server 1", start.getString("server"));
        assertEquals("1.0.4", start.getString("app_version"));
        assertEquals("1.0.2", start.getString("sdk_version"));
        assertEquals(Build.VERSION.RELEASE, start.getString("os_version"));
        assertEquals("5a1d2c3b4e6f7a8b", start.getString("android_id"));
        assertEquals("Chunghwa Telecom", start.getString("provider"));
        assertEquals(80, start.getInt("battery"));
        assertEquals(36, start.getString("device_id").length());
        assertEquals("app/app_start -> 200", ShadowLog.getLogsForTag(EventPost.class.getName()).get(0).msg);
    }

    @Test
    public void trackEvents() throws Exception {
        TapDBXDAnalyticsAPI.configAndInit(activity, url, null);
        TapDBXDAnalyticsAPI.trackForUnity(activity, "battle", "level_up", "{\"level\":5,\"lang\":\"zh\"}");
        TapDBXDAnalyticsAPI.track(activity, "shop", "buy", new JSONObject().put("gold", 120));
        List<JSONObject> events = sent();
        JSONObject levelUp = named(events, "level_up");
        JSONObject buy = named(events, "buy");
        assertEquals("battle", levelUp.getString("tag"));
        assertEquals(5, levelUp.getInt("level"));
        assertEquals("zh", levelUp.getString("lang"));
        assertEquals(120, buy.getInt("gold"));
        assertEquals(levelUp.getInt("event_index") + 1, buy.getInt("event_index"));
        assertFalse(levelUp.getString("logid").equals(buy.getString("logid")));
    }

    @Test
    public void callsBeforeConfigurationAndBadJsonTakeTheirPaths() throws Exception {
        TapDBXDAnalyticsAPI.track(activity, "tutorial", "skip", null);
        assertTrue(sent().isEmpty());
        TapDBXDAnalyticsAPI.configAndInitForUnity(activity, url, "{channel:");
        TapDBXDAnalyticsAPI.configAndInitForUnity(activity, url, "{\"channel\":\"again\"}");
        TapDBXDAnalyticsAPI.trackForUnity(activity, "battle", "boss_won", "{boss:");
        TapDBXDAnalyticsAPI.trackForUnity(activity, "battle", "boss_lost", null);
        List<JSONObject> events = sent();
        assertEquals(2, events.size());
        assertFalse(named(events, "app_start").has("channel"));
        named(events, "boss_lost");
    }

    @Test
    public void sessionEvents() throws Exception {
        TapDBXDAnalyticsAPI.configAndInit(activity, url, null);
        sent();
        game.pause().stop();
        game.restart().resume();
        named(sent(), "app_resume");
        Thread.sleep(1100);
        game.pause().stop();
        List<JSONObject> events = new ArrayList<>();
        // the session's end is tracked from the analytics' own thread
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            Thread.sleep(50);
            events.addAll(sent());
        }
        assertEquals(1, named(events, "app_end").getInt("duration"));
        game.restart().resume();
    }

    @Test
    public void previousSessionEndsAtTheNextLaunch() throws Exception {
        TapDBXDAnalyticsAPI.configAndInit(activity, url, null);
        sent();
        TXAActivityLifecycleCallbacks.DbAdapter session = TXAActivityLifecycleCallbacks.DbAdapter.getInstance(activity);
        session.commitAppStartTime(1700000000000L);
        session.commitAppEndTime(1700000005000L);
        game.pause();
        JSONObject end = named(sent(), "app_end");
        assertEquals(1700000005000L, end.getLong("time"));
        assertEquals(5, end.getInt("duration"));
        game.resume();
    }

    @Test
    public void crashIsSentThenHandedOn() throws Exception {
        TapDBXDAnalyticsAPI.configAndInit(activity, url, null);
        sent();
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("boss AI lost its target", new ArithmeticException("/ by zero"));
        }, "GameLogic");
        crash.start();
        crash.join();
        String reason = named(sent(), "app_crash").getString("crash_reason");
        assertTrue(reason, reason.startsWith("java.lang.IllegalStateException: boss AI lost its target"));
        assertTrue(reason, reason.contains("java.lang.ArithmeticException: / by zero"));
        assertEquals("FATAL EXCEPTION: GameLogic", ShadowLog.getLogsForTag("AndroidRuntime").get(0).msg);
    }
}
