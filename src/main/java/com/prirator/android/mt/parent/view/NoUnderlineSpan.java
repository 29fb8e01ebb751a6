package com.prirator.android.mt.parent.view;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * 去掉文字下划线（例如链接的下划线）的Span
 */
public class NoUnderlineSpan extends UnderlineSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        // Keeps the link colour the text already has, only the underline is switched off.
        ds.setUnderlineText(false);
    }
}
