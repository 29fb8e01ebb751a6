/*
 * Draws over the library ViewfinderView a dimmed mask, L-shaped corner marks and a scan line that
 * moves down the framing rectangle and restarts at the top. While not paused, each draw advances
 * lineOffset and schedules the next redraw of the frame area, so the animation is a chain of
 * redraws that pause breaks and resume starts again. When the parent class holds a result bitmap,
 * that bitmap is drawn in the frame instead and the chain stops.
 */
package com.prirator.android.mt.parent.view.qrscan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.ViewfinderView;
import com.prirator.android.mt.parent.R;

/**
 * 扫码取景框：四周遮罩、四角标记和上下移动的扫描线。pause()让扫描线停下，resume()继续。
 */
public class CustomViewfinderView extends ViewfinderView {

    /**
     * About 60 frames a second.
     */
    private static final long FRAME_DELAY = 16L;

    private final int cornerColor;
    private final int cornerLength;
    private final int cornerWidth;
    private final int lineHeight;
    private final int lineStep;

    /** Offset of the scan line from the top of the frame. */
    private int lineOffset;
    private boolean paused;

    public CustomViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        cornerColor = getResources().getColor(R.color.vw_scan_corner);
        cornerLength = (int) (20 * density);
        cornerWidth = (int) (4 * density);
        // Sizes scale with density but are at least 1px; at density 3 the line moves 9px per
        // frame.
        lineHeight = Math.max(1, (int) (2 * density));
        lineStep = Math.max(1, (int) (3 * density));
    }

    /**
     * 停止扫描线动画
     */
    public void pause() {
        // Takes effect at the next draw, which schedules no further frame.
        paused = true;
    }

    /**
     * 继续扫描线动画
     */
    public void resume() {
        // Only invalidates when paused, since a running animation already schedules its own
        // redraws.
        if (paused) {
            paused = false;
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Lets the parent class work out the framing rectangles; nothing is drawn until both
        // exist.
        refreshSizes();
        if (framingRect == null || previewFramingRect == null) {
            return;
        }
        Rect frame = framingRect;
        int width = getWidth();
        int height = getHeight();

        // mask outside the frame
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        canvas.drawRect(0, 0, width, frame.top, paint);
        // The right and bottom parts of the mask start one pixel past the frame edge.
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        if (resultBitmap != null) {
            // CURRENT_POINT_OPACITY, the colors and paint all come from the parent class.
            paint.setAlpha(CURRENT_POINT_OPACITY);
            canvas.drawBitmap(resultBitmap, null, frame, paint);
            return;
        }

        // corners
        paint.setColor(cornerColor);
        // Each corner is two rectangles, cornerLength by cornerWidth, that together form an L.
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

        // scan line
        paint.setColor(laserColor);
        int lineTop = frame.top + lineOffset;
        // The line is inset by the corner width on both sides.
        canvas.drawRect(frame.left + cornerWidth, lineTop, frame.right - cornerWidth, lineTop + lineHeight, paint);

        if (!paused) {
            lineOffset += lineStep;
            // Wraps to the top once the line would pass the bottom edge.
            if (lineOffset > frame.height() - lineHeight) {
                lineOffset = 0;
            }
            postInvalidateDelayed(FRAME_DELAY, frame.left, frame.top, frame.right, frame.bottom);
        }
    }
}
