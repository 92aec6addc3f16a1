/*
 * Null-or-empty string test, with isEmpty as an alias; whitespace such as " " counts as non-empty.
 */
package com.melnodex.app.util;

public class StringUtils {
    public static final String EMPTY = "";

    // 判断是否为null或者为“”
    public static boolean isNullOrEmpty(String s) {
        return s == null || EMPTY.equals(s);
    }

    public static boolean isEmpty(String s) {
        return isNullOrEmpty(s);
    }
}
