/*
 * Helpers for the Custom Tabs payment flow. One finds an installed package that offers the Custom
 * Tabs service and is on a fixed allow-list. The other builds the redirect URL scheme from the
 * configured client id, computing it once and caching it in a static field.
 */
package com.xd.intl.payment.cct;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.XDConfigManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CustomTabUtils {

    /**
     * Cached result of getCCTRedirectUrl, null until the first successful call.
     */
    private static String sCCTRedirectUrl = null;

    private static final String[] CHROME_PACKAGES = {
            "com.android.chrome",
            "com.chrome.canary",
            "com.chrome.beta",
            "com.chrome.dev",
            "com.google.android.apps.chrome"
    };

    public static String getChromePackage() {
        // Takes the first service whose package is in CHROME_PACKAGES, in the order the package
        // manager returns them, not the array order. Returns null when nothing matches or the
        // query gives no list.
        Intent serviceIntent = new Intent("android.support.customtabs.action.CustomTabsService");
        // 获取所有处理自定义Tab Intent的Service
        List<ResolveInfo> allServices = LifeUtil.getApp().getPackageManager().queryIntentServices(serviceIntent, 0);
        if (allServices != null) {
            Set<String> allCCTPackageNameSet = new HashSet<>(Arrays.asList(CHROME_PACKAGES));
            for (ResolveInfo resolveInfo : allServices) {
                ServiceInfo serviceInfo = resolveInfo.serviceInfo;
                if (serviceInfo != null && allCCTPackageNameSet.contains(serviceInfo.packageName)) {
                    return serviceInfo.packageName;
                }
            }
        }
        return null;
    }

    /**
     * 获取CCT回调URl
     */
    public static String getCCTRedirectUrl() {
        if (sCCTRedirectUrl != null) {
            return sCCTRedirectUrl;
        }
        final String xdClientId = XDConfigManager.getInstance().getXDClientId();
        // A null or empty id throws here, so no bad scheme is ever cached.
        if (TextUtils.isEmpty(xdClientId)) {
            throw new IllegalArgumentException("your xd client id is empty, please check!");
        }
        sCCTRedirectUrl = "xd" + xdClientId.toLowerCase(Locale.US) + "://xdcctwebpay";
        return sCCTRedirectUrl;
    }

}
