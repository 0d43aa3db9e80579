package com.xd.intl.common.utils;

public class Utils {

    public static boolean checkIsNull(Object object) {
        return object == null;
    }
}
