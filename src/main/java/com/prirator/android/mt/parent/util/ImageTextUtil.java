/*
 * Builds SpannableStrings in which the placeholder words held in holder_left and holder_right are
 * drawn as images from the given drawable resources. getDynamicTitleText adds the placeholders
 * around a title itself. getDynamicClazzInfoContentText puts images over placeholders that are
 * already in the content. Both use VerticalImageSpan, with each drawable sized to its intrinsic
 * dimensions.
 */
package com.prirator.android.mt.parent.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;

import com.prirator.android.mt.parent.view.VerticalImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageTextUtil {
    /**
     * These are public and non-final. Each value is used both as literal text and as a regex
     * pattern, so a replacement needs to contain no regex metacharacters and be a word that real
     * text does not contain.
     */
    public static String holder_left = "HOLDL";
    public static String holder_right = "HOLDR";

    /**
     * 处理获取动态标题多文字，图片拼接问题。注意更新
     *
     * @param title
     * @return
     */
    public static SpannableString getDynamicTitleText(Context context, String title, int leftImgRes, int rightImgRes) {
        // For example, title "Math" gives "HOLDL Math HOLDR" of length 16. The left image covers 0
        // to 5 and the right covers 11 to 16, and the spaces keep the images apart from the text.
        String str = holder_left + " " + title + " " + holder_right;
        SpannableString spannableString = new SpannableString(str);
        Drawable drawbale = ContextCompat.getDrawable(context, leftImgRes);
        // An ImageSpan draws its drawable within its bounds, so without setBounds the image would
        // have no size.
        drawbale.setBounds(0, 0, drawbale.getIntrinsicWidth(), drawbale.getIntrinsicHeight());
        VerticalImageSpan imageSpan = new VerticalImageSpan(drawbale);
        spannableString.setSpan(imageSpan, 0, holder_left.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        Drawable drawbaleRight = ContextCompat.getDrawable(context, rightImgRes);
        drawbaleRight.setBounds(0, 0, drawbaleRight.getIntrinsicWidth(), drawbaleRight.getIntrinsicHeight());
        VerticalImageSpan imageSpan2 = new VerticalImageSpan(drawbaleRight);
        // The right span is placed from the string's end, which stays correct whatever length the
        // title has.
        spannableString.setSpan(imageSpan2, str.length() - holder_right.length(), str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    /**
     * 处理获取班级详情min内容文字，图片拼接问题。注意更新
     *
     * @param content
     * @return
     */
    public static SpannableString getDynamicClazzInfoContentText(Context context, String content, int leftImgRes, int rightImgRes) {
        SpannableString spannableString = new SpannableString(content);
        // If neither placeholder appears, the content comes back with no spans.
        if (content.contains(holder_left) || content.contains(holder_right)) {
            Pattern pattern = Pattern.compile(holder_left);
            Matcher matcher = pattern.matcher(content);
            // Every occurrence gets its own span, so repeated placeholders each show an image. A
            // fresh drawable is fetched per match.
            while (matcher.find()) {
                Drawable drawbale = ContextCompat.getDrawable(context, leftImgRes);
                drawbale.setBounds(0, 0, drawbale.getIntrinsicWidth(), drawbale.getIntrinsicHeight());
                VerticalImageSpan imageSpan = new VerticalImageSpan(drawbale);
                spannableString.setSpan(imageSpan, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            // Right placeholders are handled in a separate pass with their own pattern and image.
            Pattern pattern2 = Pattern.compile(holder_right);
            Matcher matcher2 = pattern2.matcher(content);
            while (matcher2.find()) {
                Drawable drawbaleRight = ContextCompat.getDrawable(context, rightImgRes);
                drawbaleRight.setBounds(0, 0, drawbaleRight.getIntrinsicWidth(), drawbaleRight.getIntrinsicHeight());
                VerticalImageSpan imageSpan2 = new VerticalImageSpan(drawbaleRight);
                spannableString.setSpan(imageSpan2, matcher2.start(), matcher2.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

        }
        return spannableString;

    }

}
