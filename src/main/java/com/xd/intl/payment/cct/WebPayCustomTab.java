/*
 * Custom Tab for web payment. It restyles the parent's intent builder and, after a launch, logs
 * the activity that the launch intent resolves to. openCustomTab relies on the parent storing the
 * built intent in resultCCTIntent before launching.
 */
package com.xd.intl.payment.cct;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsSession;

import com.xd.intl.common.R;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.TDSLogger;

import java.util.List;

public class WebPayCustomTab extends XDCustomTab {

    public WebPayCustomTab(String url, CustomTabsSession session) {
        super(url, session);
        // Runs after the parent constructor, so this white toolbar replaces the parent's teal
        // default. Sharing is off, the tab slides in from the right with no exit animation for the
        // caller, and the URL bar may hide while scrolling.
        customTabsIntentBuilder.setDefaultColorSchemeParams(
                new CustomTabColorSchemeParams.Builder()
                        .setToolbarColor(Color.WHITE)
                        .build())
                .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
                .setStartAnimations(LifeUtil.getApp(), R.anim.slide_in_right, 0)
                .setUrlBarHidingEnabled(true)
                .setShowTitle(true);
    }

    @Override
    public boolean openCustomTab(Activity activity, String packageName) {
        boolean launchResult = super.openCustomTab(activity, packageName);
        // 打点
        if (resultCCTIntent != null) {
            List<ResolveInfo> resolveInfos = resolveCCTIntent(resultCCTIntent.intent);
            if (resolveInfos != null && resolveInfos.size() > 0) {
                PaymentLogger.getInstance().callCCTPageInfo(resolveInfos.get(0));
            }
        }
        return launchResult;
    }

    /**
     * Returns null when the package manager query throws, so callers must check for null as well
     * as for an empty list.
     */
    private List<ResolveInfo> resolveCCTIntent(Intent intent) {
        List<ResolveInfo> resolveInfos = null;
        try {
            PackageManager packageManager =  LifeUtil.getApp().getPackageManager();
            resolveInfos = packageManager.queryIntentActivities(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
            TDSLogger.w("Web payment resolve cct intent error: " + e.getMessage());
        }
        return resolveInfos;
    }
}
