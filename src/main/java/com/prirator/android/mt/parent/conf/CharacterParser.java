/*
 * Turns Chinese text into lowercase, toneless pinyin for sorting, using one shared pinyin4j output
 * format that the private constructor sets up once.
 */
package com.prirator.android.mt.parent.conf;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音，用于按拼音排序。
 */
public class CharacterParser {

    private static final CharacterParser INSTANCE = new CharacterParser();

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static CharacterParser getInstance() {
        return INSTANCE;
    }

    /**
     * 把一段文字转成拼音：每个汉字换成它的（第一个）读音，其他字符原样保留。
     */
    public String getSelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        // Each character is converted on its own, so a character with several readings always gets
        // its first listed one; chs must not be null.
        for (char c : chs.toCharArray()) {
            String[] spells = null;
            try {
                spells = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // the format above is a valid combination
            }
            // The library gives null for characters it has no reading for, and those are copied
            // unchanged, so "张a" becomes "zhanga".
            if (spells != null && spells.length > 0) {
                buffer.append(spells[0]);
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
