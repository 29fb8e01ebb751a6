/*
 * Shows a text body that folds to MAX_COLLAPSED_LINES lines, with a toggle link below it, when the
 * text is longer than that. setText only records the wanted state and raises mRelayout. The next
 * onMeasure measures the text with no line limit, and only when it takes more lines than the limit
 * does it apply the limit (if collapsed), show the toggle and measure again. A click on the toggle
 * flips mCollapsed, updates the label and limit directly, and reports the new state so the caller
 * can pass it back through setText when a list row is reused.
 */
package com.prirator.android.mt.parent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;

/**
 * 可展开/收起的文本：超过{@link #MAX_COLLAPSED_LINES}行时折叠，并显示"全文"/"收起"按钮。
 * 展开状态由调用方保存（列表复用时通过setText(text, collapsed)恢复）。
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    public interface OnExpandStateChangeListener {
        /**
         * @param textView   正文TextView
         * @param isExpanded 点击后是否为展开状态
         */
        void onExpandStateChanged(TextView textView, boolean isExpanded);
    }

    /** 折叠时显示的行数 */
    public static final int MAX_COLLAPSED_LINES = 6;

    private TextView mContentTv;
    private TextView mToggleTv;

    /**
     * Only has a visible effect once a measure pass has found the text longer than
     * MAX_COLLAPSED_LINES; shorter text is never limited.
     */
    private boolean mCollapsed = true;
    /** Set by setText; the next measure pass decides whether the toggle is needed. */
    private boolean mRelayout;

    /**
     * Optional; onClick checks for null before calling it.
     */
    private OnExpandStateChangeListener mListener;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mContentTv = new TextView(context);
        mContentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mContentTv.setTextColor(getResources().getColor(R.color.vw_text_dark));
        mContentTv.setLineSpacing(0, 1.2f);
        addView(mContentTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mToggleTv = new TextView(context);
        mToggleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mToggleTv.setTextColor(getResources().getColor(R.color.vw_text_link));
        mToggleTv.setPadding(0, 8, 0, 8);
        mToggleTv.setVisibility(GONE);
        mToggleTv.setOnClickListener(this);
        addView(mToggleTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * @param text      正文
     * @param collapsed true为折叠显示
     */
    public void setText(CharSequence text, boolean collapsed) {
        mCollapsed = collapsed;
        mRelayout = true;
        mContentTv.setText(text);
        // The label follows the wanted state right away, even though the toggle stays hidden until
        // onMeasure counts the lines.
        mToggleTv.setText(collapsed ? R.string.vw_expand_text_all : R.string.vw_expand_text_collapse);
        // For null or empty text the whole view is GONE; onMeasure then skips the line check and
        // mRelayout stays raised until the view is shown again.
        setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
        requestLayout();
    }

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Unlike setText, a click does not raise mRelayout: the line count is already known, so
        // the limit is set here and a plain measure follows.
        mCollapsed = !mCollapsed;
        mToggleTv.setText(mCollapsed ? R.string.vw_expand_text_all : R.string.vw_expand_text_collapse);
        mContentTv.setMaxLines(mCollapsed ? MAX_COLLAPSED_LINES : Integer.MAX_VALUE);
        requestLayout();
        if (mListener != null) {
            // Passes the state after the click, so true means the body now shows every line.
            mListener.onExpandStateChanged(mContentTv, !mCollapsed);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Plain measuring when no new text has arrived, which keeps the limit set by onClick.
        if (!mRelayout || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        mRelayout = false;
        // Measure the whole text first to learn how many lines it takes.
        mToggleTv.setVisibility(GONE);
        // Any limit left from an earlier text or click is lifted so the measure below counts the
        // lines of the whole text.
        mContentTv.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a 4-line text stops here with no limit and the toggle gone; a 9-line text goes
        // on to get the toggle.
        if (mContentTv.getLineCount() <= MAX_COLLAPSED_LINES) {
            return;
        }
        if (mCollapsed) {
            mContentTv.setMaxLines(MAX_COLLAPSED_LINES);
        }
        mToggleTv.setVisibility(VISIBLE);
        // Second pass so the measured height reflects the limited body and the now-visible toggle.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
