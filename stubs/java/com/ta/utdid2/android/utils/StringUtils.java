package com.ta.utdid2.android.utils;

/** Stand-in for the utdid SDK's StringUtils (not served): the one member the app calls. */
public class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
