/*
 * Public entry point for event tracking. configAndInit sets up the upload URL, orientation
 * listener, lifecycle tracking and crash handler once, queues collection of device properties and
 * tracks app_start. Each tracked event is stamped synchronously with public properties, tag, name,
 * a sequence number and time. It is then completed on the single Async worker with per-event
 * fields and caller properties, laid over the device properties and passed to EventPost.commit.
 * Because that worker runs tasks in order, the device-property task queued at init runs before any
 * later event's task.
 */
package com.evsanor.xd.analytics;

import android.app.Application;
import android.content.Context;

import com.evsanor.xd.analytics.util.AppInfoUtils;
import com.evsanor.xd.analytics.util.DeviceUtils;
import com.evsanor.xd.analytics.util.GMSAdIDUtils;
import com.evsanor.xd.analytics.util.NetworkUtils;

import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TapTapXDAnalytices SDK对外接口
 */
public class TapDBXDAnalyticsAPI {
    private static final String TAG = TapDBXDAnalyticsAPI.class.getName();

    /**
     * Sent with every event as sdk_version.
     */
    private static final String SDK_VERSION = "1.0.2";

    /**
     * 预设的公共属性
     */
    private static final JSONObject presetProperties = new JSONObject();

    /**
     * 全局事件属性
     */
    private static final JSONObject publicProperties = new JSONObject();

    /**
     * Incremented under trackInternal's class lock, so events are numbered 1, 2, 3 in call order
     * within the process.
     */
    private static int eventIndex = 0;

    /**
     * SDK 是否初始化完
     */
    private static boolean inited = false;

    /**
     * 日志打印
     * @param debug bool
     */
    public static void setDebug(boolean debug) {
        TXALog.setDebug(debug);
    }

    /**
     * 设置全局公共属性
     *
     * @param key   key
     * @param value value
     */
    public static void setPublicProperty(String key, String value) {
        try {
            // A repeated key replaces the old value; events already tracked keep the snapshot
            // taken when they were tracked.
            publicProperties.put(key, value);
        } catch (JSONException e) {
            TXALog.printStackTrace(e);
        }
    }

    /**
     * Unity 调用上报方法
     *
     * @param context    context
     * @param tag        tag
     * @param name       name
     * @param properties properties
     */
    public static void trackForUnity(Context context, String tag, String name, String properties) {
        JSONObject propertiesJson = null;
        try {
            // A string that is not valid JSON drops the event and logs the error; null tracks with
            // no extra properties.
            propertiesJson = properties != null ? new JSONObject(properties) : null;
            trackInternal(context, tag, name, propertiesJson);
        } catch (JSONException e) {
            TXALog.printStackTrace(e);
        }
    }

    /**
     * 事件收集方法
     *
     * @param context    context
     * @param tag        tag
     * @param name       name
     * @param properties properties
     */
    public static void track(Context context, String tag, String name, JSONObject properties) {
        try {
            trackInternal(context, tag, name, properties);
        } catch (JSONException e) {
            TXALog.printStackTrace(e);
        }
    }

