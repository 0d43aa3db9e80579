package com.tds.common.localize;

import android.content.Context;

/**
 * Stand-in for TapSDK's language manager: it keeps the language the game chose for TapSDK's own texts
 * (0 automatic, 1 zh-Hans, 2 en, 3 zh-Hant, 4 ja, 5 ko, 6 th, 7 id).
 */
public class LocalizeManager {
    public static volatile int gameSelectedLanguage = 0;

    public static void changeGameSelectedLanguage(int language) {
        gameSelectedLanguage = language;
    }

    public static void configSDKLocalize(String sdkName, Context context, String assetName, boolean isCN) {
    }
}
