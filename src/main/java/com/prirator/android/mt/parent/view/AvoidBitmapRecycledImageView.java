/*
 * An ImageView that catches any exception from the normal draw. It logs the view's tag as the
 * image address and notifies an optional listener, so the caller can react to the failed frame.
 */
package com.prirator.android.mt.parent.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

/**
 * 防止Bitmap被回收后出现的错误
 * <p>
 * You should override the onDraw function;
 */

public class AvoidBitmapRecycledImageView extends ImageView {

    private OnUsedRecycledBitmapListener listener;

    public AvoidBitmapRecycledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // On an exception the frame ends without anything drawn by the superclass. The tag is cast
        // to String, so any tag set on this view must be a String.
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            String uri = "";
            if (getTag() != null) {
                uri = (String) getTag();
            }
            if (listener != null) {
                listener.OnUsedRecycledBitmap(uri, this);
            }
            Log.e("NativeImageLoader", "-> onDraw() Canvas: trying to use a recycled bitmap ,uri=" + uri);
        }
    }

    public void setOnUsedRecycledBitmapListener(OnUsedRecycledBitmapListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the tag string, which is empty when no tag is set, and the view whose draw failed.
     */
    public interface OnUsedRecycledBitmapListener {
        void OnUsedRecycledBitmap(String uri, AvoidBitmapRecycledImageView imageView);
    }
}
