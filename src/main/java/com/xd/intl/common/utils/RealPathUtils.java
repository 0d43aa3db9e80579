package com.xd.intl.common.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class RealPathUtils {
    @TargetApi(19)
    public static String getRealPathFromURI_API19(Context context, Uri uri) {
        String filePath = "";
        String wholeID = DocumentsContract.getDocumentId(uri);
        // Split at colon, use second item in the array; an id without one is no media document's
        String[] splitId = wholeID.split(":");
        if (splitId.length < 2) return filePath;
        String id = splitId[1];

        String[] column = {MediaStore.Images.Media.DATA};//媒体保存的地址
        // where id is equal to
        String sel = MediaStore.Images.Media._ID + "=?";

        Cursor cursor = context.getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column,
                        sel, new String[]{id}, null);//查询得到一个游标

        int columnIndex = cursor.getColumnIndex(column[0]);

        // Only the first matching row is read, and _ID matches at most one image.
        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return filePath;
    }
}
