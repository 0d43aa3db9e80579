package com.xd.intl.common.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.xd.intl.common.utils.ActivityUtils;

/**
 * The SDK's loading indicator and short messages.
 */
public class TDSToastManager {
    private static final TDSToastManager INSTANCE = new TDSToastManager();
    private static final int DEFAULT_TIMEOUT_MS = 15000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissTask = this::dismiss;
    private ProgressDialog loading;
    private Activity loadingActivity;

    public static TDSToastManager instance() {
        return INSTANCE;
    }

    public void showLoading(Activity activity) {
        showLoading(activity, DEFAULT_TIMEOUT_MS);
    }

    /**
     * Shows the indicator until {@link #dismiss()} or, at the latest, for the given time.
     */
    public void showLoading(Activity activity, int timeoutMs) {
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        dismiss();
        loadingActivity = activity;
        loading = new ProgressDialog(activity);
        loading.setCancelable(false);
        loading.show();
        handler.postDelayed(dismissTask, timeoutMs);
    }

    public void dismiss() {
        handler.removeCallbacks(dismissTask);
        if (loading != null) {
            if (loading.isShowing() && ActivityUtils.isActivityAlive(loadingActivity)) {
                loading.dismiss();
            }
            loading = null;
        }
    }

    public void showShortMessage(Activity activity, String message) {
        if (ActivityUtils.isActivityAlive(activity)) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }
}
