/*
 * Shows a bitmap fitted inside the view with a crop frame over it and the area outside the frame
 * dimmed. The frame lives in view coordinates in mCropRect and is emptied whenever the image,
 * ratio or view size changes; onDraw or getCroppedImage rebuilds it from the image bounds.
 * ACTION_DOWN picks a corner or the frame's inside, and ACTION_MOVE moves or resizes the frame,
 * clamped to the image bounds. getCroppedImage maps the frame back to bitmap pixels with a single
 * scale factor.
 */
package com.prirator.android.mt.parent.view.cutimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 图片裁剪控件：图片按比例完整显示，上面有一个可拖动、可拖角缩放的裁剪框（可固定宽高比），
 * getCroppedImage()按裁剪框从原图中截出图片。
 */
public class CropImageView extends ImageView {

    /**
     * NONE and MOVE lie outside the corner indices 0..3 that findTarget returns.
     */
    private static final int NONE = -1;
    private static final int MOVE = 4;

    private Bitmap mBitmap;
    private boolean mFixedAspectRatio;
    /**
     * The ratio is used only while mFixedAspectRatio is true.
     */
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;

    /** Crop frame in view coordinates; empty until the image is laid out. */
    private final RectF mCropRect = new RectF();
    private final Paint mDimPaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Half the side of the square touch zone around each corner, 24dp in pixels.
     */
    private final float mHandleRadius;
    /**
     * Smallest frame side a corner drag asks for, 40dp in pixels; the room left in the image can
     * make the frame smaller.
     */
    private final float mMinSize;

