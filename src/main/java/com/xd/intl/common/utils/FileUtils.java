/*
 * Reads a text asset into a string, and maps Android URIs to file system paths and back through
 * MediaStore queries. getMatchedPath picks a route by URI authority and scheme. It hands
 * media-document and content URIs to resolveFilePath, which reads the DATA column of the first
 * matching row. getImageContentUriByFilePath runs the reverse lookup, from a path to an image
 * content URI. All methods are static and keep no state, and the query and read helpers report
 * failure as an empty string or null rather than throwing.
 */
package com.xd.intl.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.IOException;

import okio.BufferedSource;
import okio.Okio;

/**
 * 获取文件操作方法
 */
public class FileUtils {

    /**
     * 读取asset下文件内容为字符串
     *
     * @param fileName 文件名
     */
    public static String getJsonFromAssetsFile(Context context, String fileName) {
        if (Utils.checkIsNull(context)) return "";

        // Stays empty if am.open or readUtf8 throws IOException, so callers cannot tell a missing
        // asset from an empty one.
        String jsonStr = "";
        AssetManager am = context.getAssets();
        // try-with-resources closes the Okio source and the asset stream under it on both paths,
        // and the whole asset is decoded as UTF-8.
        try (BufferedSource buff = Okio.buffer(Okio.source(am.open(fileName)))) {
            jsonStr = buff.readUtf8();
        } catch (IOException e) {
            // do nothing
        }
        return jsonStr;
    }

    /**
     * Matched against the URI authority, not its scheme.
     */
    private static final String MEDIA_SCHEME = "com.android.providers.media.documents";

    /**
     * 通过uri获取文件路径
     *
     * @param context Context
     * @param uri     文件
     * @return 文件路径
     */
    public static String getMatchedPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Checked before the content scheme because document URIs from this provider also use the
        // content scheme and would otherwise be sent to resolveFilePath unchanged.
        if (isMediaDocumentAuthority(uri)) {//uri路径类似：/document/image:13
            // Document id "image:13" splits into type "image" and row id "13", and the row id is
            // bound to the _ID=? selection on the external images table.
            String[] splitId = DocumentsContract.getDocumentId(uri).split(":");
            String type = splitId[0];
            if ("image".equals(type)) {
                return resolveFilePath(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[]{splitId[1]});
            } else {
                // Types other than image, such as video or audio, are not resolved and yield null.
                return null;
            }
        } else if (isContentScheme(uri)) {
            return resolveFilePath(context, uri, null, null);
        } else if (isFileScheme(uri)) {//uri路径类似：/external_files/cropImage/ginstData.jpg
            // File URIs already carry the path, so no query is needed.
            return uri.getPath();
        }

        return null;
    }

    static boolean isMediaDocumentAuthority(Uri uri) {
        return MEDIA_SCHEME.equalsIgnoreCase(uri.getAuthority());
    }

    public static boolean isContentScheme(Uri uri) {
        return ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme());
    }

    public static boolean isFileScheme(Uri uri) {
        return ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme());
    }

    static String resolveFilePath(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        // DATA holds the file path, and it is the only column projected.
        final String column = MediaStore.Images.Media.DATA;//文件路径列
        final String[] projection = {column};//确定查询哪些列 投影
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // Only the first row is used; a null cursor or an empty result falls through to null.
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            // IllegalArgumentException from getColumnIndexOrThrow and provider errors such as
            // SecurityException end here and yield null.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 根据图片路径得到 MediaStore.Images.Media.EXTERNAL_CONTENT 的uri
     */
    public static Uri getImageContentUriByFilePath(Context context, String filePath) {
        Cursor cursor = null;
        try {
            // Looks up the image row whose DATA column equals filePath exactly, asking only for
            // _ID.
            cursor = context.getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=?",
                            new String[]{filePath}, null);

            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                // getColumnIndex returns -1 when the column is absent.
                if (columnIndex < 0) {
                    return null;
                }
                int id = cursor.getInt(columnIndex);
                Uri baseUri = Uri.parse("content://media/external/images/media");
                return Uri.withAppendedPath(baseUri, "" + id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
