package com.ta.utdid2.android.utils;

/**
 * Stand-in for the string helper of Alibaba's utdid library (the served utdid artifact is obfuscated and has
 * no such class): whether a string is null or empty.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
