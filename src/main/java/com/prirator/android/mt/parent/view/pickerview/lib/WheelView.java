/*
 * Custom-drawn vertical picker whose whole state is one pixel offset, scrollY, where each
 * itemHeight pixels is one item. A drag changes scrollY directly and a fling hands it to a
 * Scroller. Every gesture ends in snap, which aligns scrollY to a whole item and then reports
 * getCurrentItem to the listener. setAdapter and setCurrentItem move the offset without notifying.
 * In cyclic mode the offset runs far in both directions and indexes wrap; otherwise it stays
 * between the first and last item.
 */
package com.prirator.android.mt.parent.view.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.view.pickerview.adapter.WheelAdapter;

/**
 * 滚轮：上下拖动或甩动选择条目，停下时对齐到中间一项。可循环滚动，可在选中项后显示单位（如"年"）。
 */
public class WheelView extends View {

    public interface OnItemSelectedListener {
        /**
         * 滚动停下后回调选中项的下标
         */
        void onItemSelected(int index);
    }

    /**
     * The measured height holds this many rows; the middle one, between the two dividers, is the
     * selection.
     */
    private static final int VISIBLE_ITEMS = 7;
    private static final int SNAP_DURATION = 200;

    private WheelAdapter<?> adapter;
    private boolean cyclic;
    private String label;
    private OnItemSelectedListener listener;

    private final Paint outerPaint;
    private final Paint centerPaint;
    private final Paint linePaint;
    private final int itemHeight;

