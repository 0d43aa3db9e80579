/*
 * String keys used to build log records, in three groups: module, type and message keys for each
 * entry; reserved double-underscore keys for the Alibaba Cloud SLS record layout; and shared
 * device and version fields. Only constants are declared here; the values are used as map or field
 * names elsewhere.
 */
package com.xd.intl.account.log.constants;

public class CommonParam {

    // 日志模块：成就日志、云存储等
    public static final String LOG_TAG = "logTag";
    // 日志类型
    public static final String LOGTYPE = "logType";
    // 日志内容
    public static final String MESSAGE = "message";

    // 以下是阿里云SLS专用字段
    public static final String TAGS = "__tags__";
    // 阿里云SLS Topic名称
    public static final String TOPIC = "__topic__";
    // 阿里云SLS Source名称
    public static final String SOURCE = "__source__";
    // 阿里云SLS 日志内容名称
    public static final String LOGS = "__logs__";

    // 以下是公共字段
    public static final String GAME_ID = "GAME_ID";
    /**
     * In this shared group each constant's value is the same upper-case text as its own name,
     * DEVIE_ID included.
     */
    public static final String PLATFORM = "PLATFORM";
    public static final String LANG = "LANG";
    public static final String OS_VERSION = "OS_VERSION";
    public static final String SDK_VERSION_NAME = "SDK_VERSION_NAME";
    public static final String SDK_VERSION_CODE = "SDK_VERSION_CODE";
    public static final String GAME_VERSION_NAME = "GAME_VERSION_NAME";
    public static final String GAME_VERSION_CODE = "GAME_VERSION_CODE";
    public static final String DEVIE_ID = "DEVIE_ID";
}
