/*
 * Strips emoji from text one char at a time, testing each UTF-16 unit against fixed ranges.
 */
package com.prirator.android.mt.parent.util;

/**
 * 表情符号过滤：输入框不接受表情符号
 */
public class EmojiFilter {

    private EmojiFilter() {
    }

    /**
     * 是否为表情符号的字符。补充平面的表情由代理对组成，代理字符都算；
     * 另外还有基本平面中的杂项符号、装饰符号、杂项技术符号、箭头星形等表情区段，
     * 以及组合表情用的零宽连接符、变体选择符和键帽组合符。中文、字母、数字与常用标点都不算。
     */
    public static boolean isEmojiCharacter(char codePoint) {
        // The test works on single UTF-16 units: every surrogate half counts, so any
        // supplementary-plane character, emoji or not, is removed.
        return Character.isSurrogate(codePoint)
                || (codePoint >= 0x2300 && codePoint <= 0x23FF)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || codePoint == 0x200D
                || codePoint == 0x20E3
                || codePoint == 0xFE0E
                || codePoint == 0xFE0F;
    }

    /**
     * 去掉文字中的表情符号，其余字符按原顺序保留；null 原样返回
     */
    public static String filterEmoji(String source) {
        if (source == null || source.length() == 0) {
            return source;
        }
        // The builder is created only at the first emoji and starts with a copy of the clean
        // prefix, so text without emoji returns the same String instance without copying.
        StringBuilder sb = null;
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char c = source.charAt(i);
            if (isEmojiCharacter(c)) {
                if (sb == null) {
                    sb = new StringBuilder(len);
                    // For example, in "ab☀c" the first hit at index 2 copies "ab", then c is
                    // appended, giving "abc".
                    sb.append(source, 0, i);
                }
            } else if (sb != null) {
                sb.append(c);
            }
        }
        return sb == null ? source : sb.toString();
    }
}
