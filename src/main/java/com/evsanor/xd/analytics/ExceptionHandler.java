/*
 * Installs itself as the process-wide default uncaught-exception handler. On a crash it reports
 * the stack traces as an app_crash event, notifies each registered listener, pauses half a second,
 * then hands the crash to the handler that was installed before it or ends the process. init must
 * run once before anything is caught, and later calls do nothing. Listener registration and the
 * crash switch are static and shared by the single instance.
 */
package com.evsanor.xd.analytics;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 异常捕获类
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final int SLEEP_TIMEOUT_MS = 500;
    private static ExceptionHandler sInstance;
    /**
     * Gates only the app_crash event; listeners, the pause and the hand-off run regardless.
     */
    private static boolean isTrackCrash = true;
    private static final ArrayList<SAExceptionListener> sExceptionListeners = new ArrayList<>();

    private Thread.UncaughtExceptionHandler mDefaultExceptionHandler;

    private ExceptionHandler() {
        // The previous handler must be read before replacing it; in the reverse order this would
        // read itself and delegating would recurse.
        mDefaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Set up the App crash handler.
     */
    static synchronized void init() {
        if (sInstance == null) {
            sInstance = new ExceptionHandler();
        }
    }

    /**
     * Add an exception listener. The listener will be called when an uncaught
     * exception occurs.
     *
     * @param listener SAExceptionListener
     */
    static void addExceptionListener(SAExceptionListener listener) {
        sExceptionListeners.add(listener);
    }

    static void enableAppCrash() {
        isTrackCrash = true;
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {
        try {
            if (isTrackCrash) {
                try {
                    JSONObject properties = new JSONObject();
                    try {
                        final StringWriter writer = new StringWriter();
                        final PrintWriter printWriter = new PrintWriter(writer);
                        ex.printStackTrace(printWriter);
                        // Each cause is printed again as its own trace after the main one, so the
                        // text holds the top trace followed by one trace per cause.
                        Throwable cause = ex.getCause();
                        while (cause != null) {
                            cause.printStackTrace(printWriter);
                            cause = cause.getCause();
                        }
                        printWriter.close();

                        properties.put("crash_reason", writer.toString());

                    } catch (Exception e) {
                        TXALog.printStackTrace(e);
                    }
                    // Reached even if building the trace failed, in which case the event carries
                    // no crash_reason; the null context leaves battery out.
                    TapDBXDAnalyticsAPI.track(null, "app", "app_crash", properties);
                } catch (Exception e) {
                    TXALog.printStackTrace(e);
                }
            }
            for (SAExceptionListener listener : sExceptionListeners) {
                try {
                    // Each listener has its own catch so one failing does not stop later listeners
                    // or the hand-off.
                    listener.uncaughtException(thread, ex);
                } catch (Exception e) {
                    TXALog.printStackTrace(e);
                }
            }
            //让 App Crash 多停留一会，保证异步操作完成
            try {
                Thread.sleep(SLEEP_TIMEOUT_MS);
            } catch (InterruptedException e1) {
                TXALog.printStackTrace(e1);
            }
            if (mDefaultExceptionHandler != null) {
                mDefaultExceptionHandler.uncaughtException(thread, ex);
            } else {
                killProcessAndExit();
            }
        } catch (Exception e) {
            //ignored
        }
    }

    private void killProcessAndExit() {
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
            // Exit code 10 follows killProcess in case the process is still running.
            System.exit(10);
        } catch (Exception e1) {
            //ignored
        }
    }

    /**
     * 监听 crash 异常
     */
    public interface SAExceptionListener {
        /**
         * 监听 crash 异常
         *
         * @param t Thread
         * @param e Exception
         */
        void uncaughtException(Thread t, Throwable e);
    }
}
