package com.tencent.gsdk.utils;

public class StringUtils {
    /**
     * True for null, "" and text of blanks only.
     */
    public static boolean ckIsEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
