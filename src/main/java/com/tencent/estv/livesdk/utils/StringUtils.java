/*
 * Null and zero-length sequences count as empty; a string of spaces does not.
 */
package com.tencent.estv.livesdk.utils;

public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }
}
