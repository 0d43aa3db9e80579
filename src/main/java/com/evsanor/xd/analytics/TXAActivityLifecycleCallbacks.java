/*
 * Turns activity lifecycle callbacks into foreground session events. The first activity to become
 * active reports either the previous unfinished session or app_resume. A background handler thread
 * then records the start time and, every three seconds, persists the current time as the end time.
 * When the last tracked activity stops, the heartbeat ends, app_end is reported with the session
 * length and both persisted times are reset. Persisted times that survive to the next launch
 * describe a session that ended without a stop, and they are reported once then.
 */
package com.evsanor.xd.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * app在前台、后台及时长
 */
public class TXAActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = TXAActivityLifecycleCallbacks.class.getName();

    /**
     * Message codes handled on the data thread; start and stop carry a timestamp under TIME.
     */
    private static final int MESSAGE_CODE_START = 150;
    private static final int MESSAGE_CODE_STOP = 200;
    private static final int MESSAGE_CODE_TIMER = 300;
    private final String TIME = "time";
    /**
     * Heartbeat period in milliseconds for persisting the end time.
     */
    private static final int TIME_INTERVAL = 3000;

    private final DbAdapter adapter;
    private Handler handler;

    /**
     * Activities seen as active and not yet stopped, guarded by activityLock; an empty list means
     * the app is in the background.
     */
    private final List<WeakReference<Activity>> aliveActivityList = new ArrayList<>();
    private final Object activityLock = new Object();

    /**
     * True until the first foreground transition, which reports the persisted previous session
     * instead of app_resume.
     */
    private volatile boolean shouldHandleLaunch = true;
    /**
     * Set on the data thread by the start message and read there by the stop message, so the two
     * stay in send order.
     */
    private long startTime;

    public TXAActivityLifecycleCallbacks(Context context) {
        adapter = DbAdapter.getInstance(context);
        initHandler();
        startTime = System.currentTimeMillis();
    }

    private void initHandler() {
        HandlerThread thread = new HandlerThread("TXA_DATA_THREAD");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_CODE_START:
                        handleActivityStartMessage(msg);
                        break;
                    case MESSAGE_CODE_STOP:
                        handleActivityStopMessage(msg);
                        break;
                    case MESSAGE_CODE_TIMER:
                        adapter.commitAppEndTime(System.currentTimeMillis());
                        // Reschedules itself, so one sent timer message keeps the heartbeat
                        // running until removeMessages cancels the pending one.
                        handler.sendEmptyMessageDelayed(MESSAGE_CODE_TIMER, TIME_INTERVAL);
                        break;
                }
            }
        };
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        handleAppActive(activity);
        TXALog.d(TAG, "onActivityStarted " + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        TXALog.d(TAG, "onActivityResumed " + activity);
        handleAppActive(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        handleAppActive(activity);
        TXALog.d(TAG, "onActivityPaused " + activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        TXALog.d(TAG, "onActivityStopped " + activity);
        // Removes the stopped activity; only when that empties the list is the app treated as
        // backgrounded.
        if (checkActivityExist(activity, true) && aliveActivityList.size() == 0) {
            handler.removeMessages(MESSAGE_CODE_TIMER);
            sendActivityHandleMessage(MESSAGE_CODE_STOP);

            // Cleared so the next launch does not report this session again through
            // handleAppLaunch.
            adapter.resetAppEndTime();
            adapter.resetAppStartTime();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Matches by identity on the referent; with isRemove, the first match is removed too.
     */
    private boolean checkActivityExist(Activity obj, boolean isRemove) {
        synchronized (activityLock) {
            for (Iterator<WeakReference<Activity>> iter = aliveActivityList.iterator(); iter.hasNext();) {
                WeakReference<Activity> weakReference = iter.next();
                if (weakReference.get() == obj) {
                    if (isRemove) {
                        iter.remove();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private void handleAppLaunch() {
        if (shouldHandleLaunch) {
            long start = adapter.getAppStartTime();
            long end = adapter.getAppEndTime();
            // Whole seconds: start 10000 and end 70000 give 60 and an app_end with time 70000.
            // Under one second gives 0 and nothing is reported, and the -1 defaults after a reset
            // also report nothing.
            long duration = (end-start)/1000;
            TXALog.d(TAG, "history start = "+start+"  end = "+end);
            if (start > 0 && end > 0 && duration > 0) {
                JSONObject properties = new JSONObject();
                try {
                    properties.put(TIME, end);
                    properties.put("duration", duration);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                TapDBXDAnalyticsAPI.track(null, "app", "app_end", properties);
            }
            shouldHandleLaunch = false;
        }
    }

    private void handleAppActive(Activity activity) {
        if (activity == null) {
            return;
        }
        synchronized (activityLock) {
            // Runs only on the empty-to-non-empty transition; started, resumed and paused all call
            // here, so repeated calls for a known activity only skip adding it.
            if (aliveActivityList.size() == 0) {
                if (shouldHandleLaunch) {
                    handleAppLaunch();
                } else {
                    TapDBXDAnalyticsAPI.track(null, "app", "app_resume", null);
                }
                sendActivityHandleMessage(MESSAGE_CODE_START);

                // Starts the heartbeat; the start message is queued first, so the start time is
                // committed before the first end time.
                handler.sendEmptyMessage(MESSAGE_CODE_TIMER);
            }

            if (!checkActivityExist(activity, false)) {
                aliveActivityList.add(new WeakReference<>(activity));
            }
        }
    }

    private void sendActivityHandleMessage(int messageCode) {
        Message message = handler.obtainMessage();
        message.what = messageCode;
        Bundle bundle = new Bundle();
        bundle.putLong(TIME, System.currentTimeMillis());
        message.setData(bundle);
        handler.sendMessage(message);
    }

    private void handleActivityStartMessage(Message msg) {
        long time = msg.getData().getLong(TIME);
        startTime = time;
        adapter.commitAppStartTime(time);
    }

    private void handleActivityStopMessage(Message msg) {
        Bundle data = msg.getData();
        if (data == null) {
            return;
        }

        long endTime = data.getLong(TIME);
        // Uses the start time from the start message; a stop 5000 ms later gives duration 5.
        long duration = (endTime - startTime)/1000;
        if (startTime > 0 && endTime > 0 && duration > 0) {
            JSONObject properties = new JSONObject();
            try {
                properties.put("duration", duration);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            TapDBXDAnalyticsAPI.track(null, "app", "app_end", properties);
        }
    }

    static class DbAdapter {
        private static DbAdapter sInstance;

        private final SharedPreferences sp;
        private final static String APP_START_TIME = "app_start_time";
        private final static String APP_END_TIME = "app_end_time";

        private DbAdapter(Context context) {
            // Private preferences file named after the package; a missing key reads as -1, the
            // same value the reset methods write.
            sp = context.getSharedPreferences(context.getPackageName() + "_txa_app_time",Context.MODE_PRIVATE);
        }

        public static DbAdapter getInstance(Context context) {
            if (sInstance == null) {
                sInstance = new DbAdapter(context);
            }
            return sInstance;
        }

        public static DbAdapter getInstance() {
            if (sInstance == null) {
                // The no-argument form only works after the Context form created the instance.
                throw new IllegalStateException("The static method getInstance(Context context) should be called before calling getInstance()");
            }
            return sInstance;
        }

        public boolean commitAppStartTime(long startTime) {
            return sp.edit().putLong(APP_START_TIME, startTime).commit();
        }

        public boolean commitAppEndTime(long endTime) {
            return sp.edit().putLong(APP_END_TIME, endTime).commit();
        }

        public long getAppStartTime() {
            return sp.getLong(APP_START_TIME, -1);
        }

        public long getAppEndTime() {
            return sp.getLong(APP_END_TIME, -1);
        }

        public void resetAppStartTime() {
            commitAppStartTime(-1);
        }

        public void resetAppEndTime() {
            commitAppEndTime(-1);
        }
    }
}
