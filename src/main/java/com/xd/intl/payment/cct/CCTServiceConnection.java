/*
 * Adapts the Custom Tabs service connection to an IServiceConnectionCallback by passing the
 * connect and disconnect events on to the callback. The callback is held only weakly. If it has
 * been garbage-collected, the events are dropped without notice.
 */
package com.xd.intl.payment.cct;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

/**
 * 监听Custom Tabs Service连接生命周期
 *
 */
public class CCTServiceConnection extends CustomTabsServiceConnection {

    /**
     * Held weakly so that this connection alone doesn't keep the callback's owner reachable.
     */
    private final WeakReference<IServiceConnectionCallback> mConnectionCallback;

    public CCTServiceConnection(IServiceConnectionCallback connectionCallback) {
        this.mConnectionCallback = new WeakReference<>(connectionCallback);
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        IServiceConnectionCallback connectionCallback = mConnectionCallback.get();
        if (connectionCallback != null) {
            connectionCallback.onServiceConnected(client);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        IServiceConnectionCallback connectionCallback = mConnectionCallback.get();
        if (connectionCallback != null) {
            connectionCallback.onServiceDisconnected();
        }
    }
}
