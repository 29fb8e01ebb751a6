/*
 * Maps a clicker answer code string to its display text through one static method that keeps no
 * state.
 */
package com.prirator.android.mt.parent.util;

/**
 * 课堂练习答案码的解码
 */
public class DecodeUtil {

    private DecodeUtil() {
    }

    /**
     * 把答题器的答案码转成显示文字：301–309 为数字 1–9，310 为 0；311 为 √，312 为 X；
     * 345–370 为字母 A–Z；371–373 为 delete、enter、space。其他码（含空）返回空串。
     */
    public static String decodeAnsewer(String code) {
        if (code == null) {
            return "";
        }
        int value;
        try {
            // trim lets padded codes such as " 305" parse, and text that is not a number falls
            // back to the empty string.
            value = Integer.parseInt(code.trim());
        } catch (NumberFormatException e) {
            return "";
        }
        if (value >= 301 && value <= 309) {
            // For example, 305 - 300 = 5.
            return String.valueOf(value - 300);
        }
        if (value == 310) {
            return "0";
        }
        if (value == 311) {
            return "√";
        }
        if (value == 312) {
            return "X";
        }
        if (value >= 345 && value <= 370) {
            // The code is an offset from 'A': 345 gives A, 347 gives C and 370 gives Z.
            return String.valueOf((char) ('A' + (value - 345)));
        }
        switch (value) {
            case 371:
                return "delete";
            case 372:
                return "enter";
            case 373:
                return "space";
            default:
                return "";
        }
    }
}
