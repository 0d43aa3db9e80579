/*
 * Shared numeric and string constants for the account login screens: entry counts per layout, key
 * strings and layout dimensions.
 */
package com.xd.intl.account.base;

/**
 * Interface fields are implicitly public static final, so these are compile-time constants copied
 * into callers. Changing one needs those callers rebuilt.
 */
public interface AccountConstants {
    int HOR_LOGIN_COUNT = 5;
    int VER_LOGIN_COUNT = 2;
    String LOGIN_ENTRY_KEY = "LoginEntry";
    String MORE = "more";
    int LOGO_WIDTH = 62;
    int LOGO_HEIGHT = 14;
    int VER_LOGIN_MARGIN_TOP = 50;
    int LOGIN_VER_HEIGHT = 40;
    int LOGIN_VER_WIDTH = 256;
    int LOGIN_VER_MARGIN = 16;
    int LOGIN_HOR_CIR = 28;
    int LOGIN_PADDING = 8;
    int SCALE = 3;
    int LOGIN_DIALOG_PORT_HEIGHT = 260;
    int LOGIN_DIALOG_LAND_WIDTH = 360;
    int ALERT_DIALOG_HEIGHT = 200;
    int ALERT_DIALOG_CONTENT_HEIGHT = 132;
    int ALERT_DIALOG_WIDTH = 335;
}
