/*
 * Darkens its drawable while pressed and clears the tint when the touch ends or is cancelled. A
 * release also calls performClick, so click listeners run.
 */
package com.prirator.android.mt.parent.view.imageview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ThumbnailImageView extends AppCompatImageView {

    public ThumbnailImageView(Context context) {
        super(context);
    }

    public ThumbnailImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThumbnailImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event returns true, moves included, so this view keeps the whole gesture.
        // performClick runs on each ACTION_UP without checking where the finger was lifted.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setFilter();
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeFilter();
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                removeFilter();
                break;
        }
        return true;
    }

    private void removeFilter() {
        Drawable drawable = this.getDrawable();
        if (null != drawable) {
            drawable.clearColorFilter();
        }
    }

    private void setFilter() {
        Drawable drawable = this.getDrawable();
        if (null != drawable) {
            // MULTIPLY with gray scales every color channel down, darkening the image as press
            // feedback. The filter is set on the drawable rather than the view, and removeFilter
            // clears it there.
            drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        }

    }
}
