/*
 * Login entry kinds, each pairing a numeric type with a display name. The type numbers skip 1, 8
 * and 9, and DEFAULT uses -1, so lookups must use getType rather than ordinal; for example, GUEST
 * has ordinal 1 but type 0.
 */
package com.xd.intl.common.entities;

public enum LoginEntryType {

    DEFAULT(-1, "Default"),
    GUEST(0, "Guest"),
    APPLE(2, "Apple"),
    GOOGLE(3, "Google"),
    FACEBOOK(4, "Facebook"),
    TAP_TAP(5, "TapTap"),
    LINE(6, "LINE"),
    TWITTER(7, "Twitter"),
    STEAM(10, "Steam"),
    PHONE(11, "Phone");

    private final int type;
    private final String name;

    LoginEntryType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the display string, such as "TapTap", which differs from the enum's built-in name()
     * value "TAP_TAP".
     */
    public String getName() {
        return name;
    }
}
