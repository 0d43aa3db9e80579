/*
 * Looks up a guest ID left by an older SDK. It first reads the "uuid" entry of the
 * XDGuestIdPrefsFile store, then the first line of the file XDGuestIdPrefsFile_ in the xindong
 * folder on external storage. getOldGuestID returns an empty string when neither yields a
 * non-empty value, so it never returns null.
 */
package com.xd.intl.common.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class OldSdkGuestIDHelper {

    private static final String SP_NAME = "XDGuestIdPrefsFile";
    private static final String CACHE_FILE_NAME = SP_NAME + "_";
    /**
     * Computed once when the class loads, from the external storage root plus "/xindong".
     */
    private static final String CACHE_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/xindong";

    public static String getOldGuestID() {
        // The stored entry wins, and the file is read only when it is null or empty.
        String id = SP.getSP(SP_NAME).getString("uuid", "");
        if (TextUtils.isEmpty(id)) {
            id = getStorageUUID();
            if (TextUtils.isEmpty(id)) return "";
        }
        return id;
    }

    private static String getStorageUUID() {
        // Read-only mounted storage still counts as readable. Any other state returns an empty
        // string without touching the file.
        if (!isExternalStorageReadable()) return "";
        FileReader fr = null;
        try {
            File cacheFile = new File(CACHE_FILE_PATH + "/" + CACHE_FILE_NAME);
            if (cacheFile.isFile() && cacheFile.exists()) {
                fr = new FileReader(cacheFile);
                BufferedReader br = new BufferedReader(fr);
                // Only the first line is used. An empty file makes readLine return null, which
                // getOldGuestID turns into an empty string.
                String content = br.readLine();
                fr.close();
                return content;
            } else {
                TDSLogger.w("getStorageUUID can't find files.");
            }
        } catch (Exception e) {
            // Any failure, for example FileNotFoundException when the file cannot be opened, is
            // logged and ends in an empty string instead of propagating.
            e.printStackTrace();
            TDSLogger.w("getStorageUUID read error: " + e.getMessage());
        } finally {
            // Closes the reader on every path, including after an exception mid-read.
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    private static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only fully mounted storage counts as writable, unlike the readable check below.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    private static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }
}
