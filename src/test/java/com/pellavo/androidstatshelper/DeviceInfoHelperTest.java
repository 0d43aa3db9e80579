package com.pellavo.androidstatshelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.xd.ssrpgtwtap.AndroidHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The device facts that StatsHelper_Init reports. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoHelperTest {
    Context context;
    DeviceInfoHelper device;

    @Before
    public void start() throws Exception {
        context = AndroidHost.start().get();
        device = new DeviceInfoHelper(context);
    }

    @Test
    public void networkTypeFromTheActiveNetwork() {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        int[][] networks = {
                {ConnectivityManager.TYPE_WIFI, 0},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSUPA},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UNKNOWN}};
        String[] types = {"WIFI", "2G", "3G", "3G", "3G", "4G", "5G", "Unknown"};
        for (int i = 0; i < networks.length; i++) {
            connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    networks[i][0], networks[i][1], true, NetworkInfo.State.CONNECTED));
            assertEquals(types[i], device.GetNetworkType());
        }
        connectivity.setActiveNetworkInfo(null);
        assertEquals("N/A", device.GetNetworkType());
    }

    @Test
    public void areaFromTheSimElseTheNetwork() {
        assertEquals("tw", device.GetArea());
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setSimCountryIso("");
        telephony.setNetworkCountryIso("JP");
        assertEquals("jp", device.GetArea());
    }

    @Test
    public void socNameDecodedFromTheBoard() {
        ShadowSystemProperties.override("ro.board.platform", "sm8250");
        assertEquals("Qualcomm Snapdragon 865", device.GetSocName());
        ShadowSystemProperties.override("ro.board.platform", "mt6893");
        assertEquals("MediaTek Dimensity 1200", device.GetSocName());
        ShadowSystemProperties.override("ro.board.platform", "kona");
        assertEquals("kona", device.GetSocName());
    }
}
