/*
 * Shows rich text, built by ImageTextUtil with title icons, collapsed to defaultLine lines, with a
 * toggle that expands it to full length or collapses it back. setData either uses a known line
 * count (maxLines > 0) or measures after layout and reports the count through onGetTextLines. The
 * caller can pass that count back as maxLines on a later call. isExpand is shared by setData,
 * setIsExpand and the toggle. The toggle is hidden when the text fits within defaultLine lines.
 */
package com.prirator.android.mt.parent.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.util.DensityUtil;
import com.prirator.android.mt.parent.util.ImageTextUtil;

/**
 * UI: 可展开/收起的动态文字控件
 */
public class DynamicShowTextView extends FrameLayout {
    public static final int VIDEO_CONTENT_DESC_MAX_LINE = 6;
    public static final int MORALITY_MAX_LINE = 3;
    public static final int SHRINK_UP_STATE = 1;
    public static final int SPREAD_STATE = 2;
    private TextView mContentText;
    private TextView mMoreTv;
    private Context mContext;

    protected boolean isExpand = false;

    /**
     * This threshold is never changed in this class, so the collapsed height is always 6 lines.
     */
    private int defaultLine = VIDEO_CONTENT_DESC_MAX_LINE; // 默认最大显示行数为6

    public DynamicShowTextView(@NonNull Context context) {
        super(context);
        initData(context);
    }

    public DynamicShowTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    public DynamicShowTextView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData(context);
    }

    private void initData(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_dynamic_show_text, this);
        mContentText = (TextView) findViewById(R.id.tv_dynamic_content);
        mMoreTv = (TextView) findViewById(R.id.tv_retract_spread);

        // 点击展开
        mMoreTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flipped state is reported through onStateChange before the line count and
                // label change.
                isExpand = !isExpand;
                if (onStateChangeListener != null) {
                    onStateChangeListener.onStateChange(isExpand);
                }
                if (isExpand) {
                    // Expanding sets the height to the current layout's line count.
                    mContentText.setLines(mContentText.getLineCount());
                    mMoreTv.setText(R.string.spread_up);
                } else {
                    mContentText.setLines(defaultLine);
                    mMoreTv.setText(R.string.all_content);
                    if (onStateChangeListener != null) {
                        // onShrinkUp fires only on collapse, and only when the view's tag is an
                        // int of 0 or more. A tag of 3 gives onShrinkUp(3). A tag of another type
                        // would fail the cast.
                        if (getTag() != null && ((int) getTag()) > -1) {
                            onStateChangeListener.onShrinkUp(((int) getTag()));
                        }
                    }
                }
            }
        });

    }

    /**
     * 配置数据
     *
     * @param position
     * @param contentString
     * @param maxLines
     * @param isExpand
     */
    public void setData(int position, final String contentString, int maxLines, final boolean isExpand) {
        this.isExpand = isExpand;
        // With a known count no measuring happens. maxLines 8 is above 6, so the toggle shows and
        // the text takes 8 or 6 lines depending on isExpand. maxLines 4 hides the toggle and gives
        // 4 lines.
        if (maxLines > 0) {
            mContentText.setText(ImageTextUtil.getDynamicClazzInfoContentText(mContext, contentString,
                    R.drawable.dynamic_icon_title_left, R.drawable.dynamic_icon_title_right));
            if (maxLines > defaultLine) {
                mMoreTv.setVisibility(VISIBLE);
                if (isExpand) {
                    mContentText.setLines(maxLines);
                    mMoreTv.setText(R.string.spread_up);
                } else {
                    mContentText.setLines(defaultLine);
                    mMoreTv.setText(R.string.all_content);
                }
            } else {
                mMoreTv.setVisibility(GONE);
                mContentText.setLines(maxLines);
            }
        } else {
            mContentText.setText(ImageTextUtil.getDynamicClazzInfoContentText(mContext, contentString,
                    R.drawable.dynamic_icon_title_left, R.drawable.dynamic_icon_title_right));
            // Posting lets the new text be laid out first. If there is still no layout,
            // getLineNumber estimates the count by measuring.
            mContentText.post(new Runnable() {
                @Override
                public void run() {
                    int linesNum = 0;
                    if (mContentText.getLayout() == null) {
                        linesNum = getLineNumber();
                    } else {
                        linesNum = mContentText.getLineCount();
                    }
                    // The listener gets the count before the lines are applied, whether it was
                    // measured or estimated.
                    if (onStateChangeListener != null) {
                        onStateChangeListener.onGetTextLines(linesNum);
                    }
                    if (linesNum > defaultLine) {
                        mMoreTv.setVisibility(VISIBLE);
                        if (isExpand) {
                            mContentText.setLines(linesNum);
                            mMoreTv.setText(R.string.spread_up);
                        } else {
                            mContentText.setLines(defaultLine);
                            mMoreTv.setText(R.string.all_content);
                        }
                    } else {
                        mMoreTv.setVisibility(GONE);
                        mContentText.setLines(linesNum);
                    }

                }
            });
        }
    }

    /**
     * 根据文字控件宽度得到行数
     */
    private int getLineNumber() {
        // Estimates lines without a layout. It measures the text at most the screen width minus
        // dip2px(93), with unlimited height, then divides by line height using integer division. A
        // height of 190 px with a line height of 38 gives 5 lines.
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // 控件测量的参数
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(display.getWidth() - DensityUtil.dip2px(mContext, 100 - 7), MeasureSpec.AT_MOST); // at_most即wrap_content
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED); // unspecified
        mContentText.measure(widthMeasureSpec, heightMeasureSpec); // 测量控件
        int lineHeight = mContentText.getLineHeight();
        return mContentText.getMeasuredHeight() / lineHeight;
    }

    public interface OnStateChangeListener {
        void onShrinkUp(int position);

        void onStateChange(boolean spread);

        void onGetTextLines(int lines);
    }

    /**
     * May be null. Every use in this class checks it first.
     */
    public OnStateChangeListener onStateChangeListener;

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    /**
     * Unlike setData, this leaves the toggle's visibility alone and does not notify the listener.
     */
    public void setIsExpand(boolean isExpand) {
        this.isExpand = isExpand;
        if (isExpand) {
            mContentText.setLines(mContentText.getLineCount());
            mMoreTv.setText(R.string.spread_up);
        } else {
            mContentText.setLines(defaultLine);
            mMoreTv.setText(R.string.all_content);
        }
    }
}