    /** Scroll position in pixels; item index = scrollY / itemHeight. */
    private int scrollY;
    private float lastTouchY;
    private float downTouchY;
    private final int touchSlop;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /** True while the scroller runs a fling, which is followed by a snap. */
    private boolean flinging;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, getResources().getDisplayMetrics());
        // Row height is 2.4 times the 17sp text size: at density 3 the text is 51px and rows are
        // 122px.
        itemHeight = (int) (textSize * 2.4f);
        outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerPaint.setTextSize(textSize);
        outerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setColor(getResources().getColor(R.color.vw_text_light));
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setTextSize(textSize * 1.1f);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(getResources().getColor(R.color.vw_text_dark));
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.vw_divider));
        // At least one pixel wide, so the dividers show on low-density screens.
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                flinging = true;
                // Velocity is negated because a downward fling must lower scrollY to bring earlier
                // items into view; the bounds match those of a drag.
                scroller.fling(0, scrollY, 0, (int) -velocityY, 0, 0, minScroll(), maxScroll());
                postInvalidate();
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        int count = getItemsCount();
        int current = getCurrentItem();
        scroller.forceFinished(true);
        // The index is read after the new adapter is set, so it is clamped to the new count: index
        // 30 becomes 29 for a 30-item list. Any fling or snap is stopped.
        scrollY = (count == 0 ? 0 : Math.min(current, count - 1)) * itemHeight;
        invalidate();
    }

    public WheelAdapter<?> getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            scrollY = 0;
        } else {
            // Out-of-range indexes are clamped rather than wrapped, even when cyclic.
            scrollY = Math.max(0, Math.min(count - 1, index)) * itemHeight;
        }
        scroller.forceFinished(true);
        invalidate();
    }

    /**
     * 当前（最靠近中线的）条目下标
     */
    public int getCurrentItem() {
        int count = getItemsCount();
        if (count == 0 || itemHeight == 0) {
            return 0;
        }
        // Rounding picks the item nearest the middle, so a scrollY of 1.6 rows gives position 2.
        int position = Math.round((float) scrollY / itemHeight);
        // Cyclic wraps positions, so -1 with 12 items is 11; otherwise the position is clamped.
        return cyclic ? floorMod(position, count) : Math.max(0, Math.min(count - 1, position));
    }

    /**
     * A modulo that stays in 0..n-1 for negative x: -13 with n = 12 gives -1 + 12 = 11.
     */
    private static int floorMod(int x, int n) {
        int m = x % n;
        return m < 0 ? m + n : m;
    }

    private int minScroll() {
        // A quarter of the int range leaves headroom, so adding drag or tap distances to scrollY
        // cannot overflow.
        return cyclic ? Integer.MIN_VALUE / 4 : 0;
    }

    private int maxScroll() {
        // With these bounds the first item reaches the middle at 0 and the last at count - 1 rows.
        return cyclic ? Integer.MAX_VALUE / 4 : Math.max(0, (getItemsCount() - 1) * itemHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is fixed at seven rows whatever the parent offers; the width is taken as
        // given.
        setMeasuredDimension(width, itemHeight * VISIBLE_ITEMS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // The dividers mark the middle row and are drawn even with no items.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (count == 0) {
            return;
        }
        // base is the number of whole rows scrolled and fraction the leftover pixels. floor keeps
        // fraction non-negative when scrollY is negative: -30 with 100px rows gives base -1 and
        // fraction 70.
        int base = (int) Math.floor((float) scrollY / itemHeight);
        float fraction = scrollY - base * (float) itemHeight;
        // half is 4, so nine rows are drawn, one more than fits on each side, which covers rows
        // partly scrolled into view.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int position = base + i;
            int index;
            if (cyclic) {
                index = floorMod(position, count);
            } else if (position < 0 || position >= count) {
                continue;
            } else {
                index = position;
            }
            float y = centerY + i * itemHeight - fraction;
            // Only the row within half a row of the middle uses the larger, darker paint and gets
            // the label.
            boolean center = Math.abs(y - centerY) < itemHeight / 2f;
            Paint paint = center ? centerPaint : outerPaint;
            Object item = adapter.getItem(index);
            String text = item == null ? "" : item.toString();
            // Moves the baseline by half of ascent plus descent so the glyphs are centred on y
            // instead of sitting on it.
            float baseline = y - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(text, centerX, baseline, paint);
            if (center && label != null) {
                float textWidth = paint.measureText(text);
                // centerPaint stays centred for item text, so it is switched to LEFT only to place
                // the label 4px right of the item, then restored.
                Paint.Align align = centerPaint.getTextAlign();
                centerPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(label, centerX + textWidth / 2f + 4, baseline, centerPaint);
                centerPaint.setTextAlign(align);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Flings are consumed here and never reach the ACTION_UP branch; their snap comes from
        // computeScroll.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any fling or snap and cancels the snap that would follow a
                // fling.
                scroller.forceFinished(true);
                flinging = false;
                lastTouchY = event.getY();
                downTouchY = lastTouchY;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastTouchY;
                // Only whole pixels are applied to scrollY, and the fractional part of dy carries
                // into the next move: a move of 2.6 scrolls 2 and keeps 0.6.
                lastTouchY += (int) dy;
                // A finger moving down gives a positive dy, which lowers scrollY and brings
                // earlier items to the middle.
                scrollY = Math.max(minScroll(), Math.min(maxScroll(), scrollY - (int) dy));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // While a fling runs, computeScroll handles its end, so this branch does nothing.
                if (scroller.isFinished()) {
                    // A tap above or below the middle moves that item to the middle.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(event.getY() - downTouchY) < touchSlop
                            && event.getEventTime() - event.getDownTime() < 300) {
                        // A tap moves less than the touch slop within 300ms. Its distance from the
                        // middle is rounded to rows, so a tap 2.2 rows below centres the item 2
                        // rows down.
                        int steps = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                        scrollY = Math.max(minScroll(), Math.min(maxScroll(), scrollY + steps * itemHeight));
                    }
                    snap();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Scrolls to the nearest item; the listener is told once it settles.
     */
    private void snap() {
        // Rounds to the nearest multiple of itemHeight; Math.round also handles negative offsets
        // in cyclic mode.
        int target = Math.round((float) scrollY / itemHeight) * itemHeight;
        if (target == scrollY) {
            // Already aligned, so the listener is told at once instead of running an empty
            // animation.
            notifySelected();
            return;
        }
        // Cleared so the end of this animation notifies the listener rather than snapping again.
        flinging = false;
        scroller.startScroll(0, scrollY, 0, target - scrollY, SNAP_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Runs each frame while the Scroller animates; the offset follows it and another frame
            // is requested.
            scrollY = scroller.getCurrY();
            invalidate();
            if (scroller.isFinished()) {
                onScrollEnd();
            }
        } else if (flinging) {
            onScrollEnd();
        }
    }

    private void onScrollEnd() {
        // The order is always fling, then snap, then one listener call when the snap ends.
        if (flinging) {
            flinging = false;
            snap();
        } else {
            notifySelected();
        }
    }

    private void notifySelected() {
        if (listener != null) {
            listener.onItemSelected(getCurrentItem());
        }
    }
}
