/*
 * Gathers app, device and SDK descriptors through a fluent Builder and turns them into a map of
 * short header keys for requests. Builder fields start as empty strings, and the version code
 * starts at -1, so any setter that is never called leaves that entry out of the map.
 * convertToHeadMap skips null or empty strings and a -1 version code. It asks the optional
 * ArgumentsMethod for the time and ad id on every call, while all other values are fixed when
 * build() runs.
 */
package com.xd.intl.common.net.client;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 加载参数作为请求头
 */

public class ArgumentsLoader {
    /**
     * Source of the per-call values (timestamp and ad id); when null, neither "time" nor "adid" is
     * emitted.
     */
    public final ArgumentsMethod argumentsMethod;
    public final String sdkVersion, channel;
    /**
     * -1 marks an unset version code and suppresses "appVerCode".
     */
    public final int appVersionCode;
    public final String appVersionName;
    public final String location;
    public final String language;
    public final String did;
    public final String origDid;
    public final String androidId;
    public final String resolution;
    public final String cpu;
    public final String memory;
    public final String platform;
    public final String osVersion;
    public final String brand;
    public final String model;
    public final String packageName;
    public final String packageSignature;

    /**
     * Copies each builder value into final fields, so later setter calls on the same builder do
     * not change this instance; only the ArgumentsMethod object is shared.
     */
    public ArgumentsLoader(Builder builder) {
        this.argumentsMethod = builder.argumentsMethod;
        this.channel = builder.channel;
        this.sdkVersion = builder.sdkVersion;
        this.appVersionCode = builder.appVersionNum;
        this.appVersionName = builder.appVersionName;
        this.location = builder.location;
        this.language = builder.language;
        this.did = builder.did;
        this.origDid = builder.origDid;
        this.androidId = builder.androidId;
        this.resolution = builder.resolution;
        this.cpu = builder.cpu;
        this.memory = builder.memory;
        this.platform = builder.platform;
        this.osVersion = builder.osVersion;
        this.brand = builder.brand;
        this.model = builder.model;
        this.packageName = builder.packageName;
        this.packageSignature = builder.packageSignature;
    }

    /**
     * Builds a new HashMap on each call; TextUtils.isEmpty treats both null and "" as empty, so
     * either one omits the key. Example: a loader built only with channel("x") and no
     * ArgumentsMethod yields exactly {chn=x}.
     */
    public Map<String, String> convertToHeadMap() {
        Map<String, String> argumentsMap = new HashMap<>();
        if (this.argumentsMethod != null) {
            // timestamp is sent in seconds
            argumentsMap.put("time", String.valueOf(argumentsMethod.getTimestamp() / 1000));
            // "time" is always added when an ArgumentsMethod exists, and integer division
            // truncates it, e.g. 12345678 becomes "12345"; "adid" is added only when the ad id is
            // non-empty.
            if(!TextUtils.isEmpty(this.argumentsMethod.getGoogleAdsId())){
                argumentsMap.put("adid",this.argumentsMethod.getGoogleAdsId());
            }
        }
        if (!TextUtils.isEmpty(channel)) argumentsMap.put("chn",channel);
        if (!TextUtils.isEmpty(sdkVersion)) argumentsMap.put("sdkVer",sdkVersion);
        // Any value other than -1, including 0 or a negative number, is sent as text.
        if (appVersionCode!=-1) argumentsMap.put("appVerCode",String.valueOf(appVersionCode));
        if (!TextUtils.isEmpty(appVersionName)) argumentsMap.put("appVer",appVersionName);
        if (!TextUtils.isEmpty(location)) argumentsMap.put("loc",location);
        if (!TextUtils.isEmpty(language)) argumentsMap.put("lang",language);
        if (!TextUtils.isEmpty(did)) argumentsMap.put("did",did);
        if (!TextUtils.isEmpty(origDid)) argumentsMap.put("origDid", origDid);
        if (!TextUtils.isEmpty(androidId)) argumentsMap.put("anid", androidId);
        if (!TextUtils.isEmpty(resolution)) argumentsMap.put("res", resolution);
        if (!TextUtils.isEmpty(cpu)) argumentsMap.put("cpu", cpu);
        if (!TextUtils.isEmpty(memory)) argumentsMap.put("mem", memory);
        if (!TextUtils.isEmpty(platform)) argumentsMap.put("pt", platform);
        if (!TextUtils.isEmpty(osVersion)) argumentsMap.put("os", osVersion);
        if (!TextUtils.isEmpty(brand)) argumentsMap.put("brand", brand);
        if (!TextUtils.isEmpty(model)) argumentsMap.put("mod", model);
        if (!TextUtils.isEmpty(packageName)) argumentsMap.put("pkgName", packageName);
        if (!TextUtils.isEmpty(packageSignature)) argumentsMap.put("pkgSignature", packageSignature);
        return argumentsMap;
    }

