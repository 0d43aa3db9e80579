package com.xd.intl.account.log.entities;

import java.util.Map;

/**
 * Where a debug log goes: its topic, source and tags, how many go in one upload, and the SDK version it carries.
 */
public class LogConfig {
    public String topic;
    public String source;
    public Map<String, String> tagsMap;
    public int groupSize;
    public int sdkVersionCode;
    public String sdkVersionName;
}
