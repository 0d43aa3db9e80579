/*
 * Buffers log messages per topic and posts them as JSON to a log collector, doing blocking OkHttp
 * calls on this handler's looper thread. An immediate LOG_TYPE message adds one message and sends
 * that topic's whole buffer in one request. LOG_DELAY messages, queued 5 seconds out after a
 * failure or while messages remain, drain every topic in batches no larger than the config's
 * groupSize. Within this class the buffers are read and changed only from handleMessage, so both
 * paths run on the one looper thread. Once a topic holds 2000 or more messages, both paths stop
 * without adding or sending.
 */
package com.xd.intl.account.log;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.xd.intl.account.log.entities.LogConfig;
import com.xd.intl.account.log.entities.LogMessage;
import com.xd.intl.common.net.interceptors.HttpLoggingInterceptor;
import com.xd.intl.common.utils.TDSLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LogHandler extends Handler {
  public static final String REPORT_URL =
      "https://log-collector.example/logstores/log-store/track";

  private static final int LOG_TYPE = 1;
  private static final int LOG_DELAY = 2;
  // 5s
  public static final int DELAY_MILLIS = 5000;
  // 2000 logs
  public static final int MESSAGES_EXCEED = 2000;
  public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

  public Map<String, String> headers = new HashMap<>();
  public OkHttpClient okHttpClient;
  /**
   * Pending messages keyed by topic; a topic's list keeps its messages until a successful response
   * removes them.
   */
  Map<String, List<LogMessage>> messageListMap = new HashMap<>();

  public LogHandler(Looper looper) {
    super(looper);

    HttpLoggingInterceptor loggingInterceptor =
        new HttpLoggingInterceptor();
    okHttpClient = new OkHttpClient.Builder().addInterceptor(loggingInterceptor).build();
  }

  @Override
  public void handleMessage(Message msg) {
    // Any other message code is ignored.
    switch (msg.what) {
      case LOG_TYPE:
      case LOG_DELAY:
        break;
      default:
        return;
    }

    if (msg.what == LOG_TYPE) {
      // A LOG_TYPE message without a LogMessage payload is dropped.
      if (!(msg.obj instanceof LogMessage)) {
        return;
      }
      LogMessage message = (LogMessage) msg.obj;
      doUploadLog(message);
    } else {
      doUploadLog();
    }
  }

  public void sendLogMessage(LogConfig logConfig, String message, String tag) {
    sendMessage(Message.obtain(this, LOG_TYPE, new LogMessage(logConfig, message, tag)));
  }

  public void sendLogMessageDelayed() {
    // Calls are not merged: each one queues another delayed drain.
    this.sendMessageDelayed(Message.obtain(this, LOG_DELAY), DELAY_MILLIS);
  }

  private boolean checkShouldUpload() {
    boolean upload = false;
    for (Map.Entry<String, List<LogMessage>> entry : messageListMap.entrySet()) {
      if (entry.getValue().size() > 0) {
        upload = true;
        break;
      }
    }
    return upload;
  }

  private boolean checkAbnormal(List<LogMessage> messageList) {
    // A null list never counts as full; with 1999 buffered messages the check passes, at 2000 it
    // fails.
    return messageList != null && messageList.size() >= MESSAGES_EXCEED;
  }

  @SuppressWarnings("all")
  private void doUploadLog(LogMessage message) {
    LogConfig logConfig = message.logConfig;
    List<LogMessage> messageList;
    // A topic's buffer is created on its first message.
    if (messageListMap.containsKey(logConfig.topic)) {
      messageList = messageListMap.get(logConfig.topic);
    } else {
      messageList = new ArrayList<>();
      messageListMap.put(logConfig.topic, messageList);
    }

    if (messageList != null) {
      // At the 2000-message limit the new message is discarded and nothing is sent.
      if (checkAbnormal(messageList)) {
        return;
      }
      // The message is added before sending, so the whole backlog for the topic, including it,
      // goes in a single request regardless of groupSize.
      messageList.add(message);

      RequestBody requestBody;
      Request request;

      try {
        // If building the JSON or request fails, the messages stay buffered and a delayed drain is
        // queued.
        requestBody = RequestBody.create(JSON, makeUploadJsonObject(messageList).toString());
        request =
            new Request.Builder()
                .url(REPORT_URL)
                .addHeader("x-log-apiversion", "0.6.0")
                .addHeader("x-log-bodyrawsize", "3145728")
                .post(requestBody)
                .build();
      } catch (Exception e) {
        TDSLogger.e(e.getMessage());
        sendLogMessageDelayed();
        return;
      }

      try {
        Response response = okHttpClient.newCall(request).execute();
        // isSuccessful reads only the status code, so checking it after close still works.
        response.close();
        if (response.isSuccessful()) {
          // Removing the list from itself empties it; on a non-2xx response the messages stay for
          // the delayed drain.
          messageList.removeAll(messageList);
        } else {
          sendLogMessageDelayed();
        }
      } catch (Exception e) {
        TDSLogger.e(e.getMessage());
        sendLogMessageDelayed();
        return;
      }

      // Other topics may still hold messages that an earlier failure left behind, so a drain is
      // scheduled even after this send succeeds.
      if (checkShouldUpload()) {
        sendLogMessageDelayed();
      }
    }
  }

  @SuppressWarnings("all")
  private void doUploadLog() {
    for (Map.Entry<String, List<LogMessage>> entry : messageListMap.entrySet()) {
      if (entry.getValue() != null) {
        List<LogMessage> messageList = entry.getValue();
        while (messageList.size() > 0) {
          LogConfig logConfig = messageList.get(0).logConfig;
          // The batch size comes from the first buffered message's config; for example, 25
          // messages with groupSize 10 go out as 10, 10 and 5 while each response succeeds.
          int size = Math.min(messageList.size(), logConfig.groupSize);

          RequestBody requestBody;
          Request request;

          try {
            // Inside the drain a full buffer ends the whole pass without queuing another one.
            if (checkAbnormal(messageList)) {
              return;
            }
            List<LogMessage> subMessageList = messageList.subList(0, size);
            requestBody = RequestBody.create(JSON, makeUploadJsonObject(subMessageList).toString());
            request =
                new Request.Builder()
                    .url(REPORT_URL)
                    .addHeader("x-log-apiversion", "0.6.0")
                    .addHeader("x-log-bodyrawsize", "3145728")
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();
            response.close();
            if (response.isSuccessful()) {
              messageList.removeAll(subMessageList);
              continue;
            } else {
              // On a non-2xx response the break below leaves this topic's remaining messages and
              // moves on to the next topic.
              sendLogMessageDelayed();
            }
          } catch (Exception e) {
            // An exception ends the whole pass, so later topics wait for the queued drain.
            sendLogMessageDelayed();
            e.printStackTrace();
            return;
          }
          // retry later via the delayed message
          break;
        }
      }
    }
  }

  @SuppressWarnings("all")
  private JSONObject makeUploadJsonObject(List<LogMessage> messageList) throws JSONException {
    // The body holds the topic, optional source and tags from the first message's config, plus a
    // __logs__ array with one entry per message carrying its text, optional tag, a fixed "Debug"
    // type and the SDK version code and name.
    JSONObject jsonObject = new JSONObject();
    JSONArray jsonArray = new JSONArray();

    for (int i = 0; i < messageList.size(); i++) {
      LogMessage logMessage = messageList.get(i);
      LogConfig logConfig = logMessage.logConfig;
      JSONObject journalObject;

      // 第一条日志，带上公共的字段
      if (i == 0) {
        jsonObject.put("__topic__", logConfig.topic);
        if (!TextUtils.isEmpty(logConfig.source)) {
          jsonObject.put("__source__", logConfig.source);
        }

        JSONObject tagsObject = new JSONObject();
        Set<Map.Entry<String, String>> entrySet = logConfig.tagsMap.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
          // Tags with null or empty values are left out.
          if (!TextUtils.isEmpty(entry.getValue())) {
            tagsObject.put(entry.getKey(), entry.getValue());
          }
        }
        jsonObject.put("__tags__", tagsObject);
      }

      journalObject = new JSONObject();
      journalObject.put("message", logMessage.message);
      if (!TextUtils.isEmpty(logMessage.customTag)) {
        journalObject.put("logTag", logMessage.customTag);
      }
      journalObject.put("logType", "Debug");
      journalObject.put("SDK_VERSION_CODE", String.valueOf(logConfig.sdkVersionCode));
      journalObject.put("SDK_VERSION_NAME", logConfig.sdkVersionName);

      jsonArray.put(journalObject);
    }

    // An empty list produces only the header fields, with no __logs__ key.
    if (jsonArray.length() > 0) {
      jsonObject.put("__logs__", jsonArray);
    }
    return jsonObject;
  }
}
