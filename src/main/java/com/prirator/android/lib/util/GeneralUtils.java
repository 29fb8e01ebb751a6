package com.prirator.android.lib.util;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Null, empty and size checks used all over the app, plus a few string helpers.
 */
public class GeneralUtils {

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    /**
     * True for null or "" (a blank string is not empty).
     */
    public static boolean isNullOrEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotNullOrEmpty(String text) {
        return !isNullOrEmpty(text);
    }

    public static boolean isNullOrZeroSize(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNullOrZeroSize(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNullOrZeroSize(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotNullOrZeroSize(Collection<?> collection) {
        return !isNullOrZeroSize(collection);
    }

    public static boolean isNotNullOrZeroSize(Map<?, ?> map) {
        return !isNullOrZeroSize(map);
    }

    public static boolean isNotNullOrZeroSize(Object[] array) {
        return !isNullOrZeroSize(array);
    }

    /**
     * True for null or a number equal to 0.
     */
    public static boolean isNullOrZero(Number number) {
        return number == null || number.doubleValue() == 0;
    }

    /**
     * Full-width characters to their half-width forms: the ideographic space becomes ' ', and
     * U+FF01..U+FF5E become '!'..'~'.
     */
    public static String ToDBC(String input) {
        if (input == null) {
            return null;
        }
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') {
                chars[i] = (char) (chars[i] - 0xFEE0);
            }
        }
        return new String(chars);
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
