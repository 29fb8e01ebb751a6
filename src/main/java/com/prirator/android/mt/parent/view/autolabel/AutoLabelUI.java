/*
 * Lays out its children as wrapping rows: each child goes to the right of the previous one with a
 * fixed gap, and a child that would pass the right padding edge starts a new row. onMeasure and
 * onLayout walk the children in the same order and apply an equivalent wrap test, so the rows
 * placed match the height that was measured; GONE children are skipped by both. addLabel builds a
 * styled single-line TextView and inserts it; clear removes every child.
 */
package com.prirator.android.mt.parent.view.autolabel;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;

/**
 * 标签流式布局：标签依次从左到右排列，一行放不下时换行
 */
public class AutoLabelUI extends ViewGroup {

    private final int mHorizontalSpacing;
    private final int mVerticalSpacing;

    public AutoLabelUI(Context context) {
        this(context, null);
    }

    public AutoLabelUI(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoLabelUI(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both gaps are read from the same dimension, so row and column spacing are always equal.
        mHorizontalSpacing = getResources().getDimensionPixelSize(R.dimen.vw_label_spacing);
        mVerticalSpacing = getResources().getDimensionPixelSize(R.dimen.vw_label_spacing);
    }

    /**
     * 添加一个标签
     *
     * @param text     标签文字
     * @param position 插入位置，-1（或超出范围）表示加在末尾
     * @return 是否添加成功（空文字不添加）
     */
    public boolean addLabel(String text, int position) {
        if (text == null || text.length() == 0) {
            return false;
        }
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        label.setTextColor(getResources().getColor(R.color.vw_label_text));
        label.setBackgroundResource(R.drawable.vw_label_bg);
        int padH = getResources().getDimensionPixelSize(R.dimen.vw_label_padding_h);
        int padV = getResources().getDimensionPixelSize(R.dimen.vw_label_padding_v);
        label.setPadding(padH, padV, padH, padV);
        label.setSingleLine(true);
        // A position of -1 or past the end appends; a position equal to the child count also
        // appends, through addView(label, position).
        if (position < 0 || position > getChildCount()) {
            addView(label);
        } else {
            addView(label, position);
        }
        return true;
    }

    /**
     * 移除全部标签
     */
    public void clear() {
        removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an unspecified width there is no limit, so every label stays on one row.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int totalHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Width is capped at the line width, so a label wider than a row is shortened to it
            // and sits alone on its row; height is left free. Math.max guards against padding
            // wider than the view.
            measureChild(child, MeasureSpec.makeMeasureSpec(Math.max(0, maxLineWidth), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // The lineWidth > 0 check never wraps before the first child of a row. Example with a
            // 300px line and 10px gaps: 120, then 120+10+120 = 250, then 250+10+100 = 360 > 300,
            // so the third label starts row two and 250 is kept as the widest row.
            if (lineWidth > 0 && lineWidth + mHorizontalSpacing + cw > maxLineWidth) {
                // wrap to a new line
                usedWidth = Math.max(usedWidth, lineWidth);
                totalHeight += lineHeight + mVerticalSpacing;
                lineWidth = cw;
                lineHeight = ch;
            } else {
                lineWidth += (lineWidth > 0 ? mHorizontalSpacing : 0) + cw;
                lineHeight = Math.max(lineHeight, ch);
            }
        }
        // The last row is never closed inside the loop, so its width and height are added here.
        usedWidth = Math.max(usedWidth, lineWidth);
        totalHeight += lineHeight;

        // EXACTLY keeps the given width; otherwise the widest row plus padding is used, capped by
        // the size under AT_MOST.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : usedWidth + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        // resolveSize honours the height spec against the summed row heights plus padding.
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Coordinates here are relative to this view, so the right edge is its width minus the
        // right padding.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // The x > paddingLeft check puts the first child of a row in place even when it is
            // wider than the row.
            if (x > getPaddingLeft() && x + cw > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mVerticalSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + cw, y + ch);
            // The gap is added after each child, which is why the wrap test above compares x + cw
            // without adding it again.
            x += cw + mHorizontalSpacing;
            lineHeight = Math.max(lineHeight, ch);
        }
    }
}
