/*
 * Gson-mapped envelope whose only field, read from the "configs" key, holds a TDSConfig; the
 * getter and setter expose it, and toString embeds its text.
 */
package com.xd.intl.common.config;

import com.google.gson.annotations.SerializedName;

public class XDGServerConfig {

    @SerializedName("configs")
    private TDSConfig configs;

    public TDSConfig getConfigs() {
        return configs;
    }

    public void setConfigs(TDSConfig configs) {
        this.configs = configs;
    }

    @Override
    public String toString() {
        return "XDGServerConfig{" +
                "configs=" + configs +
                '}';
    }
}
