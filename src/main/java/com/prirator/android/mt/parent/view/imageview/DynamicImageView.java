/*
 * Sizes its own LinearLayout params to fit a maximum box set by setMaxHeightWidth. A resource
 * image fills the whole box with center crop. A bitmap is scaled down with its aspect ratio kept
 * until it fits the box, and a bitmap already inside the box keeps its own size. setMaxHeightWidth
 * must be called first, because the box starts at 0 by 0.
 */
package com.prirator.android.mt.parent.view.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class DynamicImageView extends ImageView {

    private int mMaxWidth = 0;
    private int mMaxHeight = 0;

    public DynamicImageView(Context context) {
        super(context);
        initDp(context);
    }

    public DynamicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDp(context);
    }

    public DynamicImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDp(context);
    }

    private void initDp(Context context) {

    }

    public void setMaxHeightWidth(int maxHeight, int maxWidth) {
        this.mMaxHeight = maxHeight;
        this.mMaxWidth = maxWidth;
        LinearLayout.LayoutParams RlParams = new LinearLayout.LayoutParams(mMaxWidth, mMaxHeight);
        setLayoutParams(RlParams);
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        setScaleType(ScaleType.CENTER_CROP);
        // A resource image always takes exactly the maximum box, whatever its own size.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mMaxWidth, mMaxHeight);
        setLayoutParams(params);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // bm must not be null; its size is read after super has already set it.
        int orignalWidth = bm.getWidth();
        int originalHeight = bm.getHeight();
        // Example with a 300 by 200 box: a 600 by 400 bitmap is capped to width 300, giving height
        // 300 * 400 / 600 = 200, and passes the height check. A 100 by 400 bitmap skips this
        // branch and the height cap gives width 200 * 100 / 400 = 50 and height 200.
        if (orignalWidth >= originalHeight && orignalWidth >= mMaxWidth) {
            originalHeight = mMaxWidth * originalHeight / orignalWidth;
            orignalWidth = mMaxWidth;
        }
        // This runs after the width cap, so a wide bitmap can shrink twice. With a 300 by 100 box,
        // 600 by 400 first becomes 300 by 200, then 100 * 300 / 200 = 150 by 100.
        if (originalHeight > mMaxHeight) {
            orignalWidth = mMaxHeight * orignalWidth / originalHeight;
            originalHeight = mMaxHeight;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(orignalWidth, originalHeight);
        setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
