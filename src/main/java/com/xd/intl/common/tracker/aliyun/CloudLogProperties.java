/*
 * Holds one log event's properties as a string-keyed map and names the keys used in the uploaded
 * payload. Callers fill it with set, and CloudLogHelper merges its shared fields in with putAll.
 * The whole map is serialized through getLogProperties, and clear empties it once the upload
 * result arrives.
 */
package com.xd.intl.common.tracker.aliyun;

import java.util.HashMap;
import java.util.Map;

public class CloudLogProperties {
    public static final String LOG_ID = "logid";
    public static final String SESSION_UUID = "session_uuid";
    public static final String TAG = "tag";
    public static final String SOURCE = "source";
    public static final String OS = "os";
    public static final String APP_VERSION = "app_version";
    public static final String SDK_VERSION = "sdk_version";
    public static final String TIME = "time";
    public static final String DEVICE_ID = "device_id";
    public static final String OS_VERSION = "os_version";
    public static final String BRAND = "brand";
    public static final String MODEL = "model";
    public static final String PROVIDER = "provider";
    public static final String ORIENTATION = "orientation";
    public static final String USER_LOGIN_TYPE = "user_login_type";
    public static final String LOGIN_TYPE = "login_type";

    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String LANG = "lang";
    public static final String ACCOUNT = "account";
    public static final String NETWORK = "network";
    public static final String NAME = "name";
    public static final String IMEI = "imei";
    public static final String IMEI_1 = "imei1";
    public static final String IMEI_2 = "imei2";
    public static final String ANDROID_ID = "android_id";
    public static final String GOOGLE_ID = "google_id";
    public static final String EVENT_INDEX = "event_index";
    public static final String MOBILE_MCC_MNC = "mccnc";
    public static final String MOBILE_NETWORK_NAME = "mnn";
    public static final String STRUCTURE = "structure";
    public static final String OAID = "oaid";
    public static final String CAID = "caid";

    public static final String APPSFYLER_UID = "appsflyer_id";
    public static final String FIREBASE_APP_INSTANCE_ID = "firebase_app_instance_id";

    public static final String DEVICE_ID_IN_DB = "device_id_in_db";
    public static final String BATTERY = "battery";

    public static final String CHANNEL = "channel";

    public static final String GAME_FIRST_OPEN_TIMESTAMP = "game_first_open_timestamp";

    /**
     * Values that name where a user's status was obtained from.
     */
    public static final class ConstantsValue {
        /**
         * 从start接口获取用户状态入口
         */
        public static final String ENTER_FROM_START = "start";
        /**
         * 从sso接口获取用户状态入口
         */
        public static final String ENTER_FROM_SSO = "sso";
        /**
         * 从sso失败
         */
        public static final String ENTER_FROM_SSO_FAIL = "sso_fail";
        /**
         * 从发送短信后获取用户状态入口
         */
        public static final String ENTER_FROM_SMS = "sms";
    }
    /**
     * 日志的属性值，存储日志属性的键值对
     */
    private final Map<String, Object> values = new HashMap<>();

    /**
     * Every set overload stores a String, so values are text unless putAll adds other objects;
     * setting an existing key replaces its value.
     */
    public void set(String key, String value) {
        values.put(key, value);
    }

    /**
     * Ints and booleans are stored as text, so set(key, 3) stores "3" and set(key, true) stores
     * "true".
     */
    public void set(String key, int value) {
        values.put(key, Integer.toString(value));
    }

    public void set(String key, boolean value) {
        values.put(key, Boolean.toString(value));
    }

    /**
     * Casts the stored value, so a non-String added through putAll throws ClassCastException; a
     * missing key returns null.
     */
    public String getString(String key) {
        return (String) values.get(key);
    }

    /**
     * 将另一个Map中的值加入当前Map中
     *
     * @param other 其它Map
     */
    public void putAll(Map<String, Object> other) {
        // Keys already present are replaced by the other map's values.
        values.putAll(other);
    }

    public Object getObject(String key) {
        return values.get(key);
    }

    /**
     * Returns the live map, not a copy, so later set or clear calls change what the caller holds.
     */
    public Map<String, Object> getLogProperties() {
        return values;
    }

    /**
     * CloudLogHelper calls this after an upload ends.
     */
    public void clear() {
        values.clear();
    }
}