    public static void configAndInitForUnity(final Context context, String url, String properties) {
        JSONObject propertiesJson = null;
        if (properties != null) {
            try {
                // Invalid JSON still initializes, with app_start sent without extra properties.
                propertiesJson = new JSONObject(properties);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        configAndInit(context, url, propertiesJson);
    }

    public static void configAndInit(final Context context, String url, JSONObject properties) {

        // inited is set before any setup runs, so a second call returns early even if the first
        // failed midway.
        if (inited) {
            TXALog.i(TAG, "SDK has been initialized");
            return;
        }
        inited = true;

        EventPost.setUrl(url);

        // 监听屏幕方向变化
        new ScreenOrientationDetector(context).enable();
        // 监听 App 前后台
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new TXAActivityLifecycleCallbacks(context.getApplicationContext()));

        // 初始化 catch crash
        ExceptionHandler.init();

        // Queued before app_start, so on the single worker the device properties are filled before
        // that event is built.
        Async.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // 初始化预设属性
                    initPresetProperties(context);
                } catch (Exception e) {
                    TXALog.printStackTrace(e);
                }
            }
        });

        try {
            trackInternal(context, "app", "app_start", properties);
        } catch (JSONException e) {
            TXALog.printStackTrace(e);
        }
    }

    private static synchronized void trackInternal(final Context context, String tag, String name, final JSONObject properties) throws JSONException {
        // String round-trip copy, so later setPublicProperty calls do not change an event already
        // queued.
        JSONObject theProperties = new JSONObject(publicProperties.toString());

        theProperties.put("tag", tag);
        theProperties.put("name", name);
        theProperties.put("event_index", ++eventIndex);
        // Time is taken at the call, not when the worker builds the event.
        theProperties.put("time", System.currentTimeMillis());

        Async.submit(new Runnable() {
            @Override
            public void run() {
                JSONObject event = new JSONObject();
                try {
                    theProperties.put("logid", UUID.randomUUID().toString());
                    theProperties.put("orientation", ScreenOrientationDetector.getOrientation());
                    // Callers passing null, such as the crash and lifecycle events, get no
                    // per-event battery field.
                    if (context != null) {
                        theProperties.put("battery", DeviceUtils.getBattery(context));
                    }

                    // Precedence from weakest to strongest is device properties, public
                    // properties, built-in fields, then caller properties; a caller battery value
                    // replaces both computed ones.
                    mergeJSONObject(properties, theProperties);

                    event = new JSONObject(presetProperties.toString());
                    mergeJSONObject(theProperties, event);
                } catch (JSONException e) {
                    TXALog.printStackTrace(e);
                }

                // If a step above throws, the event committed is whatever was built so far,
                // possibly empty.
                EventPost.commit(event);
            }
        });
    }

    /**
     * Fills the shared static object once on the Async worker; events built later copy it.
     */
    private static void initPresetProperties(Context context) throws JSONException {
        presetProperties.put("device_id", DeviceUtils.getTapDBDeviceId(context));
        presetProperties.put("source", "client");
        presetProperties.put("os", "Android");
        presetProperties.put("app_version", AppInfoUtils.getAppVersionName(context));
        presetProperties.put("sdk_version", SDK_VERSION);

        presetProperties.put("os_version", DeviceUtils.getOS());
        presetProperties.put("brand", DeviceUtils.getBrand());
        presetProperties.put("model", DeviceUtils.getModel());

        presetProperties.put("imei", DeviceUtils.getIMEI(context));
        presetProperties.put("imei1", DeviceUtils.getSlot(context, 1));
        presetProperties.put("imei2", DeviceUtils.getSlot(context, 2));

        presetProperties.put("android_id", DeviceUtils.getAndroidID(context));

        presetProperties.put("google_id", GMSAdIDUtils.getGmsAdId(context));

        presetProperties.put("session_uuid", UUID.randomUUID().toString());

        presetProperties.put("provider", DeviceUtils.getCarrier(context));

        // Width and height are read from the first two elements.
        int[] screen = DeviceUtils.getDeviceSize(context);
        presetProperties.put("width", screen[0]);
        presetProperties.put("height", screen[1]);

        presetProperties.put("structure", DeviceUtils.getCPUAbi());
        presetProperties.put("network", NetworkUtils.networkType(context));
        presetProperties.put("battery", DeviceUtils.getBattery(context));

        presetProperties.put("lang", Locale.getDefault().getLanguage());
    }

    /**
     * Copies top-level entries, replacing any key already in dest. A null source does nothing, and
     * a failing put stops midway with earlier keys kept and the error logged.
     */
    public static void mergeJSONObject(final JSONObject source, JSONObject dest) {
        try {
            if (null == source) {
                return;
            }

            Iterator<String> superPropertiesIterator = source.keys();
            while (superPropertiesIterator.hasNext()) {
                String key = superPropertiesIterator.next();
                Object value = source.get(key);

                dest.put(key, value);
            }
        } catch (Exception ex) {
            TXALog.printStackTrace(ex);
        }
    }

}
