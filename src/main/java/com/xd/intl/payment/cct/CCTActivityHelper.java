package com.xd.intl.payment.cct;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsSession;

import java.util.List;

/**
 * Binds the Custom Tabs service of the browser (CustomTabUtils.getChromePackage), warms it up and keeps a session
 * for the pay page.
 */
public class CCTActivityHelper implements IServiceConnectionCallback {

    public interface IConnectionCallback {
        void onCustomTabsConnected();

        void onCustomTabsDisconnected();
    }

    private CustomTabsClient client;
    private CustomTabsSession session;
    private CCTServiceConnection connection;
    private IConnectionCallback connectionCallback;

    public void setConnectionCallback(IConnectionCallback connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    public CustomTabsSession getSession() {
        if (client == null) {
            session = null;
        } else if (session == null) {
            session = client.newSession(null);
        }
        return session;
    }

    public void bindCustomTabsService(Activity activity) {
        String packageName = CustomTabUtils.getChromePackage();
        if (client != null || packageName == null) {
            return;
        }
        connection = new CCTServiceConnection(this);
        CustomTabsClient.bindCustomTabsService(activity, packageName, connection);
    }

    public void unbindCustomTabsService(Activity activity) {
        if (connection == null) {
            return;
        }
        activity.unbindService(connection);
        client = null;
        session = null;
        connection = null;
    }

    public boolean mayLaunchUrl(Uri uri, Bundle extras, List<Bundle> otherLikelyBundles) {
        CustomTabsSession session = getSession();
        return session != null && session.mayLaunchUrl(uri, extras, otherLikelyBundles);
    }

    @Override
    public void onServiceConnected(CustomTabsClient client) {
        this.client = client;
        client.warmup(0L);
        if (connectionCallback != null) {
            connectionCallback.onCustomTabsConnected();
        }
    }

    @Override
    public void onServiceDisconnected() {
        client = null;
        session = null;
        if (connectionCallback != null) {
            connectionCallback.onCustomTabsDisconnected();
        }
    }
}
