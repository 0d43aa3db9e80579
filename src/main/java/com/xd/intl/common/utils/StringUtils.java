/*
 * Parses strings into boxed numbers, returning zero instead of throwing when the text is not a
 * valid number.
 */
package com.xd.intl.common.utils;

public final class StringUtils {

    public static Integer toInt(String s) {
        int i = 0;
        try {
            // parseInt and parseLong report null input as NumberFormatException, so toInt(null)
            // and toLong(null) return 0.
            i = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return i;
    }

    public static Long toLong(String s) {
        long i = 0;
        try {
            i = Long.parseLong(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return i;
    }

    public static Double toDouble(String s) {
        double i = 0.0;
        try {
            // parseDouble and parseFloat throw NullPointerException on null, which these catch
            // blocks do not handle.
            i = Double.parseDouble(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return i;
    }

    public static Float toFloat(String s) {
        float i = 0;
        try {
            i = Float.parseFloat(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return i;
    }
}
