package com.evsanor.xd.analytics.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.UUID;

public class DeviceUtils {
    private static final String DEVICE_ID = "device_id";

    /**
     * Battery charge in percent, -1 when unknown
     */
    public static int getBattery(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        return 100 * battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
    }

    /**
     * The analytics' own id for this install: made once, then kept
     */
    public static synchronized String getTapDBDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName() + "_txa_device", Context.MODE_PRIVATE);
        String id = sp.getString(DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(DEVICE_ID, id).apply();
        }
        return id;
    }

    public static String getOS() {
        return Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * The IMEI, "" where the app may not read it (READ_PHONE_STATE, and no app since Android 10)
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            return telephony(context).getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The IMEI of SIM slot 1 or 2, "" where the app may not read it
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSlot(Context context, int slot) {
        try {
            return telephony(context).getDeviceId(slot - 1);
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getCarrier(Context context) {
        return telephony(context).getNetworkOperatorName();
    }

    public static String getCPUAbi() {
        return Build.SUPPORTED_ABIS[0];
    }

    /**
     * {width, height} in pixels
     */
    public static int[] getDeviceSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
