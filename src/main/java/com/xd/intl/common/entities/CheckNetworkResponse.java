/*
 * Pairs an OkHttp Response with a long delay value; both are final and set once.
 */
package com.xd.intl.common.entities;

import okhttp3.Response;

public class CheckNetworkResponse {

    public final Response response;

    public final long delay;


    public CheckNetworkResponse(Response response, long delay) {
        this.response = response;
        this.delay = delay;
    }

}
