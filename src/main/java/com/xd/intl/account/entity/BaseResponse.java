/*
 * Generic response wrapper. Gson maps the success flag by name, and data holds the typed payload
 * under its field name.
 */
package com.xd.intl.account.entity;

import com.google.gson.annotations.SerializedName;

public class BaseResponse<T> {

    @SerializedName("success")
    public boolean success;

    T data;
}
