package com.tds.common.entities;

import android.content.Context;

/**
 * Stand-in for TapSDK's config, made by its builder.
 */
public class TapConfig {
    public Context context;
    public int regionType;
    public String clientId;
    public String clientToken;
    public String serverUrl;
    public TapDBConfig tapDBConfig;

    public static class Builder {
        private final TapConfig config = new TapConfig();

        public Builder withAppContext(Context context) {
            config.context = context.getApplicationContext();
            return this;
        }

        public Builder withRegionType(int regionType) {
            config.regionType = regionType;
            return this;
        }

        public Builder withClientId(String clientId) {
            config.clientId = clientId;
            return this;
        }

        public Builder withClientToken(String clientToken) {
            config.clientToken = clientToken;
            return this;
        }

        public Builder withServerUrl(String serverUrl) {
            config.serverUrl = serverUrl;
            return this;
        }

        public Builder withTapDBConfig(TapDBConfig tapDBConfig) {
            config.tapDBConfig = tapDBConfig;
            return this;
        }

        public TapConfig build() {
            return config;
        }
    }
}
