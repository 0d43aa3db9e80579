/*
 * Keeps one process-wide Application in a static field. The first init call that finds the field
 * empty sets it, and later calls leave it unchanged. getApp returns the stored value, or fetches
 * the current Application from the framework's ActivityThread by reflection and stores it through
 * init. When neither path yields an Application, getApp throws NullPointerException instead of
 * returning null.
 */
package com.xd.intl.common.utils;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.InvocationTargetException;

/**
 * 持有当前进程的 Application ，未初始化时通过反射获取。
 */
public class LifeUtil {

    private static Application sApplication;

    /**
     * Throwing here also defeats reflective construction, so the class is only used through its
     * static methods.
     */
    private LifeUtil() {
        throw new UnsupportedOperationException("can't instantiate!");
    }

    /**
     * Init utils.
     *
     * @param context context
     */
    public static void init(final Context context) {
        // The application context is cast to Application, and a null context fails here with
        // NullPointerException.
        init((Application) context.getApplicationContext());
    }

    /**
     * Init utils.
     *
     * @param app application
     */
    public static void init(final Application app) {
        // Passing null while empty leaves the field null, so a later call can still set it.
        if (sApplication == null) {
            sApplication = app;
        }
    }

    /**
     * Return the context of Application object.
     *
     * @return the context of Application object
     */
    public static Application getApp() {
        if (sApplication != null) {
            return sApplication;
        }
        try {
            // currentActivityThread is static, so it is invoked with a null receiver, and
            // getApplication is then called on the thread object it returns.
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object thread = activityThread.getMethod("currentActivityThread").invoke(null);
            Object app = activityThread.getMethod("getApplication").invoke(thread);
            // If the framework has no Application yet, fail rather than cache null.
            if (app == null) {
                throw new NullPointerException("your should init LifeUtil first!");
            }
            init((Application) app);
            return sApplication;
        } catch (final ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e) {
            // Reflection failures are logged and fall through to the same NullPointerException as
            // the null case.
            e.printStackTrace();
            TDSLogger.w("LifeUtil getApp exception: " + e.getMessage());
        }
        throw new NullPointerException("your should init LifeUtil first!");
    }

}
