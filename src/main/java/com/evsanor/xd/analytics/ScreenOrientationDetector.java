/*
 * Keeps the last device rotation, snapped to 0, 90, 180 or 270 degrees, in a static field that
 * getOrientation reports as portrait or landscape.
 */
package com.evsanor.xd.analytics;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * 继承OrientationEventListener监听屏幕方向
 * <p>
 * 屏幕方向不分精确的角度,只区分0,90,180,270
 */
public class ScreenOrientationDetector extends OrientationEventListener {
    private static final int RATE_NORMAL = 3;
    /**
     * Static so every instance and getOrientation share one value; it starts at 0, which reads as
     * portrait.
     */
    private static int mCurrentOrientation;

    public ScreenOrientationDetector(Context context) {
        super(context, RATE_NORMAL);
    }

    public static String getOrientation() {
        if (mCurrentOrientation == 0 || mCurrentOrientation == 180) {
            return "portrait";
        } else if (mCurrentOrientation == 90 || mCurrentOrientation == 270) {
            return "landscape";
        }

        return null;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }

        // Readings below 45 or above 315 snap to 0, and 100 gives 90; exactly 45, 135, 225 or 315
        // match no branch and keep the previous value.
        if (orientation >= 45 && orientation <= 315) {
            if (orientation > 45 && orientation < 135) {
                mCurrentOrientation = 90;
            } else if (orientation > 135 && orientation < 225) {
                mCurrentOrientation = 180;
            } else if (orientation > 225 && orientation < 315) {
                mCurrentOrientation = 270;
            }
        } else {
            mCurrentOrientation = 0;
        }
    }
}
