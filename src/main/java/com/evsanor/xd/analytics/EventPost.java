package com.evsanor.xd.analytics;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Sends each event, as a JSON body, by HTTP POST to the URL that configAndInit was given. Runs on Async's thread;
 * an event that comes before the URL is dropped.
 */
class EventPost {
    private static final String TAG = EventPost.class.getName();

    private static String url;

    static void setUrl(String url) {
        EventPost.url = url;
    }

    static void commit(JSONObject event) {
        if (url == null) {
            TXALog.i(TAG, "no url yet, event dropped: " + event);
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(event.toString().getBytes(StandardCharsets.UTF_8));
            }
            TXALog.d(TAG, event.optString("tag") + "/" + event.optString("name") + " -> " + connection.getResponseCode());
        } catch (Exception e) {
            TXALog.printStackTrace(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
