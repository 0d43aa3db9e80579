/*
 * Gathers device facts: network type and operator name, a hashed identifier, country code, build
 * display string, device name, Android ID and a readable SoC name. The constructor caches the
 * connectivity and telephony services, which the network and country getters use. GetSocName first
 * fills seven string fields from /proc/cpuinfo and system properties. It then passes them through
 * decoders, each trying a fixed chain of Match_ methods that turn an identifier into a ChipsetInfo
 * through special_map_entry lookup tables. The first non-null result is rendered by
 * ChipsetInfo.toString; otherwise a raw field or "Unknown" is returned.
 */
package com.pellavo.androidstatshelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Objects;

public class DeviceInfoHelper {
    /**
     * Vendor tag carried by ChipsetInfo; only toString reads it, to choose the label printed
     * before the model.
     */
    private enum ChipsetVendorEnum {
        unknown,
        qualcomm,
        mediatek,
        samsung,
        hisilicon
    }

    /**
     * Result of a successful match: matchers set vendor and model and sometimes prefix and suffix.
     * The empty-string defaults let toString concatenate unset parts without printing "null". It
     * is a non-static inner class, so every instance, including the double-brace anonymous
     * subclasses used throughout, needs an enclosing DeviceInfoHelper.
     */
    class ChipsetInfo {
        /**
         * Has no default, and toString switches on it, so a null vendor would throw a
         * NullPointerException; every instance built in this class sets it.
         */
        public ChipsetVendorEnum vendor;
        public String model = "";
        public String prefix = "";
        public String suffix = "";

        @Override
        public String toString() {
            String vendor_str = "";

            // The unknown constant and any unlisted value share the default label.
            switch (this.vendor) {
                case qualcomm:
                    vendor_str = "Qualcomm Snapdragon";
                    break;
                case mediatek:
                    vendor_str = "MediaTek";
                    break;
                case samsung:
                    vendor_str = "Samsung Exynos";
                    break;
                case hisilicon:
                    vendor_str = "HiSilicon Kirin";
                    break;
                case unknown:
                default:
                    vendor_str = "Unknown";
                    break;
            }

            // Prefix, model and suffix are joined with no separator, so any spacing must live
            // inside prefix or suffix themselves. For example, prefix "X" and model "20" print as
            // "X20" after the label and one space, while table prefixes such as " 8 Octa " bring
            // their own spaces.
            return vendor_str + " " + this.prefix + this.model + this.suffix;
        }
    }

    /**
     * One row of a lookup table. model_number is the text compared with the identifier read from
     * the device; model, prefix and suffix are copied into the ChipsetInfo on a hit. Tables are
     * scanned front to back and the first matching row returns, so row order decides the result
     * when a model_number appears in more than one row.
     */
    class special_map_entry {
        public String model_number;
        public String model;
        public String prefix = "";
        public String suffix = "";
    }

    /**
     * Log tag for every Log.d call here; failures in this class are logged at debug level and
     * swallowed rather than thrown to callers.
     */
    private final String TAG = "[Info] DeviceInfoHelper";
    /**
     * The ro_ fields are raw identifiers cached for GetSocName, each overwritten on every
     * GetHardWareInfo call. If a read fails, the previous value stays, so a failure on the first
     * call leaves "", which every matcher rejects through its length or table check.
     */
    private String ro_product_board = "";
    private String ro_board_platform = "";
    private String ro_mediatek_platform = "";
    private String ro_arch = "";
    private String ro_chipname = "";
    private String ro_hardware_chipname = "";
    /**
     * Hardware value from /proc/cpuinfo; it is the first source GetSocName decodes and the first
     * raw fallback it returns.
     */
    private String proc_cpuinfo_hardware = "";

    private ConnectivityManager cm;
    private TelephonyManager tm;
    private final Context context;

    /**
     * Looks up both system services once. GetNetworkType, GetNetworkProvider and GetArea use these
     * cached references, while GetGuid, GetDeviceName and GetAndroidId use the stored context.
     */
    public DeviceInfoHelper(Context ctx) {
        context = ctx;
        cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Classifies the active network. It returns "N/A" when there is none or it is not connected,
     * "WIFI" for the Wi-Fi type, and a generation string for the listed mobile subtypes. Any other
     * connected type, or an unlisted mobile subtype, gives "Unknown", because the mobile switch
     * has no default and falls out to the shared return.
     */
    public String GetNetworkType() {

        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT: // ~ 50-100 kbps
                    case TelephonyManager.NETWORK_TYPE_CDMA: // ~ 14-64 kbps
                    case TelephonyManager.NETWORK_TYPE_EDGE: // ~ 50-100 kbps
                    case TelephonyManager.NETWORK_TYPE_GPRS: // ~ 100 kbps
                    case TelephonyManager.NETWORK_TYPE_IDEN: // ~ 25 kbps
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_EVDO_0: // ~ 400-1000 kbps
                    case TelephonyManager.NETWORK_TYPE_EVDO_A: // ~ 600-1400 kbps
                    case TelephonyManager.NETWORK_TYPE_EVDO_B: // ~ 5 Mbps
                    case TelephonyManager.NETWORK_TYPE_HSDPA: // ~ 2-14 Mbps
                    case TelephonyManager.NETWORK_TYPE_HSUPA: // ~ 1-23 Mbps
                    case TelephonyManager.NETWORK_TYPE_HSPA: // ~ 700-1700 kbps
                    case TelephonyManager.NETWORK_TYPE_EHRPD: // ~ 1-2 Mbps
                    case TelephonyManager.NETWORK_TYPE_HSPAP: // ~ 10-20 Mbps
                    case TelephonyManager.NETWORK_TYPE_UMTS: // ~ 400-7000 kbps
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_LTE: // ~ 10+ Mbps
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                    case 19: // LTE carrier aggregation (hidden constant)
                        return "4G";
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return "5G";
                }
            }

