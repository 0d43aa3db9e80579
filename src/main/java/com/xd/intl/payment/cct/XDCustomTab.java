/*
 * Wraps a parsed URL and a Custom Tabs intent builder, and launches the URL in a Custom Tab with a
 * teal toolbar. Subclasses adjust customTabsIntentBuilder in their constructors and read
 * resultCCTIntent after openCustomTab.
 */
package com.xd.intl.payment.cct;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsSession;

import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.TDSLogger;

public class XDCustomTab {

    protected Uri uri;
    protected CustomTabsIntent.Builder customTabsIntentBuilder;
    protected CustomTabsIntent resultCCTIntent;

    public XDCustomTab(String url) {
        // With no session, the tab opens without a bound Custom Tabs session.
        this(url, null);
    }

    public XDCustomTab(String url, CustomTabsSession session) {
        this.uri = Uri.parse(url);
        this.customTabsIntentBuilder = new CustomTabsIntent.Builder(session)
                .setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder()
                        .setToolbarColor(Color.parseColor("#00B9C8"))
                        .build());
    }

    /**
     * Builds a new intent on each call and records it before launching. A null or empty
     * packageName leaves the choice of browser to the system. Returns false only for
     * ActivityNotFoundException, and any other exception propagates.
     */
    public boolean openCustomTab(Activity activity, String packageName) {
        final CustomTabsIntent customTabsIntent = customTabsIntentBuilder.build();
        this.resultCCTIntent = customTabsIntent;
        if (!TextUtils.isEmpty(packageName)) {
            customTabsIntent.intent.setPackage(packageName);
        }
        try {
            if (EnvHelper.isLogDebuggable()) TDSLogger.d("PayWithWeb launch cct url: " + uri.toString());
            customTabsIntent.launchUrl(activity, uri);
            return true;
        } catch (ActivityNotFoundException e) {
            TDSLogger.e("Custom Tab open failed : " +e.getMessage());
            return false;
        }
    }
}
