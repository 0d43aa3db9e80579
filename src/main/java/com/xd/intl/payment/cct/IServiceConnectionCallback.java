/*
 * Receives the connection events forwarded by CCTServiceConnection: the bound client on connect,
 * and no argument on disconnect.
 */
package com.xd.intl.payment.cct;

import androidx.browser.customtabs.CustomTabsClient;

/**
 * Custom Tab Service连接周期回调
 */
public interface IServiceConnectionCallback {
    void onServiceConnected(CustomTabsClient client);

    void onServiceDisconnected();
}