            return "Unknown";
        }

        return "N/A";
    }

    /**
     * Returns the operator name exactly as TelephonyManager reports it, with no fallback value.
     */
    public String GetNetworkProvider() {
        return tm.getNetworkOperatorName();
    }

    /**
     * Builds an identifier from the app's first install time and the current process id. It stays
     * the same within one process but can differ after the app process is restarted under a new
     * pid.
     */
    public String GetGuid() {
        PackageManager pm = context.getPackageManager();
        String appPackageName = context.getPackageName();

        String key = "";
        String value = "";

        try {
            PackageInfo pi = pm.getPackageInfo(appPackageName, 0);
            // Example: firstInstallTime 1000 and pid 42 give key "1000-42". The key holds only
            // digits and '-', so getBytes yields the same bytes under any ASCII-compatible default
            // charset.
            key = pi.firstInstallTime + "-" + Process.myPid();
            // MD5 always yields 16 bytes, so bytesToHexString never sees empty input here, and
            // value is "v1-" followed by 32 lowercase hex digits.
            value = "v1" + "-" + bytesToHexString(MessageDigest.getInstance("MD5").digest(key.getBytes()));
            Log.d(TAG, "Guid - " + "key : " + key);
            Log.d(TAG, "Guid - " + "value : " + value);
        } catch (Exception e) {
            Log.d(TAG, "Get guid failed :" + e.toString());
            return "";
        }
        return value;
    }

    /**
     * Returns null, not "", for null or empty input, so a caller that concatenates the result has
     * to check it first.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF maps a negative byte into 0..255. Without it, Integer.toHexString
            // would print the sign-extended int, so byte -1 would give "ffffffff" instead of "ff".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Pads single-digit values so each byte takes exactly two characters: byte 10 gives
            // "a" from toHexString and is written as "0a".
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Reads the hidden android.os.SystemProperties.get(String) through reflection, since that
     * class is not in the public SDK. It maps the first three digits of the CDMA home operator
     * numeric property to an uppercase two-letter country code, or returns "" when no code
     * applies.
     */
    private String getCDMACountryIso() {
        try {
            @SuppressLint("PrivateApi") Class<?> cl = Class.forName("android.os.SystemProperties");
            Method getCountryCode = cl.getMethod("get", String.class);
            // The Class object is passed as receiver; Method.invoke ignores the receiver for a
            // static method.
            String cc = (String) getCountryCode.invoke(cl, "ro.cdma.home.operator.numeric");
            // A value shorter than three characters cannot hold the prefix, so it returns ""
            // before substring is reached.
            if (cc.length() < 3) {
                return "";
            }
            // Example: "46003" gives substring "460", parsed as 460, which returns "CN". A
            // non-numeric prefix throws NumberFormatException, which the catch turns into "". An
            // unlisted prefix falls out of the switch to the same "" return.
            switch (Integer.parseInt(cc.substring(0, 3))) {
                case 310:
                case 311:
                case 312:
                case 316:
                    return "US";
                case 330:
                    return "PR";
                case 232:
                    return "AT";
                case 255:
                    return "UA";
                case 247:
                    return "LV";
                case 204:
                    return "NL";
                case 262:
                    return "DE";
                case 283:
                    return "AM";
                case 450:
                    return "KR";
                case 460:
                    return "CN";
                case 634:
                    return "SD";
                case 434:
                    return "UZ";
                case 414:
                    return "MM";
                case 619:
                    return "SL";
                case 455:
                    return "MO";
            }
        } catch (Exception e) {
            Log.d(TAG, "Get CDMA country code failed: " + e.toString());
        }
        return "";
    }

    /**
     * Tries sources in order and lowercases the first two-letter code found: first the SIM
     * country, then either the CDMA property lookup or the network country, depending on phone
     * type. If none yields two characters, the last value read is returned unchanged and not
     * lowercased. If a call throws, country keeps whatever it held before that call.
     */
    @SuppressLint("MissingPermission")
    public String GetArea() {
        String country = "";
        try {
            country = tm.getSimCountryIso();
            // Example: SIM country "US" returns "us" at once; an empty SIM country moves on to the
            // phone-type check.
            if (country != null && country.length() == 2) {
                Log.d(TAG, "Get country code Success: " + country);
                return country.toLowerCase();
            }

            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                // getCDMACountryIso returns uppercase codes or "", so the check below is what
                // lowercases its result.
                country = getCDMACountryIso();
            } else {
                country = tm.getNetworkCountryIso();
            }

            if (country != null && country.length() == 2) {
                return country.toLowerCase();
            }
        } catch (Exception e) {
            Log.d(TAG, "Get country code failed: " + e.toString());
        }
        return country;
    }

    /**
     * Returns the platform's Build.DISPLAY string unchanged.
     */
    public String GetRom() {
        return Build.DISPLAY;
    }

    /**
     * Checks the secure-settings keys in array order and returns the first non-empty value. A key
     * whose lookup throws counts as empty, and "" is returned when neither key yields text.
     */
    public String GetDeviceName() {
        String[] names = new String[]{"device_name", "bluetooth_name"};
        String name = "";
        for (String n : names) {
            try {
                name = Settings.Secure.getString(context.getContentResolver(), n);
            } catch (Exception e) {
                name = "";
                Log.d(TAG, "Fetching android id failed: " + e);
            }
            // null is tested before equals, so a missing setting moves on to the next key instead
            // of throwing.
            if (name != null && !name.equals("")) {
                return name;
            }
        }
        return "";
    }

    /**
     * Returns the ANDROID_ID secure setting, or "" if the lookup throws.
     */
    public String GetAndroidId() {
        String id = "";
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            id = "";
            Log.d(TAG, "Fetching android id failed: " + e);
        }
        return id;
    }

    /**
     * Refreshes all cached identifiers, then tries decoders from the cpuinfo text through the
     * properties, returning the first decoded ChipsetInfo rendered by toString. The cpuinfo text
     * and four properties go through the full matcher chain, while the mediatek platform property
     * is tried only with Match_mt and ro_arch only with Match_exyons. If nothing decodes, the
     * first non-empty raw value is returned; "Unknown" comes back when all are empty or anything
     * throws.
     */
    public String GetSocName() {
        try {
            // Must run first: every decoder below reads the fields this call fills, and skipping
            // it would decode stale or empty values.
            GetHardWareInfo();

            var info = DecodeChipsetFromProcCpuinfoHardware(proc_cpuinfo_hardware);
            if (!Objects.equals(info, null)) {
                return info.toString();
            }

            // ro_board_platform is decoded before ro_product_board, so when both would decode, the
            // platform value is the one reported.
            info = DecodeChipsetFromOther(ro_board_platform);
            if (!Objects.equals(info, null)) {
                return info.toString();
            }

            info = DecodeChipsetFromOther(ro_product_board);
            if (!Objects.equals(info, null)) {
                return info.toString();
            }

            info = DecodeChipsetFromOther(ro_chipname);
            if (!Objects.equals(info, null)) {
                return info.toString();
            }

            info = DecodeChipsetFromOther(ro_hardware_chipname);
            if (!Objects.equals(info, null)) {
                return info.toString();
            }

            // These narrower decoders run only after every full-chain source failed, so they
            // cannot override a result found above.
            info = DecodeChipsetFromRoMediatekPlatform(ro_mediatek_platform);
            if (!Objects.equals(info, null)) {
                return info.toString();
            }

            info = DecodeChipsetFromRoArch(ro_arch);
            if (!Objects.equals(info, null)) {
                return info.toString();
            }

            // The raw fallbacks use a different order from the decoders above. For example,
            // ro_product_board is decoded third but returned last, so reordering either list
            // changes the text a device reports.
            if (!proc_cpuinfo_hardware.isEmpty()) {
                return proc_cpuinfo_hardware;
            }

            if (!ro_board_platform.isEmpty()) {
                return ro_board_platform;
            }

            if (!ro_mediatek_platform.isEmpty()) {
                return ro_mediatek_platform;
            }

            if (!ro_arch.isEmpty()) {
                return ro_arch;
            }

            if (!ro_chipname.isEmpty()) {
                return ro_chipname;
            }

            if (!ro_hardware_chipname.isEmpty()) {
                return ro_hardware_chipname;
            }

            if (!ro_product_board.isEmpty()) {
                return ro_product_board;
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        return "Unknown";
    }

    /**
     * Splits the Hardware text on commas and whitespace and runs the single-word matchers on each
     * token in turn, so a recognised word anywhere in the text is found. Example: text ending in
     * ", SM8250" yields the token "SM8250", which Match_sm resolves to model "865".
     */
    private ChipsetInfo DecodeChipsetFromProcCpuinfoHardware(String hardware) {
        // An empty string splits into one empty token. Every matcher rejects that token, so an
        // empty field makes this method return null.
        String[] texts = hardware.split("[,\\s]+");

        ChipsetInfo info = null;

        // Tokens are handled left to right, and for each one the six matchers run in this order,
        // so an earlier token wins over a later one even when the later one would also match.
        for (String t : texts) {
            info = Match_msm_apq(t);
            if (!Objects.equals(info, null)) {
                return info;
            }

            info = Match_sdm(t);
            if (!Objects.equals(info, null)) {
                return info;
            }

            info = Match_sm(t);
            if (!Objects.equals(info, null)) {
                return info;
            }

            info = Match_mt(t);
            if (!Objects.equals(info, null)) {
                return info;
            }

            info = Match_kirin(t);
            if (!Objects.equals(info, null)) {
                return info;
            }

            info = Match_special_hisilicon(t);
            if (!Objects.equals(info, null)) {
                return info;
            }
        }

        // The last four matchers get the whole unsplit text, because Match_samsung_exyons expects
        // a two-word prefix containing a space, which the split would break apart. They run only
        // after no token matched.
        info = Match_samsung_exyons(hardware);
        if (!Objects.equals(info, null)) {
            return info;
        }

        info = Match_exyons(hardware);
        if (!Objects.equals(info, null)) {
            return info;
        }

        info = Match_universal(hardware);
        if (!Objects.equals(info, null)) {
            return info;
        }

        info = Match_s5e(hardware);
        if (!Objects.equals(info, null)) {
            return info;
        }

        return null;
    }

    /**
     * Runs the same ten matchers as the cpuinfo decoder but on the whole value, so the property
     * must itself satisfy a matcher's length and prefix rule. Example: "kona" fails every rule and
     * returns null, leaving GetSocName to try the next source.
     */
    private ChipsetInfo DecodeChipsetFromOther(String hardware) {
        var info = Match_msm_apq(hardware);
        if (!Objects.equals(info, null)) {
            return info;
        }

        info = Match_sdm(hardware);
        if (!Objects.equals(info, null)) {
            return info;
        }

        info = Match_sm(hardware);
        if (!Objects.equals(info, null)) {
            return info;
        }

        info = Match_mt(hardware);
        if (!Objects.equals(info, null)) {
            return info;
        }

        info = Match_kirin(hardware);
        if (!Objects.equals(info, null)) {
            return info;
        }

        info = Match_special_hisilicon(hardware);
        if (!Objects.equals(info, null)) {
            return info;
        }

        info = Match_samsung_exyons(hardware);
        if (!Objects.equals(info, null)) {
            return info;
        }

        info = Match_exyons(hardware);
        if (!Objects.equals(info, null)) {
            return info;
        }

        info = Match_universal(hardware);
        if (!Objects.equals(info, null)) {
            return info;
        }

        info = Match_s5e(hardware);
        if (!Objects.equals(info, null)) {
            return info;
        }

        return null;
    }

    /**
     * Only the Match_exyons form is accepted here. For example, a value of the six-letter prefix
     * plus "7904" gives model "7904" from the shared table.
     */
    private ChipsetInfo DecodeChipsetFromRoArch(String arch) {
        var info = Match_exyons(arch);
        if (!Objects.equals(info, null)) {
            return info;
        }

        return null;
    }

    /**
     * Accepts only mt- or mtk-prefixed names. For example, "MT6771" gives prefix "P" and model
     * "60" from Match_mt's table.
     */
    private ChipsetInfo DecodeChipsetFromRoMediatekPlatform(String chipname) {
        var info = Match_mt(chipname);
        if (!Objects.equals(info, null)) {
            return info;
        }

        return null;
    }

    /**
     * Accepts exactly seven characters starting with msm or apq in any case, takes the four
     * characters after the prefix and looks them up. For example, "APQ8064" gives "8064" and model
     * "600", and "msm8953" gives "625". Unlisted numbers return null; there is no raw fallback.
     */
    private ChipsetInfo Match_msm_apq(String hardware) {
        // msm8916
        special_map_entry[] chipset_list = new special_map_entry[]{
                new special_map_entry() {{
                    model_number = "8916";
                    model = "410";
                }},
                new special_map_entry() {{
                    model_number = "8929";
                    model = "415";
                }},
                new special_map_entry() {{
                    model_number = "8917";
                    model = "425";
                }},
                new special_map_entry() {{
                    model_number = "8920";
                    model = "427";
                }},
                new special_map_entry() {{
                    model_number = "8937";
                    model = "437";
                }},
                new special_map_entry() {{
                    model_number = "8940";
                    model = "435";
                }},
                new special_map_entry() {{
                    model_number = "8936";
                    model = "610";
                }},
                new special_map_entry() {{
                    model_number = "8939";
                    model = "615";
                }},
                new special_map_entry() {{
                    model_number = "8952";
                    model = "617";
                }},
                new special_map_entry() {{
                    model_number = "8953";
                    model = "625";
                }},
                new special_map_entry() {{
                    model_number = "8956";
                    model = "650";
                }},
                new special_map_entry() {{
                    model_number = "8976";
                    model = "652";
                }},
                new special_map_entry() {{
                    model_number = "8274";
                    model = "800";
                }},
                new special_map_entry() {{
                    model_number = "8674";
                    model = "800";
                }},
                new special_map_entry() {{
                    model_number = "8974";
                    model = "800";
                }},
                new special_map_entry() {{
                    model_number = "8992";
                    model = "808";
                }},
                new special_map_entry() {{
                    model_number = "8994";
                    model = "810";
                }},
                new special_map_entry() {{
                    model_number = "8996";
                    model = "820";
                }},
                new special_map_entry() {{
                    model_number = "8996";
                    model = "820";
                }},
                new special_map_entry() {{
                    model_number = "8998";
                    model = "835";
                }},
                new special_map_entry() {{
                    model_number = "8064";
                    model = "600";
                }},
                new special_map_entry() {{
                    model_number = "8074";
                    model = "800";
                }},
                new special_map_entry() {{
                    model_number = "8084";
                    model = "805";
                }}
        };

        String _msm_apq = "";

        try {
            // The exact length keeps substring(3, 7) in range and rejects names with extra
            // characters, such as "msm8953pro".
            if (hardware.length() != 7) {
                return null;
            }

            if (!hardware.toLowerCase().startsWith("msm") && !hardware.toLowerCase().startsWith("apq")) {
                return null;
            }

            _msm_apq = hardware.substring(3, 7);

            for (var chipset : chipset_list) {
                if (chipset.model_number.equals(_msm_apq)) {
                    // Only model and suffix are copied; no row in this table sets a prefix, so the
                    // default "" applies.
                    return new ChipsetInfo() {{
                        vendor = ChipsetVendorEnum.qualcomm;
                        model = chipset.model;
                        suffix = chipset.suffix;
                    }};
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        return null;
    }

    /**
     * Has no table: any six-character value starting with sdm in any case is accepted, and its
     * last three characters become the model verbatim. For example, "SDM845" gives "845". The
     * characters after the prefix are not checked against any list.
     */
    private ChipsetInfo Match_sdm(String hardware) {
        // SDM
        try {
            if (hardware.length() != 6) {
                return null;
            }

            if (!hardware.toLowerCase().startsWith("sdm")) {
                return null;
            }

            // Exactly six characters are guaranteed above, so substring(3, 6) is always in range.
            String _sdm = hardware.substring(3, 6);

            return new ChipsetInfo() {{
                vendor = ChipsetVendorEnum.qualcomm;
                model = _sdm;
            }};
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        return null;
    }

    /**
     * Accepts six characters starting with sm; the four after it are looked up. For example,
     * "SM8350" gives "8350" and model "888". Some rows share model "8" and differ only in the
     * suffix, which carries the generation text.
     */
    private ChipsetInfo Match_sm(String hardware) {
        // SM
        var chipset_list = new special_map_entry[]{
                new special_map_entry() {{
                    model_number = "8150";
                    model = "855";
                }},
                new special_map_entry() {{
                    model_number = "8250";
                    model = "865";
                }},
                new special_map_entry() {{
                    model_number = "8350";
                    model = "888";
                }},
                new special_map_entry() {{
                    model_number = "8450";
                    model = "8";
                    suffix = " Gen 1";
                }},
                new special_map_entry() {{
                    model_number = "8475";
                    model = "8";
                    suffix = "+ Gen 1";
                }},
                new special_map_entry() {{
                    model_number = "8550";
                    model = "8";
                    suffix = "+ Gen 2";
                }}
        };

        String _sm = "";

        try {
            if (hardware.length() != 6) {
                return null;
            }

            if (!hardware.toLowerCase().startsWith("sm")) {
                return null;
            }

            _sm = hardware.substring(2, 6);

            for (var chipset : chipset_list) {
                if (chipset.model_number.equals(_sm)) {
                    return new ChipsetInfo() {{
                        vendor = ChipsetVendorEnum.qualcomm;
                        model = chipset.model;
                        suffix = chipset.suffix;
                    }};
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        return null;
    }

    /**
     * Strips an mtk or mt prefix, then looks the rest up case-insensitively in the table. If it is
     * not there, the rest is accepted as the model provided it is at least four characters, each a
     * letter, digit or slash.
     */
    private ChipsetInfo Match_mt(String hardware) {
        var chipset_list = new special_map_entry[]{
                new special_map_entry() {{
                    model_number = "6795";
                    model = "10";
                    prefix = "X";
                }},
                new special_map_entry() {{
                    model_number = "6797";
                    model = "20";
                    prefix = "X";
                }},
                new special_map_entry() {{
                    model_number = "6797D";
                    model = "23";
                    prefix = "X";
                }},
                new special_map_entry() {{
                    model_number = "6797T";
                    model = "25";
                    prefix = "X";
                }},
                new special_map_entry() {{
                    model_number = "6797X";
                    model = "27";
                    prefix = "X";
                }},
                new special_map_entry() {{
                    model_number = "6799";
                    model = "30";
                    prefix = "X";
                }},

                new special_map_entry() {{
                    model_number = "6761V/WE";  // MT6761V/WE
                    model = "20";
                    prefix = "A";
                }},
                new special_map_entry() {{
                    model_number = "6761V/WAB"; // MT6761V/WAB
                    model = "22";
                    prefix = "A";
                }},
                new special_map_entry() {{
                    model_number = "6761V/WBB"; // MT6761V/WBB
                    model = "22";
                    prefix = "A";
                }},
                new special_map_entry() {{
                    model_number = "6762V/WB";  // MT6762V/WB
                    model = "25";
                    prefix = "A";
                }},
                new special_map_entry() {{
                    model_number = "6762V/WD";  // MT6762V/WD
                    model = "25";
                    prefix = "A";
                }},

                new special_map_entry() {{
                    model_number = "6755";  // MT6755
                    model = "10";          // Helio P10
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6755T";  // MT6755T
                    model = "15";          //  Helio P15
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6755S";  // MT6755S
                    model = "18";          // Helio P18
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6757";  // MT6757
                    model = "20";          // Helio P20
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6757CD"; // MT6757CD
                    model = "25";          // Helio P25
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6762";  // MT6762
                    model = "22";          // Helio P22
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6763T";  // MT6763T
                    model = "23";          // Helio P23
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6763V/CT";  // MT6763V/CT
                    model = "23";          // Helio P23
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6758";  // MT6758
                    model = "30";          // Helio P30
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6765";  // MT6765
                    model = "35";          // Helio P35
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6771";  // MT6771
                    model = "60";          // Helio P60
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6768";  // MT6768
                    model = "65";          // Helio P65
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6771V/CT";  // MT6771V/CT
                    model = "70";          // Helio P70
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6771V/WT";  // MT6771V/WT
                    model = "70";          // Helio P70
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6779V/CU";  // MT6779V/CU
                    model = "90";          // Helio P90
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6779V/CV";  // MT6779V/CV
                    model = "95";          // Helio P95
                    prefix = "P";
                }},

                new special_map_entry() {{
                    model_number = "6762G"; // MT6762G
                    model = "25";          // Helio G25
                    prefix = "G";
                }},
                new special_map_entry() {{
                    model_number = "6765G"; // MT6765G
                    model = "35";          // Helio G35
                    prefix = "G";
                }},
                new special_map_entry() {{
                    model_number = "6765H"; // MT6765H
                    model = "37";          // Helio G37
                    prefix = "G";
                }},
                new special_map_entry() {{
                    model_number = "6769V/CB"; // MT6769V/CB
                    model = "70";           // Helio G70
                    prefix = "G";
                }},
                new special_map_entry() {{
                    model_number = "6769T"; // MT6769T
                    model = "80";          // Helio G80
                    prefix = "G";
                }},
                new special_map_entry() {{
                    model_number = "6769Z"; // MT6769Z
                    model = "85";          // Helio G85
                    prefix = "G";
                }},
                new special_map_entry() {{
                    model_number = "6769H"; // MT6769H
                    model = "88";          // Helio G88
                    prefix = "G";
                }},
                new special_map_entry() {{
                    model_number = "6785V/CD"; // MT6785V/CD
                    model = "90";           // Helio G90
                    prefix = "G";
                }},
                new special_map_entry() {{
                    model_number = "6785V/CC"; // MT6785V/CC
                    model = "90";            // Helio G90T
                    prefix = "G";
                    suffix = "T";
                }},
                new special_map_entry() {{
                    model_number = "6785V/CD"; // MT6785V/CD
                    model = "95";           // Helio G95
                    prefix = "G";
                }},
                new special_map_entry() {{
                    model_number = "6781";  // MT6781
                    model = "96";          // Helio G96
                    prefix = "G";
                }},
                new special_map_entry() {{
                    model_number = "6789";  // MT6789
                    model = "99";          // Helio G99
                    prefix = "G";
                }},

                new special_map_entry() {{
                    model_number = "6833V/ZA";  // MT6833V/ZA
                    model = "700";         // Dimensity 700
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6853V/ZA";  // MT6853V/ZA
                    model = "720";         // Dimensity 720
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6853V/NZA"; // MT6853V/NZA
                    model = "720";         // Dimensity 720
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6853V/TNZA"; // MT6853V/TNZA
                    model = "800";           // Dimensity 800U
                    prefix = "Dimensity ";
                    suffix = "U";
                }},
                new special_map_entry() {{
                    model_number = "6853T"; // MT6853T
                    model = "800";         // Dimensity 800U
                    prefix = "Dimensity ";
                    suffix = "U";
                }},
                new special_map_entry() {{
                    model_number = "6873";  // MT6873
                    model = "800";         // Dimensity 800
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6833V/PNZA"; // MT6833V/PNZA
                    model = "810";           // Dimensity 810
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6833P"; // MT6833P
                    model = "810";         // Dimensity 810
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6875";  // MT6875
                    model = "820";         // Dimensity 820
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6877";  // MT6877
                    model = "900";         // Dimensity 900
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6877T"; // MT6877T
                    model = "920";         // Dimensity 920
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6877V/TZA"; // MT6877V/TZA
                    model = "920";           // Dimensity 920
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6855";  // MT6855
                    model = "930";         // Dimensity 930
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6883Z/CZA"; // MT6883Z/CZA
                    model = "1000";            // Dimensity 1000C
                    prefix = "Dimensity ";
                    suffix = "C";
                }},
                new special_map_entry() {{
                    model_number = "6885Z/CZA"; // MT6885Z/CZA
                    model = "1000";            // Dimensity 1000L
                    prefix = "Dimensity ";
                    suffix = "L";
                }},
                new special_map_entry() {{
                    model_number = "6889";  // MT6889
                    model = "1000";        // Dimensity 1000
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6889Z/CZA"; // MT6889Z/CZA
                    model = "1000";            // Dimensity 1000+
                    prefix = "Dimensity ";
                    suffix = "+";
                }},
                new special_map_entry() {{
                    model_number = "6877V/TTZA"; // MT6877V/TTZA
                    model = "1080";            // Dimensity 1080
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6891";  // MT6891
                    model = "1100";        // Dimensity 1100
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6891Z/CZA"; // MT6891Z/CZA
                    model = "1100";            // Dimensity 1100
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6893";  // MT6893
                    model = "1200";        // Dimensity 1200
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6893Z"; // MT6893Z
                    model = "1300";        // Dimensity 1300
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6895";  // MT6895
                    model = "8000";        // Dimensity 8000
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6895Z"; // MT6895Z
                    model = "8100";        // Dimensity 8100
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6895Z/TCZA"; // MT6895Z/TCZA
                    model = "8100";             // Dimensity 8100
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6896Z"; // MT6896Z
                    model = "8200";        // Dimensity 8200
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6983"; // MT6983
                    model = "9000";       // Dimensity 9000
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6983"; // MT6983
                    model = "9000";        // Dimensity 9000+
                    prefix = "Dimensity ";
                    suffix = "+";
                }},
                new special_map_entry() {{
                    model_number = "6985";  // MT6985
                    model = "9200";        // Dimensity 9200
                    prefix = "Dimensity ";
                }},


        };

        String _mt = "";

        try {
            Log.d(TAG, "hardware == " + hardware);
            // Six is the minimum for mt plus four digits. A value of mtk plus three characters
            // passes here, but the check after stripping rejects it, for example "mtk658" leaving
            // "658".
            if (hardware.length() < 6) {
                return null;
            }

            // The mtk test must come first: "mtk6580" also starts with "mt", and testing that
            // first would leave "k6580" as the model.
            if (hardware.toLowerCase().startsWith("mtk")) {
                _mt = hardware.substring(3);
            } else if (hardware.toLowerCase().startsWith("mt")) {
                _mt = hardware.substring(2);
            } else {
                return null;
            }

            if (_mt.length() < 4) {
                return null;
            }

            Log.d(TAG, "_model == " + _mt);

            for (var chipset : chipset_list) {
                // equalsIgnoreCase lets lowercase property values such as "mt6771v/ct" hit the
                // uppercase variant row, giving model "70".
                if (chipset.model_number.equalsIgnoreCase(_mt)) {
                    return new ChipsetInfo() {{
                        vendor = ChipsetVendorEnum.mediatek;
                        model = chipset.model;
                        prefix = chipset.prefix;
                        suffix = chipset.suffix;
                    }};
                }
            }

            // Unlisted names still produce a result with no prefix or suffix, for example "MT6580"
            // giving model "6580". final_model is a separate variable because the anonymous
            // subclass's initializer can capture only effectively final locals, and _mt is
            // assigned more than once.
            String final_model = _mt;

            var allowed_chars = "qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM/0123456789";

            // every character of the model has to be a letter, a digit or '/'
            for (char c : final_model.toCharArray()) {
                // Example: "mt6580-a" strips to "6580-a", the '-' is not in the set, and null is
                // returned.
                if (allowed_chars.indexOf(c) == -1) {
                    return null;
                }
            }

            return new ChipsetInfo() {{
                vendor = ChipsetVendorEnum.mediatek;
                model = final_model;
            }};
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        return null;
    }

    /**
     * Accepts lengths 8 to 11 that start with the five-letter prefix in any case. It uses no table
     * and keeps what remains after that word is removed, lowercased and trimmed: the prefix joined
     * to "980" gives "980", and prefix, space and "990" gives "990". Tokens on the cpuinfo path
     * contain no spaces, so only the joined form can match there.
     */
    private ChipsetInfo Match_kirin(String hardware) {
        try {
            if (hardware.length() <= 7 || hardware.length() >= 12) {
                return null;
            }

            if (!hardware.toLowerCase().startsWith("kirin")) {
                return null;
            }

            String _model = hardware.toLowerCase().replace("kirin", "").trim();

            return new ChipsetInfo() {{
                vendor = ChipsetVendorEnum.hisilicon;
                model = _model;
            }};
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        return null;
    }

    /**
     * Exact, case-insensitive lookup of the whole value in the table below, where the first
     * matching row wins and anything else returns null. Example: "Hi3660" lowercases to "hi3660"
     * and gives model "960".
     */
    private ChipsetInfo Match_special_hisilicon(String hardware) {
        try {
            var chipset_list = new special_map_entry[]{
                    new special_map_entry() {{
                        model_number = "hi6620oem";
                        model = "910";
                        suffix = "T";
                    }},
                    new special_map_entry() {{
                        model_number = "hi3751";
                        model = "hi3751";
                    }},
                    new special_map_entry() {{
                        model_number = "hi3630";
                        model = "920";
                    }},
                    new special_map_entry() {{
                        model_number = "hi3635";
                        model = "930";
                    }},
                    new special_map_entry() {{
                        model_number = "hi6220";
                        model = "620";
                    }},
                    new special_map_entry() {{
                        model_number = "hi6250";
                        model = "650";
                    }},
                    new special_map_entry() {{
                        model_number = "hi6260";
                        model = "710";
                    }},
                    new special_map_entry() {{
                        model_number = "hi6620";
                        model = "910";
                    }},
                    new special_map_entry() {{
                        model_number = "hi3630";
                        model = "925";
                    }},
                    new special_map_entry() {{
                        model_number = "hi3635";
                        model = "920";
                    }},
                    new special_map_entry() {{
                        model_number = "hi3650";
                        model = "950";
                    }},
                    new special_map_entry() {{
                        model_number = "hi3660";
                        model = "960";
                    }},
                    new special_map_entry() {{
                        model_number = "hi3670";
                        model = "970";
                    }},
                    new special_map_entry() {{
                        model_number = "hi6290";
                        model = "985";
                    }}
            };

            for (var chipset : chipset_list) {
                if (chipset.model_number.equals(hardware.toLowerCase())) {
                    return new ChipsetInfo() {{
                        vendor = ChipsetVendorEnum.hisilicon;
                        model = chipset.model;
                        suffix = chipset.suffix;
                    }};
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        return null;
    }

    /**
     * Needs the two-word prefix plus at least four more characters, 18 in all. The trimmed
     * remainder is looked up in chipset_model_mappings_samsung. If absent, any remainder of three
     * or more characters is used raw as the model. Example: a 19-character value ending " 7904"
     * yields "7904", which the table maps with an empty prefix.
     */
    private ChipsetInfo Match_samsung_exyons(String hardware) {
        // Samsung Exynos XXXX
        try {
            if (hardware.length() < "Samsung Exynos".length() + 4) {
                return null;
            }

            if (!hardware.toLowerCase().startsWith("samsung exynos")) {
                return null;
            }

            // The mixed-case literal is used only for its length; the prefix's case was already
            // handled by the toLowerCase test above.
            String _model = hardware.substring("Samsung Exynos".length()).trim();

            for (var chipset : chipset_model_mappings_samsung) {
                if (chipset.model_number.equals(_model)) {
                    return new ChipsetInfo() {{
                        vendor = ChipsetVendorEnum.samsung;
                        model = chipset.model;
                        prefix = chipset.prefix;
                        suffix = chipset.suffix;
                    }};
                }
            }

            // Spaces count toward the length check, so after trim the remainder can be shorter
            // than four. For example, the prefix followed by "  99" leaves "99", which returns
            // null here.
            if (_model.length() >= 3) {
                return new ChipsetInfo() {{
                    vendor = ChipsetVendorEnum.samsung;
                    model = _model;
                }};
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        return null;
    }

    /**
     * Follows the same rule as Match_samsung_exyons with the single six-letter prefix: at least
     * ten characters, remainder trimmed, table first, then any remainder of three or more
     * characters. Example: the prefix plus " 9810" trims to "9810" and hits the table, while the
     * prefix plus " 850" gives the unlisted "850" raw.
     */
    private ChipsetInfo Match_exyons(String hardware) {
        // Exynos XXXX
        try {
            if (hardware.length() < "Exynos".length() + 4) {
                return null;
            }

            if (!hardware.toLowerCase().startsWith("exynos")) {
                return null;
            }

            String _model = hardware.substring("Exynos".length()).trim();

            for (var chipset : chipset_model_mappings_samsung) {
                if (chipset.model_number.equals(_model)) {
                    return new ChipsetInfo() {{
                        vendor = ChipsetVendorEnum.samsung;
                        model = chipset.model;
                        prefix = chipset.prefix;
                        suffix = chipset.suffix;
                    }};
                }
            }

            if (_model.length() >= 3) {
                return new ChipsetInfo() {{
                    vendor = ChipsetVendorEnum.samsung;
                    model = _model;
                }};
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        return null;
    }

    /**
     * Accepts exactly thirteen characters and looks up the four after the word in the shared
     * table. Unlike the two matchers above, an unlisted number returns null. Example:
     * "universal7420" gives "7420" and that row's prefix.
     */
    private ChipsetInfo Match_universal(String hardware) {
        // "universalXXXX"
        try {
            if (hardware.length() != "universal".length() + 4) {
                return null;
            }

            if (!hardware.toLowerCase().startsWith("universal")) {
                return null;
            }

            String _model = hardware.substring("universal".length(), "universal".length() + 4);

            for (var chipset : chipset_model_mappings_samsung) {
                if (chipset.model_number.equals(_model)) {
                    return new ChipsetInfo() {{
                        vendor = ChipsetVendorEnum.samsung;
                        model = chipset.model;
                        prefix = chipset.prefix;
                        suffix = chipset.suffix;
                    }};
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        return null;
    }

    /**
     * Accepts exactly seven characters starting with s5e and looks up the four after it in its own
     * table. For example, "s5e9925" gives model "2200". The rows set no prefix or suffix, so the
     * values copied are the empty defaults.
     */
    private ChipsetInfo Match_s5e(String hardware) {
        // "s5eXXXX"
        var chipset_mapping = new special_map_entry[]{
                new special_map_entry() {{
                    model_number = "3830";
                    model = "850";
                }},
                new special_map_entry() {{
                    model_number = "8805";
                    model = "880";
                }},
                new special_map_entry() {{
                    model_number = "9630";
                    model = "980";
                }},
                new special_map_entry() {{
                    model_number = "9830";
                    model = "990";
                }},
                new special_map_entry() {{
                    model_number = "9815";
                    model = "1080";
                }},
                new special_map_entry() {{
                    model_number = "8825";
                    model = "1280";
                }},
                new special_map_entry() {{
                    model_number = "8535";
                    model = "1330";
                }},
                new special_map_entry() {{
                    model_number = "8835";
                    model = "1330";
                }},
                new special_map_entry() {{
                    model_number = "9840";
                    model = "2100";
                }},
                new special_map_entry() {{
                    model_number = "9925";
                    model = "2200";
                }}
        };

        try {
            if (hardware.length() != "s5e".length() + 4) {
                return null;
            }

            if (!hardware.toLowerCase().startsWith("s5e")) {
                return null;
            }

            String _model = hardware.substring("s5e".length()).trim();

            for (var chipset : chipset_mapping) {
                if (chipset.model_number.equals(_model)) {
                    return new ChipsetInfo() {{
                        vendor = ChipsetVendorEnum.samsung;
                        model = chipset.model;
                        prefix = chipset.prefix;
                        suffix = chipset.suffix;
                    }};
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        return null;
    }

    /**
     * Refreshes all seven cached fields. The two readers catch their own exceptions, so a failure
     * in one still leaves the other's fields updated.
     */
    private void GetHardWareInfo() {
        GetHardWareInfoFromProcCpuInfo();

        GetHardWareInfoFromAndroidProperties();
    }

    /**
     * Scans every line of /proc/cpuinfo. A later "Hardware" line overwrites an earlier one, and a
     * file without one leaves the previous value.
     */
    private void GetHardWareInfoFromProcCpuInfo() {
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains(":")) {
                    // split(":") cuts at every colon, so the value is only the text between the
                    // first and second colon. For example, "Hardware\t: MT6771" gives key
                    // "Hardware" and value "MT6771". A line with nothing after the colon splits
                    // into one element, since trailing empty strings are dropped, and is skipped.
                    String[] pairs = line.split(":");
                    if (pairs.length >= 2) {
                        String key = pairs[0].trim();
                        String value = pairs[1].trim();
                        if (key.equals("Hardware")) {
                            proc_cpuinfo_hardware = value;
                        }
                    }
                }
            }

        } catch (Exception ex) {
            Log.d(TAG, "Read hardware properties failed: " + ex.toString());
        }
    }

    /**
     * Reads six system properties through the hidden SystemProperties.get(String) via reflection.
     * If the class lookup throws, all six fields keep their old values. If a later invoke throws,
     * the fields assigned before it keep their new values and the rest keep their old ones.
     */
    @SuppressLint("PrivateApi")
    private void GetHardWareInfoFromAndroidProperties() {
        try {
            Class<?> cl = Class.forName("android.os.SystemProperties");
            Method getHardware = cl.getMethod("get", String.class);

            ro_product_board = (String) getHardware.invoke(cl, "ro.product.board");// qcom or MT6771
            ro_board_platform = (String) getHardware.invoke(cl, "ro.board.platform");// kona or mt6393
            ro_mediatek_platform = (String) getHardware.invoke(cl, "ro.mediatek.platform");// MT6397
            ro_arch = (String) getHardware.invoke(cl, "ro.arch"); // exynos7904
            ro_chipname = (String) getHardware.invoke(cl, "ro.chipname");
            ro_hardware_chipname = (String) getHardware.invoke(cl, "ro.hardware.chipname");

        } catch (Exception ex) {
            Log.d(TAG, "Get hardware properties failed: " + ex.toString());
        }
    }

    /**
     * Shared table for Match_samsung_exyons, Match_exyons and Match_universal, compared with
     * case-sensitive equals. model repeats model_number, so a hit changes the output only through
     * prefix, whose own leading and trailing spaces toString places between the label and the
     * model. As an instance field, it is built once per helper before the constructor body runs,
     * unlike the per-call tables in the other matchers.
     */
    private final special_map_entry[] chipset_model_mappings_samsung = new special_map_entry[]{
            new special_map_entry() {{
                model_number = "3110";
                model = "3110";
                prefix = " 3 Single ";
            }},
            new special_map_entry() {{
                model_number = "3470";
                model = "3470";
                prefix = " 3 Quad ";
            }},
            new special_map_entry() {{
                model_number = "3475";
                model = "3475";
                prefix = " 3 Quad ";
            }},
            new special_map_entry() {{
                model_number = "4210";
                model = "4210";
                prefix = " 4 Dual ";
            }},
            new special_map_entry() {{
                model_number = "4212";
                model = "4212";
                prefix = " 4 Dual ";
            }},
            new special_map_entry() {{
                model_number = "4412";
                model = "4412";
                prefix = " 4 Quad ";
            }},
            new special_map_entry() {{
                model_number = "4415";
                model = "4415";
                prefix = " 4 Quad ";
            }},
            new special_map_entry() {{
                model_number = "5250";
                model = "5250";
                prefix = " 5 Dual ";
            }},
            new special_map_entry() {{
                model_number = "5260";
                model = "5260";
                prefix = " 5 Hexa ";
            }},
            new special_map_entry() {{
                model_number = "5410";
                model = "5410";
                prefix = " 5 Octa ";
            }},
            new special_map_entry() {{
                model_number = "5420";
                model = "5420";
                prefix = " 5 Octa ";
            }},
            new special_map_entry() {{
                model_number = "5422";
                model = "5422";
                prefix = " 5 Octa ";
            }},
            new special_map_entry() {{
                model_number = "5430";
                model = "5430";
                prefix = " 5 Octa ";
            }},
            new special_map_entry() {{
                model_number = "5800";
                model = "5800";
                prefix = " 5 Octa ";
            }},
            new special_map_entry() {{
                model_number = "5433";
                model = "5433";
                prefix = " 7 Octa ";
            }},
            new special_map_entry() {{
                model_number = "7420";
                model = "7420";
                prefix = " 7 Octa ";
            }},
            new special_map_entry() {{
                model_number = "7570";
                model = "7570";
                prefix = " 7 Quad ";
            }},
            new special_map_entry() {{
                model_number = "7578";
                model = "7578";
                prefix = " 7 Quad ";
            }},
            new special_map_entry() {{
                model_number = "7580";
                model = "7580";
                prefix = " 7 Octa ";
            }},
            new special_map_entry() {{
                model_number = "7870";
                model = "7870";
                prefix = " 7 Octa ";
            }},
            new special_map_entry() {{
                model_number = "7880";
                model = "7880";
            }},
            new special_map_entry() {{
                model_number = "7872";
                model = "7872";
            }},
            new special_map_entry() {{
                model_number = "7884";
                model = "7884";
            }},
            new special_map_entry() {{
                model_number = "7885";
                model = "7885";
            }},
            new special_map_entry() {{
                model_number = "7904";
                model = "7904";
            }},
            new special_map_entry() {{
                model_number = "8890";
                model = "8890";
                prefix = " 8 Octa ";
            }},
            new special_map_entry() {{
                model_number = "8895";
                model = "8895";
            }},
            new special_map_entry() {{
                model_number = "9609";
                model = "9609";
            }},
            new special_map_entry() {{
                model_number = "9610";
                model = "9610";
            }},
            new special_map_entry() {{
                model_number = "9611";
                model = "9611";
            }},
            new special_map_entry() {{
                model_number = "9810";
                model = "9810";
            }},
            new special_map_entry() {{
                model_number = "9820";
                model = "9820";
            }},
            new special_map_entry() {{
                model_number = "9825";
                model = "9825";
            }},
    };
}