    /** What the finger drags: a corner 0..3 (left-top, right-top, right-bottom, left-bottom), MOVE or NONE. */
    private int mTouchTarget = NONE;
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FIT_CENTER keeps the image's proportions, which getCroppedImage relies on when it uses
        // one scale for both axes.
        setScaleType(ScaleType.FIT_CENTER);
        float density = getResources().getDisplayMetrics().density;
        mHandleRadius = 24 * density;
        mMinSize = 40 * density;
        mDimPaint.setColor(0x99000000);
        mBorderPaint.setColor(0xffffffff);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * density);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        super.setImageBitmap(bitmap);
        // The old frame is dropped so the next draw centres a new one on this image.
        mCropRect.setEmpty();
        invalidate();
    }

    public Bitmap getImageBitmap() {
        return mBitmap;
    }

    public void setFixedAspectRatio(boolean fixed) {
        mFixedAspectRatio = fixed;
        mCropRect.setEmpty();
        invalidate();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        // Both parts must be positive because each serves as a divisor when the frame's size is
        // derived.
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            throw new IllegalArgumentException("aspect ratio must be positive");
        }
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
        mCropRect.setEmpty();
        invalidate();
    }

    /**
     * 按裁剪框截出的原图部分
     */
    public Bitmap getCroppedImage() {
        if (mBitmap == null) {
            return null;
        }
        RectF image = getImageBounds();
        // Before the drawable has a laid-out size, the whole bitmap is returned uncropped.
        if (image == null || image.width() <= 0) {
            return mBitmap;
        }
        if (mCropRect.isEmpty()) {
            // Creates the default frame here too, in case the view has not been drawn yet.
            resetCropRect(image);
        }
        // Example: a 2000px-wide bitmap shown 500px wide gives scale 4, so a frame 10px right of
        // the image's left edge starts at bitmap x = 40.
        float scale = mBitmap.getWidth() / image.width();
        int x = clamp((int) ((mCropRect.left - image.left) * scale), 0, mBitmap.getWidth() - 1);
        int y = clamp((int) ((mCropRect.top - image.top) * scale), 0, mBitmap.getHeight() - 1);
        // The clamps keep the region inside the bitmap and at least 1px on each side, as
        // Bitmap.createBitmap requires.
        int w = clamp((int) (mCropRect.width() * scale), 1, mBitmap.getWidth() - x);
        int h = clamp((int) (mCropRect.height() * scale), 1, mBitmap.getHeight() - y);
        return Bitmap.createBitmap(mBitmap, x, y, w, h);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Where the bitmap is drawn inside this view.
     */
    private RectF getImageBounds() {
        if (getDrawable() == null) {
            return null;
        }
        // The intrinsic size mapped by the image matrix gives the drawn rectangle; padding is
        // added because ImageView applies the matrix inside the padded content area.
        RectF bounds = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        Matrix matrix = getImageMatrix();
        matrix.mapRect(bounds);
        bounds.offset(getPaddingLeft(), getPaddingTop());
        return bounds;
    }

    /**
     * Largest frame of the wanted ratio that fits in 80% of the image, centred.
     */
    private void resetCropRect(RectF image) {
        // Example: a 500x400 image with a fixed 1:1 ratio gives w = 400, h = 400 > 320, so h = 320
        // and w = 320, centred.
        float maxW = image.width() * 0.8f;
        float maxH = image.height() * 0.8f;
        float w = maxW;
        float h = maxH;
        if (mFixedAspectRatio) {
            h = w * mAspectRatioY / mAspectRatioX;
            if (h > maxH) {
                h = maxH;
                w = h * mAspectRatioX / mAspectRatioY;
            }
        }
        mCropRect.set(image.centerX() - w / 2, image.centerY() - h / 2, image.centerX() + w / 2, image.centerY() + h / 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A frame in the old size's coordinates no longer fits, so it is rebuilt on the next draw.
        mCropRect.setEmpty();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF image = getImageBounds();
        if (image == null || image.width() <= 0) {
            return;
        }
        if (mCropRect.isEmpty()) {
            resetCropRect(image);
        }
        // Four strips above, below, left and right of the frame dim the rest of the image without
        // overlapping.
        canvas.drawRect(image.left, image.top, image.right, mCropRect.top, mDimPaint);
        canvas.drawRect(image.left, mCropRect.bottom, image.right, image.bottom, mDimPaint);
        canvas.drawRect(image.left, mCropRect.top, mCropRect.left, mCropRect.bottom, mDimPaint);
        canvas.drawRect(mCropRect.right, mCropRect.top, image.right, mCropRect.bottom, mDimPaint);
        canvas.drawRect(mCropRect, mBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RectF image = getImageBounds();
        // Until a frame has been drawn, touches get ImageView's default handling.
        if (image == null || mCropRect.isEmpty()) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchTarget = findTarget(x, y);
                mLastX = x;
                mLastY = y;
                // Returning false for a touch outside the frame and its handles means the view
                // gets no further events of that gesture.
                return mTouchTarget != NONE;
            case MotionEvent.ACTION_MOVE:
                if (mTouchTarget == MOVE) {
                    // Moves by the change since the last event, not from the start of the drag.
                    moveBy(x - mLastX, y - mLastY, image);
                } else if (mTouchTarget != NONE) {
                    resizeCorner(mTouchTarget, x, y, image);
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchTarget = NONE;
                return true;
            default:
                // Other actions, such as a second finger, are consumed without changing the frame.
                return true;
        }
    }

    private int findTarget(float x, float y) {
        // Order matches corner indices 0..3; when handles overlap on a small frame, the first
        // match wins.
        float[][] corners = {
                {mCropRect.left, mCropRect.top}, {mCropRect.right, mCropRect.top},
                {mCropRect.right, mCropRect.bottom}, {mCropRect.left, mCropRect.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) <= mHandleRadius && Math.abs(y - corners[i][1]) <= mHandleRadius) {
                return i;
            }
        }
        return mCropRect.contains(x, y) ? MOVE : NONE;
    }

    private void moveBy(float dx, float dy, RectF image) {
        // Example: a frame 5px from the image's left edge dragged 20px left gets dx = -5 and stops
        // at the edge.
        dx = Math.max(image.left - mCropRect.left, Math.min(image.right - mCropRect.right, dx));
        dy = Math.max(image.top - mCropRect.top, Math.min(image.bottom - mCropRect.bottom, dy));
        mCropRect.offset(dx, dy);
    }

    /**
     * Moves one corner to (x, y); the opposite corner stays. A fixed ratio takes the width and
     * derives the height.
     */
    private void resizeCorner(int corner, float x, float y, RectF image) {
        // The anchor is the opposite corner: corners 0 and 3 are on the left, so their anchor is
        // the right edge.
        float anchorX = (corner == 0 || corner == 3) ? mCropRect.right : mCropRect.left;
        float anchorY = (corner == 0 || corner == 1) ? mCropRect.bottom : mCropRect.top;
        x = Math.max(image.left, Math.min(image.right, x));
        y = Math.max(image.top, Math.min(image.bottom, y));
        // Absolute distances mean a drag past the anchor does not flip the frame; it stays on the
        // dragged corner's side of the anchor.
        float w = Math.max(mMinSize, Math.abs(x - anchorX));
        float h = Math.max(mMinSize, Math.abs(y - anchorY));
        // The room between the anchor and the image edge on the dragged side.
        float maxW = (corner == 0 || corner == 3) ? anchorX - image.left : image.right - anchorX;
        float maxH = (corner == 0 || corner == 1) ? anchorY - image.top : image.bottom - anchorY;
        // The room cap comes after the minimum, so a gap smaller than mMinSize wins.
        w = Math.min(w, maxW);
        h = Math.min(h, maxH);
        if (mFixedAspectRatio) {
            // Example: ratio 4:3 and w = 200 give h = 150; if maxH is 120, h becomes 120 and w
            // becomes 160.
            h = w * mAspectRatioY / mAspectRatioX;
            if (h > maxH) {
                h = maxH;
                w = h * mAspectRatioX / mAspectRatioY;
            }
        }
        // The frame grows away from the anchor toward the dragged corner.
        float left = (corner == 0 || corner == 3) ? anchorX - w : anchorX;
        float top = (corner == 0 || corner == 1) ? anchorY - h : anchorY;
        mCropRect.set(left, top, left + w, top + h);
    }
}
