/*
 * Gson-mapped consumer key and consumer secret pair read from snake_case keys.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

public class TwitterConfig {
    @SerializedName("consumer_key")
    public String consumerKey;
    @SerializedName("consumer_secret")
    public String consumerSecret;
}
