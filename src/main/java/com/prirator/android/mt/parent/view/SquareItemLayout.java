/*
 * Measures a RelativeLayout as a square whose side comes from the width spec, or from the height
 * spec when the width is unspecified.
 */
package com.prirator.android.mt.parent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 正方形的条目布局，子类在其中放照片等内容。宽度决定高度；
 * 子类通过布局参数给出的固定宽高同样保持为正方形。
 */
public class SquareItemLayout extends RelativeLayout {

    public SquareItemLayout(Context context) {
        super(context);
    }

    public SquareItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With an unspecified width (e.g. inside a horizontal scroller) the height decides.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // If both specs are unspecified, the size carried by the height spec is used as it is,
            // which may be 0.
            width = MeasureSpec.getSize(heightMeasureSpec);
        }
        // One EXACTLY spec for both sides ignores the incoming height; a 300px width gives a
        // 300x300 layout and children measured in it.
        int square = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        super.onMeasure(square, square);
    }
}
