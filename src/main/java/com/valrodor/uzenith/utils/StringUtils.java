/*
 * Null-tolerant string helpers: nullToEmpty maps null and empty strings to "", and equalsNullSafe
 * treats two nulls as equal and a single null as unequal.
 */
package com.valrodor.uzenith.utils;

import android.text.TextUtils;

public class StringUtils {

    public static String nullToEmpty(String s) {
        return TextUtils.isEmpty(s) ? "" : s;
    }

    public static boolean equalsNullSafe(String s1, String s2) {
        if (s1 == s2) {
            // ALSO HANDLES (null == null)
            return true;
        }
        if (s1 == null || s2 == null) {
            return false;
        }
        if (s1 == null) {
            return "".equals(s2);
        }
        return s1.equals(s2);
    }
}
