package com.xd.intl.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.xd.intl.common.net.rest.SignHelper;

import java.util.Locale;

/**
 * What the SDK reports about the device and the app.
 */
public class DeviceUtils {

    /**
     * The screen size in pixels, "width*height".
     */
    public static String getScreenResolution(Context context) {
        int[] size = getScreenSize(context);
        return size[0] + "*" + size[1];
    }

    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static String getCpuInfo() {
        return Build.HARDWARE;
    }

    public static String getCPUAbi() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /**
     * The device's memory in bytes.
     */
    public static String getTotalRAM() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) LifeUtil.getApp().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return String.valueOf(info.totalMem);
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The MD5 of the app's signing certificate, or "" where it cannot be read.
     */
    public static String getPackageSignature(Context context) {
        Signature[] signatures = packageInfo(context, PackageManager.GET_SIGNATURES).signatures;
        return signatures == null || signatures.length == 0 ? "" : SignHelper.md5(signatures[0].toCharsString());
    }

    public static int getPackageVersionCode(Context context) {
        return packageInfo(context, 0).versionCode;
    }

    public static String getPackageVersion(Context context) {
        return packageInfo(context, 0).versionName;
    }

    private static PackageInfo packageInfo(Context context, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getCountry(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }

    public static String getCurLanguage() {
        return Locale.getDefault().toString();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getCarrier(Context context) {
        return telephony(context).getNetworkOperatorName();
    }

    public static String getMobileNetworkCode(Context context) {
        return telephony(context).getNetworkOperator();
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
