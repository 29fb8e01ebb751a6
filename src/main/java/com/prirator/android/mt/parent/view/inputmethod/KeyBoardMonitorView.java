/*
 * Infers on-screen keyboard visibility from changes in this layout's height. A shrink is reported
 * to the registered listener as shown and a growth as hidden, and the last reported state is kept
 * for isKeyboardShowing.
 */
package com.prirator.android.mt.parent.view.inputmethod;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

public class KeyBoardMonitorView extends RelativeLayout {

    private static final String TAG = "KeyBoard";
    /**
     * Stays false until a height shrink is seen while a listener is set.
     */
    private boolean isKeyboardShowing = false;
    private OnKeyBoardChangedListener onKeyBoardChangedListener;

    public void setOnKeyBoardChangedListener(OnKeyBoardChangedListener onKeyBoardChangedListener) {
        this.onKeyBoardChangedListener = onKeyBoardChangedListener;
    }

    public KeyBoardMonitorView(Context context) {
        super(context);
    }

    public KeyBoardMonitorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyBoardMonitorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, String.format("onResize w=%d, h=%d, oldw=%d, oldh=%d", w, h, oldw, oldh));

        if (onKeyBoardChangedListener != null) {
            // Only height is compared, so a width-only resize fires nothing; the first layout
            // arrives with oldh 0, so it reports a hide.
            if (h < oldh) {
                onKeyBoardChangedListener.onKeyBoardShow();
                // Set after the callback, so isKeyboardShowing still returns the old value inside
                // onKeyBoardShow; with no listener set, the flag never changes.
                isKeyboardShowing = true;
            } else if (h > oldh) {
                onKeyBoardChangedListener.onKeyBoardHide();
                isKeyboardShowing = false;
            }
        }
    }

    public boolean isKeyboardShowing() {
        return isKeyboardShowing;
    }

    public interface OnKeyBoardChangedListener {
        /**
         * 键盘显示
         */
        void onKeyBoardShow();

        /**
         * 键盘隐藏
         */
        void onKeyBoardHide();
    }
}
