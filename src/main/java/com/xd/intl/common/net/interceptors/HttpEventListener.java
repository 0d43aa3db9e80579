package com.xd.intl.common.net.interceptors;

import com.xd.intl.common.net.HostManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * Tells {@link HostManager} how each call to its host went: a failure lowers the host, a success resets it.
 */
public class HttpEventListener extends EventListener {

    public static final EventListener.Factory FACTORY = call -> new HttpEventListener();

    @Override
    public void callEnd(Call call) {
        HostManager.getInstance().resetHostWeight(call.request().url().host());
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        HostManager.getInstance().reduceWeight(call.request().url().host());
    }
}