    /**
     * Callback for values read at conversion time; getTimestamp is treated as milliseconds because
     * convertToHeadMap divides it by 1000.
     */
    public interface ArgumentsMethod {
        long getTimestamp();

        String getGoogleAdsId();
    }

    /**
     * Fluent builder whose setters each store one value and return this; the defaults below mean
     * "not set".
     */
    public static final class Builder {
        private ArgumentsMethod argumentsMethod = null;
        /**
         * Passing null to a string setter has the same effect as leaving the empty default: the
         * key is left out.
         */
        private String channel = "";
        private String sdkVersion = "";
        /**
         * Sentinel matched by the != -1 check in convertToHeadMap.
         */
        private int appVersionNum = -1;
        private String appVersionName ="";
        private String location ="";
        private String language ="";
        private String did ="";
        private String origDid ="";
        private String androidId ="";
        private String resolution ="";
        private String cpu ="";
        private String memory ="";
        private String platform ="";
        private String osVersion ="";
        private String brand ="";
        private String model ="";
        private String packageName ="";
        private String packageSignature = "";

        /**
         * @param argumentsMethod 提供时间戳和广告 id
         */
        public Builder argumentsMethod(ArgumentsMethod argumentsMethod){
            this.argumentsMethod = argumentsMethod;
            return this;
        }

        /**
         * 渠道
         */
        public Builder channel(String channel){
            this.channel = channel;
            return this;
        }

        /**
         * sdk 版本
         */
        public Builder sdkVersion(String sdkVersion){
            this.sdkVersion = sdkVersion;
            return this;
        }

        /**
         * app 的版本
         */
        public Builder appVersionNum(int appVersionNum){
            this.appVersionNum = appVersionNum;
            return this;
        }

        /**
         * app 的版本名称
         */
        public Builder appVersionName(String appVersionName){
            this.appVersionName = appVersionName;
            return this;
        }

        /**
         * 位置
         */
        public Builder location(String location){
            this.location = location;
            return this;
        }

        /**
         * 语言
         */
        public Builder language(String language){
            this.language = language;
            return this;
        }

        /**
         * device id
         */
        public Builder did(String did){
            this.did = did;
            return this;
        }

        /**
         * Feeds the "origDid" header key.
         */
        public Builder setOrigDid(String origDid){
            this.origDid = origDid;
            return this;
        }

        /**
         * android id
         */
        public Builder androidId(String androidId){
            this.androidId = androidId;
            return this;
        }

        /**
         * 分辨率
         */
        public Builder resolution(String resolution){
            this.resolution = resolution;
            return this;
        }

        /**
         * cpu
         */
        public Builder cpu(String cpu){
            this.cpu = cpu;
            return this;
        }

        /**
         * 内存
         */
        public Builder memory(String memory){
            this.memory = memory;
            return this;
        }

        /**
         * 平台
         */
        public Builder platform(String platform){
            this.platform = platform;
            return this;
        }

        /**
         * 系统版本
         */
        public Builder osVersion(String osVersion){
            this.osVersion = osVersion;
            return this;
        }

        public Builder brand(String brand){
            this.brand = brand;
            return this;
        }

        public Builder model(String model){
            this.model = model;
            return this;
        }

        public Builder packageName(String packageName){
            this.packageName = packageName;
            return this;
        }

        public Builder packageSignature(String packageSignature){
            this.packageSignature = packageSignature;
            return this;
        }

        /**
         * Each call creates a new loader from the builder's current values, so one builder can
         * produce several loaders.
         */
        public ArgumentsLoader build(){
            return new ArgumentsLoader(this);
        }
    }
}
