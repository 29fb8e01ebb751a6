package org.taptwo.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Stand-in for ViewFlow (org.taptwo.android.widget, not served by any registry): a horizontal pager over an
 * adapter's views. It shows one view at a time, full size; a horizontal swipe moves to the next or previous one,
 * and the switch listener hears of each switch. Only what the app calls is here.
 */
public class ViewFlow extends AdapterView<Adapter> {

    /** Told when the view shown changes. */
    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    private Adapter adapter;
    private ViewSwitchListener switchListener;
    private int current;
    private View currentView;
    private float downX;
    private final int touchSlop;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            show(Math.min(current, Math.max(0, count() - 1)), false);
        }
    };

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        show(0, false);
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        this.switchListener = listener;
    }

    @Override
    public View getSelectedView() {
        return currentView;
    }

    @Override
    public void setSelection(int position) {
        show(position, true);
    }

    private int count() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private void show(int position, boolean notify) {
        removeAllViewsInLayout();
        currentView = null;
        if (position < 0 || position >= count()) {
            requestLayout();
            return;
        }
        current = position;
        currentView = adapter.getView(position, null, this);
        LayoutParams params = currentView.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(currentView, 0, params, true);
        requestLayout();
        invalidate();
        if (notify && switchListener != null) {
            switchListener.onSwitched(currentView, position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (currentView != null) {
            currentView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (currentView != null) {
            currentView.layout(0, 0, right - left, bottom - top);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
    }

    /**
     * In this stub a swipe jumps straight to the neighbouring view only when the finger lifts,
     * with no scrolling or animation in between, and only the view shown is ever built; ViewFlow
     * itself scrolls its views with a Scroller and snaps to the next or previous one.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                if (dx < -touchSlop && current + 1 < count()) {
                    show(current + 1, true);
                } else if (dx > touchSlop && current > 0) {
                    show(current - 1, true);
                }
                return true;
            default:
                return true;
        }
    }
}
