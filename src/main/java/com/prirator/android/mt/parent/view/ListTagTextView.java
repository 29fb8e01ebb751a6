/*
 * Styles a text label as a colored tag by pairing a background drawable with a text color. Each
 * Type constant holds the two resource ids, and setType looks them up and applies them together,
 * so one call changes both the background and the text color.
 */
package com.prirator.android.mt.parent.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;

/**
 * 标签控件.
 */
public class ListTagTextView extends TextView {

    /**
     * Each constant passes the drawable id first and the color id second, the reverse of the order
     * of the fields below.
     */
    public enum Type {
        /*
         * 颜色:#fc6829
         * */
        ORANGE_FC6829(R.drawable.list_tag_orange_rect_bg, R.color.list_tag_orange),
        /*
         * 颜色:#4cbd71
         * */
        GREEN_4CBD71(R.drawable.list_tag_green_rect_bg, R.color.app_main_color),
        /*
         * 颜色:#bcbbbb
         * */
        GRAY_BCBBBB(R.drawable.list_tag_gray_rect_bg, R.color.list_tag_gray_rect_txt),
        /*
         * 颜色:#e4e4e4
         * */
        GRAY_SOLID_E4E4E4(R.drawable.list_tag_gray_solid_bg, R.color.app_comment_color),

        /** 标记为51bc74 */
        GREEN_51BC74(R.drawable.list_tag_green_51bc74, R.color.list_tag_green_51bc74),

        /** 标记为1fb8ec */
        BLUE_1FB8EC(R.drawable.list_tag_blue_1fb8ec, R.color.list_tag_blue_1fb8ec),

        /** 标记为f19725 */
        ORANGE_F19725(R.drawable.list_tag_orange_f19725, R.color.list_tag_orange_f19725),

        /** 标记为ff9600 */
        ORANGE_FF9600(R.drawable.list_tag_orange_ff9600, R.color.list_tag_orange_ff9600),

        /** 标记为e96a79 */
        DEEP_RED_E96A79(R.drawable.list_tag_deep_red_e96a79, R.color.list_tag_deep_red_e96a79),

        /** 标记为25b4b0 */
        GRAY_BLUE_25B4B0(R.drawable.list_tag_gray_blue_25b4b0, R.color.list_tag_gray_blue_25b4b0),

        /** 标记为cbab7d */
        BROWN_CBAB7D(R.drawable.list_tag_brown_cbab7d, R.color.list_tag_brown_cbab7d);

        // 颜色id, 背景id
        private int colorId; // 字体颜色
        private int drawbleId; // 背景

        public int getColorId() {
            return colorId;
        }

        public int getDrawbleId() {
            return drawbleId;
        }

        Type(int drawbleId, int colorId) {
            this.colorId = colorId;
            this.drawbleId = drawbleId;
        }
    }

    public ListTagTextView(Context context) {
        super(context);
    }

    public ListTagTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ListTagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置颜色类型
     * 
     * @param type
     */
    public void setType(Type type) {
        // The drawable is loaded from the Type's id, while the color id is passed on and resolved
        // when the text color is set.
        setBackgroundAndTxColor(getResources().getDrawable(type.getDrawbleId()), type.getColorId());
    }
    
    private void setBackgroundAndTxColor(Drawable drawable, int colorId) {
        // setBackground exists from API level 16 (JELLY_BEAN); older devices use the earlier
        // setBackgroundDrawable for the same effect.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }
        // colorId is a resource id, so it is resolved to a color value before use.
        setTextColor(getResources().getColor(colorId));
    }
}
