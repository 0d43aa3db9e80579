/*
 * Collects event properties, adds shared session, app and device fields, and posts each event as
 * JSON to a log endpoint chosen by region and release setting. init must run first: it builds the
 * HTTP client, opens a session id and fills the fixed common fields, and until then logEvent drops
 * events with an error. initImmutableDeviceProperties fills the device fields and starts a
 * background TapDB device-id lookup. Only after it has run do events also get per-event fields
 * such as screen, network, login and battery. The upload runs on an IO thread, and the property
 * set is cleared on the main thread once a result is emitted.
 */
package com.xd.intl.common.tracker.aliyun;

import android.content.Context;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.text.TextUtils;

import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.tds.common.utils.NetworkUtil;
import com.tds.tapdb.sdk.TapDB;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.entities.TapSdkConfig;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.interceptors.HttpLoggingInterceptor;
import com.xd.intl.common.utils.CurrentSessionDataManager;
import com.xd.intl.common.utils.DeviceUtils;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.GoogleAdsIdUtils;
import com.xd.intl.common.utils.LocalCacheManager;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudLogHelper {
    private static volatile CloudLogHelper INSTANCE;
    /**
     * 阿里日志服务上传地址
     */
    private static final String CN_REPORT_TEST_URL = "https://event-tracking-cn.cn-beijing.log.aliyuncs.com/logstores/sdk6-test/track";
    private static final String CN_REPORT_PROD_URL = "https://event-tracking-cn.cn-beijing.log.aliyuncs.com/logstores/sdk6-prod/track";

    private static final String GLOBAL_REPORT_PROD_URL = "https://event-tracking-global.ap-southeast-1.log.aliyuncs.com/logstores/sdk6-prod/track";
    private static final String GLOBAL_REPORT_TEST_URL = "https://event-tracking-global.ap-southeast-1.log.aliyuncs.com/logstores/sdk6-test/track";
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Application context, so the long-lived singleton keeps no Activity alive.
     */
    private final Context context;
    private OkHttpClient logClient;
    private String session_uuid;
    /**
     * Counts events that receive the per-event fields; it is pre-incremented, so the first such
     * event is numbered 1.
     */
    private long eventIndex = 0;
    /**
     * Filled once by init and merged into every uploaded event.
     */
    private final Map<String, Object> immutableCommonPropertiesMap = new HashMap<>(7);
    /**
     * Set from outside this class and sent as login_type on each event that carries per-event
     * fields; null is sent as an empty string.
     */
    public static String tempLoginType = "";
    /**
     * Stays empty until initImmutableDeviceProperties runs, and while it is empty uploadLog skips
     * both the device and the per-event fields.
     */
    private final Map<String, Object> immutableDeviceInfoPropertiesMap = new HashMap<>(7);

    /**
     * The third-party ids are fetched on demand and fetched again on each event while still empty.
     */
    private String mAppsFlyerUID = "";

    private String mFirebaseAppInstanceID = "";

    /**
     * tapdb的device id
     */
    private String mTapDBDeviceId = "";

    private CloudLogHelper(Context context) {
        session_uuid = "";
        this.context = context.getApplicationContext();
    }

    /**
     * Creates the instance under the class lock; init already holds that lock, so the nested lock
     * is simply re-entered.
     */
    private static CloudLogHelper getInstance(Context context) {
        synchronized (CloudLogHelper.class) {
            if (INSTANCE == null) {
                INSTANCE = new CloudLogHelper(context);
            }

        }

        return INSTANCE;
    }

    /**
     * Creates the shared instance; must be called before any event is logged.
     *
     * @param context the given context
     */
    public static synchronized void init(Context context) {
        // A second init does nothing, so the session id and common fields stay fixed for the life
        // of the process.
        if (INSTANCE == null) {
            if (context == null) {
                TDSLogger.e("illegal params \"context\", please check!");
                // Returning leaves INSTANCE null, so later logEvent calls are dropped with an
                // error.
                return;
            }
            CloudLogHelper instance = getInstance(context);
            // The client must exist before any upload, since uploadLog only posts when logClient
            // is non-null.
            instance.initClient();


            // Assigned before generateImmutableCommonProperties, which copies it into the common
            // map.
            instance.session_uuid = UUID.randomUUID().toString();
            instance.generateImmutableCommonProperties();

            if (EnvHelper.isLogDebuggable()) {
                TDSLogger.d("CloudLogHelper init call: " + instance.session_uuid);
            }
        }
    }

    /**
     * Dereferences INSTANCE directly, so init must have succeeded first.
     */
    public static void initImmutableDeviceProperties() {
        INSTANCE.generateImmutableDeviceProperties();
    }

    public static void logEvent(CloudLogProperties cloudLogProperties) {
        if (INSTANCE == null) {
            TDSLogger.e("track method called error, CloudLogHelper not initialized yet, please call init method first");
            return;
        }

        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("CloudLogHelper logEvent call");
        }

        INSTANCE.uploadLog(cloudLogProperties);
    }

    private void initClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Level NONE keeps the interceptor in the chain but writes no request or response log.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        builder.addInterceptor(logging);


        logClient = builder.build();
    }

    /**
     * The values are read once at init, so later config changes do not reach them; an empty client
     * id or channel leaves its key out instead of sending an empty value.
     */
    private void generateImmutableCommonProperties() {
        immutableCommonPropertiesMap.put(CloudLogProperties.SESSION_UUID, session_uuid);
        immutableCommonPropertiesMap.put(CloudLogProperties.SOURCE, "client");
        immutableCommonPropertiesMap.put(CloudLogProperties.OS, "Android");
        immutableCommonPropertiesMap.put(CloudLogProperties.APP_VERSION, DeviceUtils.getPackageVersion(context));
        immutableCommonPropertiesMap.put(CloudLogProperties.SDK_VERSION, "6.10.4");
        TapSdkConfig tapSdkConfig = XDConfigManager.getInstance().getXdConfig().tapSdkConfig;
        String xdClientId = XDConfigManager.getInstance().getXDClientId();
        String channel = "";

        if (tapSdkConfig != null) {
            channel = tapSdkConfig.tapDBConfig.channel;
        }

        if (!TextUtils.isEmpty(xdClientId)) {
            immutableCommonPropertiesMap.put("xd_client_id", xdClientId);
        }

        if (!TextUtils.isEmpty(channel)) {
            immutableCommonPropertiesMap.put(CloudLogProperties.CHANNEL, channel);
        }

        String firstLaunchTime = LocalCacheManager.getGameLaunchTime();
        immutableCommonPropertiesMap.put(CloudLogProperties.GAME_FIRST_OPEN_TIMESTAMP, firstLaunchTime != null ? firstLaunchTime : "");
    }

    private void generateImmutableDeviceProperties() {
        // The empty check keeps the first values on repeat calls; only the TapDB lookup below is
        // tried again.
        if (immutableDeviceInfoPropertiesMap.isEmpty()) {
            putPropertiesSafe(CloudLogProperties.DEVICE_ID, CurrentSessionDataManager.getInstance().getGuestUniqueID());
            putPropertiesSafe(CloudLogProperties.OS_VERSION, DeviceUtils.getOSVersion());
            putPropertiesSafe(CloudLogProperties.BRAND, DeviceUtils.getDeviceBrand());
            putPropertiesSafe(CloudLogProperties.MODEL, DeviceUtils.getDeviceModel());
            putPropertiesSafe(CloudLogProperties.PROVIDER, DeviceUtils.getCarrier(context));
            putPropertiesSafe(CloudLogProperties.STRUCTURE, DeviceUtils.getCPUAbi());
            putPropertiesSafe(CloudLogProperties.MOBILE_MCC_MNC, DeviceUtils.getMobileNetworkCode(context));
        }

        // Runs on every call, but returns at once when an id is already cached.
        preGetTapDBDeviceId();
    }

    private void preGetTapDBDeviceId() {
        if (!TextUtils.isEmpty(mTapDBDeviceId)) {
            return;
        }
        try {
            // TapDB.getDeviceId runs on a new thread and the result is stored on the main thread,
            // so events sent before it arrives carry an empty device_id_in_db.
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    String deviceIdInDB = TapDB.getDeviceId(context);
                    emitter.onNext(deviceIdInDB);
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).
                   subscribe(new DisposableObserver<String>() {
                       @Override
                       public void onNext(String deviceIdInDB) {
                           if (EnvHelper.isLogDebuggable()) {
                               TDSLogger.d("tap db d id: " + deviceIdInDB);
                           }
                           mTapDBDeviceId = deviceIdInDB;
                       }

                       @Override
                       public void onError(Throwable e) {
                           // On failure the id stays empty, and the next
                           // initImmutableDeviceProperties call tries again.
                           TDSLogger.e("preGetTapDBDeviceId error: " + e.getMessage());

                       }

                       @Override
                       public void onComplete() {

                       }
                   });

        } catch (Throwable throwable) {
            throwable.printStackTrace();
            TDSLogger.e("preGetTapDBDeviceId throwable: " + throwable.getMessage());
        }
    }

    private void putPropertiesSafe(String key, String value) {
        // Nulls become empty strings, so every device key is present in the payload.
        immutableDeviceInfoPropertiesMap.put(key, value != null ? value : "");
    }

    /**
     * Built fresh for each event because orientation, size, network, language, login state and
     * battery can change between events.
     */
    private Map<String, Object> generateCommonMutableProperties() {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put(CloudLogProperties.ORIENTATION,context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait");
        // Index 0 is sent as width and index 1 as height, both as decimal strings.
        int[] size = DeviceUtils.getScreenSize(context);
        resultMap.put(CloudLogProperties.WIDTH, Integer.toString(size[0]));
        resultMap.put(CloudLogProperties.HEIGHT, Integer.toString(size[1]));
        resultMap.put(CloudLogProperties.LANG, Locale.getDefault().getLanguage());
        resultMap.put(CloudLogProperties.NETWORK, NetworkUtil.getNetworkType(context));
        resultMap.put(CloudLogProperties.ANDROID_ID, DeviceUtils.getAndroidId(context));
        resultMap.put(CloudLogProperties.GOOGLE_ID, GoogleAdsIdUtils.getGoogleAdsIdSync());
        resultMap.put(CloudLogProperties.EVENT_INDEX, Long.toString(++eventIndex));

        String loginType = "";
        XDGUser currentUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
        // With no current user the account key is left out and user_login_type is sent empty.
        if (currentUser != null) {
            resultMap.put(CloudLogProperties.ACCOUNT, currentUser.getId());
            loginType = currentUser.getLoginTypeEntryName();
        }
        // login_type comes from the static tempLoginType and user_login_type from the logged-in
        // user, so the two can differ.
        resultMap.put(CloudLogProperties.LOGIN_TYPE, tempLoginType != null ? tempLoginType : "");
        resultMap.put(CloudLogProperties.USER_LOGIN_TYPE, loginType != null ? loginType : "");

        if (TextUtils.isEmpty(mAppsFlyerUID)) {
            try {
                // Cross-module call looked up by service and method name; an IscException is
                // logged as a warning and the cached value stays empty.
                Object object = IscServiceManager.service("XDThirdTrack").method("getAppsFlyerUID").call(context);
                mAppsFlyerUID = (String) object;
            } catch (IscException e) {
                TDSLogger.w("getAppsFlyerUID error: " + e.getMessage());
            }

        }
        resultMap.put(CloudLogProperties.APPSFYLER_UID, mAppsFlyerUID != null ? mAppsFlyerUID : "");

        if (TextUtils.isEmpty(mFirebaseAppInstanceID)) {
            try {
                // Same lookup as above, but called without a context argument.
                Object object = IscServiceManager.service("XDThirdTrack").method("getFirebaseAppInstanceId").call();
                mFirebaseAppInstanceID = (String) object;
            } catch (IscException e) {
                TDSLogger.w("getFirebaseAppInstanceId error: " + e.getMessage());
            }

        }
        resultMap.put(CloudLogProperties.FIREBASE_APP_INSTANCE_ID, mFirebaseAppInstanceID != null ? mFirebaseAppInstanceID : "");

        resultMap.put(CloudLogProperties.DEVICE_ID_IN_DB, mTapDBDeviceId != null ? mTapDBDeviceId : "");
        try {
            // Any failure here leaves the battery key out of the event instead of stopping the
            // upload.
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            int battery = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            resultMap.put(CloudLogProperties.BATTERY, Integer.toString(battery));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultMap;
    }

    private void uploadLog(final CloudLogProperties cloudLogProperties) {
        // Order matters because each putAll overwrites keys already set, so common, device and
        // per-event values replace the caller's; for example, a logged-in user's id replaces an
        // account value the caller set.
        cloudLogProperties.putAll(immutableCommonPropertiesMap);
        // The send time is stamped here on the caller's thread, before the upload is queued.
        cloudLogProperties.set(CloudLogProperties.TIME, Long.toString(System.currentTimeMillis()));

        if (immutableDeviceInfoPropertiesMap.size() > 0) {
            cloudLogProperties.putAll(immutableDeviceInfoPropertiesMap);

            Map<String, Object> mutableMap = generateCommonMutableProperties();
            cloudLogProperties.putAll(mutableMap);
        }

        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                boolean success = false;
                if (null != logClient) {
                    try {
                        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON,
                                makeUploadJsonObject(cloudLogProperties).toString());
                        String reportUrl = "";

                        // Four endpoints: the region picks the CN or the global host, and the
                        // release flag picks the prod or the test log store.
                        if (XDConfigManager.getInstance().isRegionTypeCN()) {
                            reportUrl = EnvHelper.isReleaseEnv() ? CN_REPORT_PROD_URL : CN_REPORT_TEST_URL;
                        } else {
                            reportUrl = EnvHelper.isReleaseEnv() ? GLOBAL_REPORT_PROD_URL : GLOBAL_REPORT_TEST_URL;
                        }

                        // A fixed API-version header goes with every request.
                        Request request = new Request.Builder()
                                .url(reportUrl)
                                .addHeader("x-log-apiversion", "0.6.0")
                                .post(requestBody)
                                .build();
                        // execute blocks until the response arrives, which is why this work is
                        // subscribed on the IO scheduler.
                        Response response = logClient.newCall(request).execute();
                        response.close(); // only its code and message are read, which stay
                        // Every branch, including an exception or a missing client, emits one
                        // value, so the property set is cleared whether or not the upload
                        // succeeded.
                        if (response.isSuccessful()) {
                            success = true;
                            emitter.onNext(success);
                        } else {
                            String code = Integer.toString(response.code());
                            String message = response.message();
                            TDSLogger.e("uploadLog failed: code: " + code + ", message: " + message);
                            emitter.onNext(success);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        TDSLogger.e("uploadLog error: " + e.getMessage());
                        emitter.onNext(success);
                    }
                } else {
                    emitter.onNext(success);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
           .subscribe(new DisposableObserver<Object>() {
               @Override
               public void onNext(Object object) {
                   // Clearing happens on the main thread after the request ends, so a caller that
                   // reuses this object for a new event before then loses its values.
                   cloudLogProperties.clear();
               }

               @Override
               public void onError(Throwable e) {
                   TDSLogger.e("uploadLog failed: " + e.getMessage());
               }

               @Override
               public void onComplete() {

               }
           });
    }

    /**
     * Builds {"__logs__":[{"content":"<properties as a JSON string>"}]}, with the properties
     * encoded as a string inside content rather than as a nested object.
     */
    private JSONObject makeUploadJsonObject(CloudLogProperties cloudLogProperties) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray logsJSONArray = new JSONArray();
        JSONObject itemJSONObject = new JSONObject();
        itemJSONObject.put("content", new JSONObject(cloudLogProperties.getLogProperties()).toString());
        logsJSONArray.put(itemJSONObject);
        if (logsJSONArray.length() > 0) {
            jsonObject.put("__logs__", logsJSONArray);
        }
        return jsonObject;
    }
}
