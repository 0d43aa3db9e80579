/*
 * String keys naming the business category a log entry belongs to: common, achievement or cloud
 * storage.
 */
package com.xd.intl.account.log.constants;

/**
 * 业务类型
 */
public class BusinessType {
    public static final String COMMON_LOG = "common_log";
    public static final String ACHIEVEMENT_LOG = "achievement_log";
    public static final String CLOUD_STORAGE_LOG = "cloud_storage_log";
}
