/*
 * Picks the language the SDK shows text in and looks up app resources by name. The language type
 * comes from the first source that is set: the value given to init, a type cached for the session,
 * a match on the device language, or a default chosen from the region in the global config.
 * getLang turns that type into a locale string through Lang. getStringValue first wraps the
 * context so its resources use that language, then reads the string. The remaining static helpers
 * resolve resource ids by name and type, read the screen size and convert between dp and px.
 */
package com.xd.intl.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.xd.intl.common.XDConfig;
import com.xd.intl.common.base.Lang;
import com.xd.intl.common.base.RegionType;

import java.util.Locale;

/**
 * Single-instance enum, so the two language fields are shared across the whole process.
 */
public enum Res {
	INSTANCE ;

	/**
	 * -1 means unset. Any other value takes priority over every other source in matchLangType.
	 */
	private int gameSelectedLangType = -1; // 接入方设置的语言
	/**
	 * Filled by the first matchLangType call that finds no game setting. The default step never
	 * yields -1, so later calls reuse this value and ignore any later change to the device
	 * language.
	 */
	private int curSessionLangType = -1; // 首次SDK使用语言类型

	/**
	 * Passing -1 clears the game choice, so matchLangType falls back to the session or device
	 * value.
	 */
	public synchronized void init(int gameSelectedType) {
		gameSelectedLangType = gameSelectedType;

	}

	/**
	 * Resolving the type can fill the session cache as a side effect.
	 */
	public String getLang() {
		return Lang.langDefToLocale(matchLangType());
	}

	/**
	 * Order of precedence: game setting, then the cached session type, then the device language,
	 * then the region default.
	 */
	private int matchLangType() {
        if (gameSelectedLangType != -1) return gameSelectedLangType;
		if (curSessionLangType != -1) return curSessionLangType;

		// systemlang -> defLang
		curSessionLangType = matchSupportedSystemLangType();
		if (curSessionLangType != -1) return curSessionLangType;
		curSessionLangType = matchDefaultLangType();
        return curSessionLangType;
	}

	/**
	 * Matches on the prefix of the device language string. A "zh" string that contains hk, tw or
	 * mo anywhere (any case) gives 1, and any other zh gives 0. For example, "zh-TW" gives 1,
	 * "zh-CN" gives 0 and "en-GB" gives 2. Both "id" and "in" give 4, because Java locales can
	 * report Indonesian under either code.
	 */
	private int matchSupportedSystemLangType() {
		String systemlang = DeviceUtils.getCurLanguage();
		if (!TextUtils.isEmpty(systemlang)) {
			// The prefixes are compared case-sensitively, so a string starting with "ZH" matches
			// nothing here and falls through to -1.
			if (systemlang.startsWith("zh")) {
				if(systemlang.toLowerCase(Locale.US).contains("hk") ||
						systemlang.toLowerCase(Locale.US).contains("tw") ||
						systemlang.toLowerCase(Locale.US).contains("mo")){
					return 1;
				}
				return 0;
			} else if (systemlang.startsWith("en")) {
				return 2;
			} else if(systemlang.startsWith("id") || systemlang.startsWith("in")) {
				return 4;
			} else if(systemlang.startsWith("th")) {
				return 3;
			} else if(systemlang.startsWith("ko")) {
				return 5;
			} else if(systemlang.startsWith("ja")) {
				return 6;
			} else if(systemlang.startsWith("de")) {
				return 7;
			} else if(systemlang.startsWith("fr")) {
				return 8;
			} else if(systemlang.startsWith("pt")) {
				return 9;
			} else if(systemlang.startsWith("es")) {
				return 10;
			} else if(systemlang.startsWith("tr")) {
				return 11;
			} else if(systemlang.startsWith("ru")) {
				return 12;
			} else if(systemlang.startsWith("vi")) {
				return 13;
			}
		}

		// An empty or unmatched language returns -1, which tells matchLangType to use the region
		// default.
		return -1;
    }

	/**
	 * A null config, or any region other than CN, gives 2, the same type that an English system
	 * language yields.
	 */
	private int matchDefaultLangType() {
		XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
		if(xdConfig != null && xdConfig.getRegionType() == RegionType.CN) {
			return 0;
		}
		return 2;
	}

    /**
     * getIdentifier returns 0 instead of throwing when the app package has no resource of that
     * name and type. The same holds for each lookup helper below.
     */
    public static int getLayoutId(Context context, String layoutId) {
        return context.getResources().getIdentifier(layoutId, "layout", context.getPackageName());
    }

    public static int getViewId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "id", context.getPackageName());
    }

    public static int getDrawable(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
    }

    public static int getStyle(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "style", context.getPackageName());
    }

    public static int getColor(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "color", context.getPackageName());
    }

    public static int getDimen(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "dimen", context.getPackageName());
    }

    public static int getAnim(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "anim", context.getPackageName());
    }

    /**
     * 获取{ res/values/string.xml } 中 String的id
     */
    public static int getStringResId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "string", context.getPackageName());
    }

    /**
     * 获取string.xml中定义的String内容
     */
    public static String getStringValue(Context context, String key) {
        // Returns this empty string when the key is missing. getString(0) throws
        // Resources.NotFoundException, which is caught and logged below.
        String ret = "";
        try {
            // Wrapping the context first makes the string come from the SDK's chosen language
            // rather than the device language.
            Context contextL = updateContextLanguage(context);
            ret = contextL.getResources().getString(Res.getStringResId(contextL, key));
        } catch (Exception e) {
            TDSLogger.w(e.getMessage() + "(param key:" + key + ") not in string.xml");
        }
        return ret;
    }

    /**
     * Works like the single-argument version, but fills format placeholders in the string from
     * args.
     */
    public static String getStringValue(Context context, String key, Object... args) {
        String ret = "";
        try {
            Context contextL = updateContextLanguage(context);
            ret = contextL.getResources().getString(Res.getStringResId(context, key), args);
        } catch (Exception e) {
            TDSLogger.w(e.getMessage() + "(param key:" + key + ") not in string.xml");
        }
        return ret;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * 将dip或者dp值转换为px的单位
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncation rounds positive results to the nearest pixel. For example,
        // 10dp at density 2.75 gives 27.5 + 0.5 = 28.0, which becomes 28.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // For example, 31px at density 2.0 gives 15.5 + 0.5 = 16.0, which becomes 16.
        return (int) (pxValue / scale + 0.5f);
    }

	/**
	 * 自定义语言设置
	 */
	private static Context updateContextLanguage(Context context) {
		// Changes nothing when the language of the current configuration already equals getLang
		// (ignoring case). Otherwise it returns a context built for the resolved locale.
		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		if (!configuration.locale.getLanguage().equalsIgnoreCase(Res.INSTANCE.getLang())) {
			// Copies the configuration so the object held by the context is not edited in place.
			configuration = new Configuration(context.getResources().getConfiguration());
			Locale locale = Lang.createLocale(INSTANCE.matchLangType());
			// API 24 and later use a LocaleList. Older versions also set the public locale field.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				configuration.setLocale(locale);
				configuration.setLocales(new LocaleList(locale));
			} else {
				configuration.locale = locale;
				configuration.setLocale(locale);
			}
			// The new context carries the locale for the caller. updateConfiguration also applies
			// it to the original Resources, so later reads through that object match.
			context = context.createConfigurationContext(configuration);
			resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		}
		return context;
	}
}
