package com.xd.intl.common.base;

import java.util.Locale;

/**
 * The SDK's language ids (0 zh-CN, 1 zh-TW, 2 en, 3 th, 4 id, 5 ko, 6 ja, 7 de, 8 fr, 9 pt, 10 es, 11 tr, 12 ru,
 * 13 vi) and their locales.
 */
public class Lang {
    private static final String[] LOCALES = {"zh_CN", "zh_TW", "en_US", "th_TH", "id_ID", "ko_KR", "ja_JP", "de_DE",
            "fr_FR", "pt_BR", "es_ES", "tr_TR", "ru_RU", "vi_VN"};

    /**
     * The locale of a language id, such as "en_US"; English for an unknown id.
     */
    public static String langDefToLocale(int lang) {
        return lang >= 0 && lang < LOCALES.length ? LOCALES[lang] : LOCALES[2];
    }

    /**
     * The language part of a locale: "en_US" gives "en".
     */
    public static String langToSimpleLocal(String locale) {
        return locale.split("_")[0];
    }

    public static Locale createLocale(int lang) {
        String[] parts = langDefToLocale(lang).split("_");
        return new Locale(parts[0], parts[1]);
    }
}
