/*
 * Callback given each parsed JSON response object; an implementation rejects the response by
 * throwing.
 */
package com.xd.intl.common.net.client.convert;

import com.google.gson.JsonObject;

/**
 * Response interceptor.
 */
public interface RespInterceptor {

    void invoke(JsonObject jsonObject);

}
