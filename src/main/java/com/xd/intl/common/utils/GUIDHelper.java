/*
 * Keeps a GUID string in two files and copies whichever one is readable into the other. One file
 * sits under the app's private files directory and the other under the external storage root,
 * keyed by an app id. The enum's single constant holds both file handles as shared state. init
 * must run before getUID, otherwise both handles are null and getUID returns an empty string.
 * getUID prefers the external copy, then the internal one; the shown code only reads and copies
 * existing values and never creates a new GUID.
 */
package com.xd.intl.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
*desc 单例读写GUID
*/
public enum GUIDHelper {

    INSTANCE;

    /**
     * Resolves to ".tds_GUIDHelper", so the files sit at <filesDir>/.tds_GUIDHelper/GUID and
     * <external root>/.tds_GUIDHelper/GUID_<guidAppId>.
     */
    private static final String TAG = ".tds_" + GUIDHelper.class.getSimpleName();
    private static final String GUID_KEY = "GUID";

    private File mInternalCacheFile;
    private File mExternalCacheFile;

    public void init(Context context, String guidAppId) {
        // Only fires after an earlier init set a handle whose file exists, so a later call with a
        // different guidAppId keeps the first external file.
        if (mExternalCacheFile != null && mExternalCacheFile.exists()
                || mInternalCacheFile != null && mInternalCacheFile.exists()) {
            return;
        }
        initInternalFile(context);
        initExternalFile(context, guidAppId);
    }

    /**
     * 检测读写SDCard权限
     *
     * @param context context
     * @return 是否有读写SDCard的权限
     * */
    private boolean checkWriteReadPermission(Context context) {
        int writePermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Both permissions must be granted; if either is missing, the external copy is skipped and
        // its handle stays null.
        return writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED;
    }

    private void initInternalFile(Context context) {
        String fileDirPath = context.getFilesDir() + File.separator + TAG;
        try {
            File dir = new File(fileDirPath);
            if (!dir.exists()) {
                // If the directory cannot be made, the handle stays null and getUID skips the
                // internal copy.
                if (!dir.mkdirs()) return;
            }

            // The handle is set before createNewFile, so it stays set even if creation fails; a
            // later read then hits an IOException, which is logged.
            mInternalCacheFile = new File(fileDirPath + File.separator + GUID_KEY);
            if (mInternalCacheFile.exists()) {
                TDSLogger.i("GUID internal file is exists");
            } else {
                boolean fileCreateResult = mInternalCacheFile.createNewFile();
                TDSLogger.i("GUID internal file createNewFile result: " + fileCreateResult);
            }
        } catch (Exception e) {
            TDSLogger.e("GUIDHelper init internalFile error: " + e.getMessage());
        }
    }

    private void initExternalFile(Context context, String guidAppId) {
        if (checkWriteReadPermission(context)) {
            String fileDirPath = Environment.getExternalStorageDirectory() + File.separator + TAG;
            try {
                File dir = new File(fileDirPath);
                if (!dir.exists()) {
                    if (!dir.mkdirs()) return;
                }
                // The app id suffix lets separate apps share the directory without sharing a file.
                mExternalCacheFile = new File(fileDirPath + File.separator + GUID_KEY + "_" + guidAppId);
                if (mExternalCacheFile.exists()) {
                    TDSLogger.i("GUID external file is exists");
                } else {
                    boolean fileCreateResult = mExternalCacheFile.createNewFile();
                    TDSLogger.i("GUID external file createNewFile result: " + fileCreateResult);
                }
            } catch (Exception e) {
                TDSLogger.e("GUIDHelper init externalFile error: " + e.getMessage());
            }
        } else {
            TDSLogger.i( "No write and read storage permission!");
        }
    }

    public String getUID() {
        String guidStr = "";
        // 读外部存储卡 GUID
        if (mExternalCacheFile != null) {
            guidStr = readGUIDFromFile(mExternalCacheFile.getAbsolutePath());
            TDSLogger.i("read external cache uid: " + guidStr);
        }
        // readGUIDFromFile returns null on error or on an empty file, and isEmpty treats null and
        // "" alike, so both cases fall through.
        if (!TextUtils.isEmpty(guidStr)) {
            if (mInternalCacheFile != null) {
                // Copies the external value inward so the internal file matches it.
                writeGUIDToFile(mInternalCacheFile.getAbsolutePath(), guidStr);
            }
            return guidStr;
        }
        // 外部存储卡 GUID 不存在，到应用内部存储中读取
        if (mInternalCacheFile != null) {
            guidStr = readGUIDFromFile(mInternalCacheFile.getAbsolutePath());
            TDSLogger.i("read internal cache uid: " + guidStr);
        }
        if (!TextUtils.isEmpty(guidStr)) {
            if (mExternalCacheFile != null) {
                // Restores the external copy from the internal one, for example after the external
                // file was emptied.
                writeGUIDToFile(mExternalCacheFile.getAbsolutePath(), guidStr);
            }
            return guidStr;
        }
        return "";
    }

    private String readGUIDFromFile(String filePath) {
        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
            // Only the first line is read; an empty file gives null.
            return reader.readLine();
        } catch (IOException e) {
            TDSLogger.w(e.getMessage());
        }
        return null;
    }

    private void writeGUIDToFile(String filePath, String guidStr) {
        // FileWriter truncates the file, so the old content is replaced by the GUID alone, with no
        // line break.
        try (FileWriter writer = new FileWriter(filePath)) {
            writer.write(guidStr);
        } catch (IOException e) {
            TDSLogger.w(e.getMessage());
        }
    }
}
