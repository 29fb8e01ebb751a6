/*
 * Builds Spannable text in which emotion tags stay as text but are overlaid with animated GIF
 * spans loaded from the app's assets. The three buildEmotion overloads take a structured message,
 * a single emotion or a raw string. Each appends text to a SpannableStringBuilder, turns a tag
 * into an asset path of the form "emotion/gif/<code>.gif" through get, and marks the tag's
 * characters with a GifImageSpan. The emotion mapping and the split pattern come from
 * APPConfiguration.
 */
package com.prirator.android.mt.parent.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.prirator.android.components.mt.sdk.android.service.pojo.AbstractMessageData;
import com.prirator.android.components.mt.sdk.android.service.pojo.MessageData;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.adapter.ChatEmotionAdapter;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.view.gif.GifImageSpan;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

public class GIFSpannableUtil {

    public static Spannable buildEmotion(MessageData messageData) {

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        // An IOException on a face GIF leaves that tag as plain text, and the loop goes on with
        // the later parts.
        for (AbstractMessageData.Part part : messageData.getParts()) {
            if (part.isFace()) {
                // The start is taken before the append so the span covers exactly the tag; with 5
                // characters already built and a 3-character tag, the span is [5, 8).
                int startIndex = stringBuilder.length();
                stringBuilder.append(part.getFaceTag());
                try {
                    GifDrawable gifDrawable = get("emotion/gif/"
                            + String.valueOf(APPConfiguration.getEmotionMapping().get(part.getFaceTag())) + ".gif");
                    // A loop count of 1 plays the animation once instead of repeating.
                    gifDrawable.setLoopCount(1);
                    // The drawable gets its natural pixel size as bounds, which is the size the
                    // span draws.
                    gifDrawable.setBounds(0, 0, gifDrawable.getIntrinsicWidth(), gifDrawable.getIntrinsicHeight());
                    GifImageSpan span = new GifImageSpan(gifDrawable);
                    // INCLUSIVE_EXCLUSIVE means text inserted at the span's start joins it, while
                    // text added at its end does not.
                    stringBuilder.setSpan(span, startIndex, stringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } catch (IOException e) {
                }
            } else if (part.isPic()) {
                // A picture part is shown only as a localized placeholder string, not as an image.
                String str = MTApplication.getContext().getString(R.string.msg_pic);
                stringBuilder.append(str);
            } else if (part.isText()) {
                stringBuilder.append(part.getContent());
            }
        }

        return stringBuilder;
    }

    public static Spannable buildEmotion(ChatEmotionAdapter.Emotion emotion){

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        try {
            int startIndex = stringBuilder.length();
            stringBuilder.append(emotion.getText());

            // The cast to int makes the file name the emotion's numeric code, for example
            // "emotion/gif/12.gif".
            GifDrawable gifDrawable = get("emotion/gif/" + (int) emotion.getCode() + ".gif");
            gifDrawable.setLoopCount(1);
            gifDrawable.setBounds(0, 0, gifDrawable.getIntrinsicWidth(), gifDrawable.getIntrinsicHeight());
            GifImageSpan span = new GifImageSpan(gifDrawable);
            stringBuilder.setSpan(span, startIndex, stringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

       }catch(IOException e){
       }

        return stringBuilder;
    }

    public static Spannable buildEmotion(String msg) {

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        // Pieces that start with "/:" and are keys of the mapping become GIFs; every other piece
        // is appended unchanged, and trailing empty pieces from split are dropped.
        String[] msgs = msg.split(APPConfiguration.getEmotionParser());
        Map<String, Byte> mapping = APPConfiguration.getEmotionMapping();
        for (String string : msgs) {
            if (string.startsWith("/:")) {
                if (mapping.containsKey(string)) {
                    try {
                        int startIndex = stringBuilder.length();
                        stringBuilder.append(string);
                        // The Byte value is concatenated as a decimal number, so a mapping value
                        // of 7 opens "emotion/gif/7.gif".
                        GifDrawable gifDrawable = get("emotion/gif/" + mapping.get(string) + ".gif");
                        gifDrawable.setLoopCount(1);
                        gifDrawable.setBounds(0, 0, gifDrawable.getIntrinsicWidth(), gifDrawable.getIntrinsicHeight());
                        GifImageSpan span = new GifImageSpan(gifDrawable);
                        stringBuilder.setSpan(span, startIndex, stringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    } catch (IOException e) {
                    }
                } else {
                    stringBuilder.append(string);
                }
            } else {
                stringBuilder.append(string);
            }
        }
        return stringBuilder;
    }

    /**
     * Any IOException from opening or decoding reaches the caller, and each caller catches it so
     * that a single failed tag does not abort the whole build.
     */
    private static GifDrawable get(String assetFileName) throws IOException {
        InputStream in = MTApplication.getContext().getAssets().open(assetFileName);
        return new GifDrawable(in);
    }
}
