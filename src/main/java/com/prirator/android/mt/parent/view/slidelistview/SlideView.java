/*
 * A list row that scrolls its own content sideways to reveal a button holder laid out past its
 * right edge. SlideListView feeds it touches. A down records the start point. A move past the
 * touch slop that is more horizontal than vertical turns the gesture into a slide, and the row
 * then scrolls between 0 and the holder's width. Up or cancel snaps it open or shut with a
 * Scroller, which computeScroll animates. An OnSlideListener hears the start, open and closed
 * states, and shrink, close and reset let the owner close a row animated or instantly.
 */
package com.prirator.android.mt.parent.view.slidelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.prirator.android.mt.parent.R;

/**
 * 可左滑露出操作按钮（left_holder、right_holder）的列表条目。
 * 触摸事件由{@link SlideListView}转来（onRequireTouchEvent）。
 */
public class SlideView extends LinearLayout {

    /**
     * Receives the row and one of the SLIDE_STATUS_* codes. START_SCROLL arrives on every touch
     * down, before it is known whether the touch will slide at all.
     */
    public interface OnSlideListener {
        int SLIDE_STATUS_OFF = 0;
        int SLIDE_STATUS_START_SCROLL = 1;
        int SLIDE_STATUS_ON = 2;

        /**
         * @param view   滑动的条目
         * @param status SLIDE_STATUS_*
         */
        void onSlide(View view, int status);
    }

    /**
     * Snap animation length in milliseconds, as passed to Scroller.startScroll.
     */
    private static final int SNAP_DURATION = 200;

    private final LinearLayout mContentLl;
    private final View mHolder;
    private final Scroller mScroller;
    /**
     * Distance in pixels a finger may move before the touch can count as a drag, scaled to the
     * screen.
     */
    private final int mTouchSlop;
    private OnSlideListener mOnSlideListener;

    /**
     * Previous x of the gesture, used to get a per-move delta; mDownX and mDownY hold the down
     * point that the slop test measures from.
     */
    private int mLastX;
    private int mDownX;
    private int mDownY;
    /** True if the last touch moved the item instead of being a click. */
    private boolean mIsMoveClick;

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LayoutInflater.from(context).inflate(R.layout.vw_slide_view, this, true);
        mContentLl = (LinearLayout) findViewById(R.id.vw_slide_content_ll);
        mHolder = findViewById(R.id.vw_slide_holder_ll);
    }

    /**
     * 条目本身的内容
     */
    public void setContentView(View view) {
        mContentLl.removeAllViews();
        mContentLl.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.mOnSlideListener = listener;
    }

    public boolean ismIsMoveClick() {
        return mIsMoveClick;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content takes the whole row; the holder lies to its right, outside the row.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        mContentLl.getLayoutParams().width = width;
        // Measured with an UNSPECIFIED width, the horizontal layout sums the content's full row
        // width and the holder's width instead of squeezing both into the row.
        // setMeasuredDimension then cuts the row back to the given width.
        super.onMeasure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
        setMeasuredDimension(width, getMeasuredHeight());
    }

    private int holderWidth() {
        // Read from the laid-out view, so it is 0 before the first layout, and the clamp in
        // onRequireTouchEvent keeps the row shut until then.
        return mHolder.getWidth();
    }

    /**
     * 平滑收起
     */
    public void shrink() {
        // A row that is already closed is left alone and produces no OFF notice.
        if (getScrollX() != 0) {
            smoothScrollTo(0);
            notifySlide(OnSlideListener.SLIDE_STATUS_OFF);
        }
    }

    /**
     * 立即收起（复用条目时调用）
     */
    public void reset() {
        // Stops any snap in progress first; otherwise computeScroll would move the reused row away
        // from 0 again.
        mScroller.forceFinished(true);
        scrollTo(0, 0);
        mIsMoveClick = false;
    }

    /**
     * 已收起时返回true；展开时收起它并返回false（这次点击用于收起）
     */
    public boolean close() {
        if (getScrollX() != 0) {
            shrink();
            return false;
        }
        return true;
    }

    /**
     * 由SlideListView转来的触摸事件
     */
    public void onRequireTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsMoveClick = false;
                // A row grabbed mid-snap freezes where it is, so the finger continues from the
                // current scroll position.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mDownX = x;
                mDownY = y;
                mLastX = x;
                notifySlide(OnSlideListener.SLIDE_STATUS_START_SCROLL);
                break;
            case MotionEvent.ACTION_MOVE: {
                // The delta is taken from the previous event, not the down. mLastX is updated even
                // before the drag is recognised, so the first scrolling step does not jump.
                int dx = x - mLastX;
                mLastX = x;
                // E.g. with a slop of 8, moving 20 px left and 5 px down starts a slide, but 20 px
                // left and 25 px down does not, and the list keeps the vertical scroll. Once set,
                // the flag stays true until the next down.
                if (!mIsMoveClick && Math.abs(x - mDownX) > mTouchSlop
                        && Math.abs(x - mDownX) > Math.abs(y - mDownY)) {
                    mIsMoveClick = true;
                }
                if (mIsMoveClick) {
                    // A finger moving left gives a negative dx, so scrollX grows and the content
                    // moves left. E.g. holder 200, scrollX 190, dx -30 gives 220, which is clamped
                    // to 200.
                    int newScrollX = Math.max(0, Math.min(holderWidth(), getScrollX() - dx));
                    scrollTo(newScrollX, 0);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Past half the buttons: stay open, otherwise close.
                boolean open = getScrollX() > holderWidth() / 2;
                smoothScrollTo(open ? holderWidth() : 0);
                notifySlide(open ? OnSlideListener.SLIDE_STATUS_ON : OnSlideListener.SLIDE_STATUS_OFF);
                break;
            }
            default:
                break;
        }
    }

    private void notifySlide(int status) {
        if (mOnSlideListener != null) {
            mOnSlideListener.onSlide(this, status);
        }
    }

    private void smoothScrollTo(int destX) {
        int scrollX = getScrollX();
        // The Scroller only computes positions. invalidate leads to a redraw, which calls
        // computeScroll to move the view.
        mScroller.startScroll(scrollX, 0, destX - scrollX, 0, SNAP_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame moves the view to the scroller's current point and asks for another frame,
        // until the animation reports it is done.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }
}
