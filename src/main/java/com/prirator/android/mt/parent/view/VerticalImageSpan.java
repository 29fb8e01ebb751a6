/*
 * An image span for text that centres its drawable vertically on the line. getSize moves the font
 * metrics so the line is about as tall as the drawable, and draw moves the canvas to the middle of
 * the line's top-to-bottom range before drawing.
 */
package com.prirator.android.mt.parent.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class VerticalImageSpan extends ImageSpan{

	public VerticalImageSpan(Drawable d) {
		super(d);
	}
	
	public VerticalImageSpan(Context context, Bitmap b) {
		super(context, b);
	}

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            // With a font 40 high and a drawable 60 high, top is 20 and bottom is 40, so the line
            // spans 40 above the baseline and 20 below.
            int top = drHeight/2 - fontHeight/4;
            int bottom = drHeight/2 + fontHeight/4;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }
        // The width is the right edge of the drawable's bounds.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        int transY = 0;
        // A line from 0 to 60 with a drawable 40 high gives 10, leaving 10 pixels above and below.
        transY = ((bottom - top) - b.getBounds().bottom) / 2 + top;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
