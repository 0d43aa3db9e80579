/*
 * Builds an XDGRegionInfo describing where the device is. The country comes from the SIM when it
 * reports one, otherwise from the first system locale, and locationInfoType records which source
 * was used. The time zone ID is always taken from the default TimeZone, whatever happens with the
 * country.
 */
package com.xd.intl.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.os.ConfigurationCompat;

import com.xd.intl.common.bean.XDGRegionInfo;

import java.util.Locale;
import java.util.TimeZone;

public class LocationUtil {

    public static XDGRegionInfo getLocalLocationParam(Context context) {
        XDGRegionInfo regionInfo = new XDGRegionInfo();
        TelephonyManager telManager = (TelephonyManager) context.getApplicationContext().
                getSystemService(Context.TELEPHONY_SERVICE);
        // Without a TelephonyManager neither countryCode nor locationInfoType is set, and only the
        // time zone is filled.
        if (telManager != null) {
            String countryCode = telManager.getSimCountryIso();
            if (!TextUtils.isEmpty(countryCode)) {
                regionInfo.countryCode = countryCode;
                regionInfo.locationInfoType = "sim";
            } else {
                Locale locale;
                try {
                    // Resources.getSystem gives the device-wide configuration rather than the
                    // app's. Any exception falls back to the JVM default Locale.
                    locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
                } catch (Exception e) {
                    locale = Locale.getDefault();
                }
                // A locale with no country still sets countryCode to an empty string, tagged
                // "locale".
                if (locale != null) {
                    regionInfo.countryCode = locale.getCountry();
                    regionInfo.locationInfoType = "locale";
                }
            }
        }
        // The stored value is the zone ID, for example "Europe/Paris", not an offset.
        TimeZone tz = TimeZone.getDefault();
        regionInfo.timeZone = tz.getID();
        return regionInfo;
    }
}
