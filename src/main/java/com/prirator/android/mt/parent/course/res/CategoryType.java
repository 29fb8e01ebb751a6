/*
 * Maps a file extension to a resource category, each carrying a drawable id for its icon and a
 * support flag. parse lowercases the extension and tests it against fixed groups in turn,
 * returning the first match or DEFAULT; callers then read getIcon and isSupport from the result.
 */
package com.prirator.android.mt.parent.course.res;

import com.prirator.android.mt.parent.R;

import java.util.Locale;

/**
 * 资源分类
 */
public enum CategoryType {
    WORD(R.drawable.course_detail_icon_word),
    PPT(R.drawable.course_detail_icon_ppt),
    PICTURE(R.drawable.course_detail_icon_picture),
    /**
     * AUDIO and VIDEO are the only constants with support false; like DEFAULT they have icon -1,
     * so an icon of -1 does not by itself mean unsupported.
     */
    AUDIO(-1, false),
    VIDEO(-1, false),
    PDF(R.drawable.course_detail_icon_pdf),
    FLASH(R.drawable.course_detail_icon_flash),
    DEFAULT(-1);

    /**
     * Delegates with support true, which is why DEFAULT, though it has no icon, still reports
     * isSupport true.
     */
    private CategoryType(int icon) {
        this(icon, true);
    }

    private CategoryType(int icon, boolean supprot) {
        this.icon = icon;
        this.support = supprot;
    }

    private int icon;
    private boolean support;

    public boolean isSupport() {
        return support;
    }

    public int getIcon() {
        return icon;
    }

    /**
     * The extension must come without a leading dot and is matched case-insensitively: "JPG"
     * lowers to "jpg" and gives PICTURE, while ".jpg" matches nothing and gives DEFAULT. A null
     * postfix throws NullPointerException on the first toLowerCase call.
     */
    public static CategoryType parse(String postfix) {
        if ("doc".equals(postfix.toLowerCase(Locale.getDefault()))
                || "docx".equals(postfix.toLowerCase(Locale.getDefault()))) {
            return WORD;
        } else if ("ppt".equals(postfix.toLowerCase(Locale.getDefault()))
                || "pptx".equals(postfix.toLowerCase(Locale.getDefault()))
                || "pptm".equals(postfix.toLowerCase(Locale.getDefault()))) {
            return PPT;
        } else if ("jpg".equals(postfix.toLowerCase(Locale.getDefault()))
                || "jpeg".equals(postfix.toLowerCase(Locale.getDefault()))
                || "gif".equals(postfix.toLowerCase(Locale.getDefault()))
                || "png".equals(postfix.toLowerCase(Locale.getDefault()))
                || "ico".equals(postfix.toLowerCase(Locale.getDefault()))
                || "tiff".equals(postfix.toLowerCase(Locale.getDefault()))
                || "bmp".equals(postfix.toLowerCase(Locale.getDefault()))) {
            return PICTURE;
        } else if ("wma".equals(postfix.toLowerCase(Locale.getDefault()))
                || "aac".equals(postfix.toLowerCase(Locale.getDefault()))
                || "mp3".equals(postfix.toLowerCase(Locale.getDefault()))
                || "ape".equals(postfix.toLowerCase(Locale.getDefault()))) {
            return AUDIO;
        } else if ("avi".equals(postfix.toLowerCase(Locale.getDefault()))
                || "mp4".equals(postfix.toLowerCase(Locale.getDefault()))
                || "wmv".equals(postfix.toLowerCase(Locale.getDefault()))
                || "flv".equals(postfix.toLowerCase(Locale.getDefault()))
                || "mov".equals(postfix.toLowerCase(Locale.getDefault()))
                || "rmvb".equals(postfix.toLowerCase(Locale.getDefault()))
                || "rm".equals(postfix.toLowerCase(Locale.getDefault()))) {
            return VIDEO;
        } else if ("pdf".equals(postfix.toLowerCase(Locale.getDefault()))) {
            return PDF;
        } else if ("swf".equals(postfix.toLowerCase(Locale.getDefault()))) {
            return FLASH;
        } else {
            // Empty strings and any extension not listed above end up here.
            return DEFAULT;
        }
    }
}
