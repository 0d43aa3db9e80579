package com.tds.common.widgets.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for TapSDK's image loader (TapTap's SDK, not to be had here): loads an image from its URL off the main
 * thread and shows it in the view.
 */
public class TdsImage {

    public static TdsImage get(Context context) {
        return new TdsImage();
    }

    public Request load(String url) {
        return new Request(url);
    }

    public static class Request {
        private final String url;

        Request(String url) {
            this.url = url;
        }

        public void into(ImageView view) {
            new Thread(() -> {
                try (InputStream in = new URL(url).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    new Handler(Looper.getMainLooper()).post(() -> view.setImageBitmap(bitmap));
                } catch (Exception e) {
                    Log.w("TdsImage", "load " + url + " failed: " + e);
                }
            }).start();
        }
    }
}
