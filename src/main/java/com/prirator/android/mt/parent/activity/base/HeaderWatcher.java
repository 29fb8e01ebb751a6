/*
 * Hides a header view and shows it once it differs from how it looked when the watcher was built.
 * Differences are found by comparing text snapshots of the header's view tree. A check runs on
 * demand, and on every global layout between attach and either the first change or detach. Once
 * the header is shown, the watcher removes its listener and every later check returns at once.
 */
package com.prirator.android.mt.parent.activity.base;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 标题栏按需显示：BaseActivity / BaseFragment 的标题栏开始时隐藏，页面第一次设置它
 * （标题、按钮、箭头、颜色等任何变化）后显示。不使用标题栏的页面（闪屏、登录、只放Fragment的页面、
 * 放在别的页面里的列表Fragment）就没有标题栏。
 * 检查时机：页面初始化之后，以及之后每次布局（异步设置的标题）。显示后不再检查。
 */
class HeaderWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View mHeader;
    /**
     * Snapshot taken before the page touches the header.
     */
    private final String mPristine;
    /**
     * Once true it is never reset, so a shown header is never hidden again by this class.
     */
    private boolean mUsed;
    /**
     * Prevents registering twice, and prevents removing a listener that was never added.
     */
    private boolean mAttached;

    /**
     * 在页面设置标题栏之前创建，记下标题栏的初始状态
     */
    HeaderWatcher(View header) {
        this.mHeader = header;
        this.mPristine = snapshot(header);
        // Hiding the header after the snapshot does not count as a change, because the root's
        // visibility is left out of the fingerprint.
        mHeader.setVisibility(View.GONE);
    }

    /**
     * 开始在每次布局后检查
     */
    void attach() {
        // Skips registering when the header is already shown or the listener is already in place,
        // but still checks once so earlier changes show immediately.
        if (!mUsed && !mAttached) {
            mHeader.getViewTreeObserver().addOnGlobalLayoutListener(this);
            mAttached = true;
        }
        check();
    }

    void detach() {
        if (mAttached) {
            mHeader.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            mAttached = false;
        }
    }

    /**
     * 标题栏与初始状态不同就显示它
     */
    void check() {
        if (mUsed) {
            return;
        }
        // Any difference in the string counts, including a child being hidden or shown.
        if (!mPristine.equals(snapshot(mHeader))) {
            mUsed = true;
            mHeader.setVisibility(View.VISIBLE);
            detach();
        }
    }

    @Override
    public void onGlobalLayout() {
        check();
    }

    /**
     * Depth-first walk that writes each view's state into one string.
     */
    private static String snapshot(View header) {
        StringBuilder sb = new StringBuilder();
        append(sb, header, true);
        return sb.toString();
    }

    private static void append(StringBuilder sb, View v, boolean root) {
        // The header's own visibility is managed here, so only its children's is compared.
        if (!root) {
            sb.append(v.getVisibility());
        }
        sb.append(v.isEnabled() ? 'e' : 'd');
        Drawable bg = v.getBackground();
        if (bg instanceof ColorDrawable) {
            // Colour backgrounds compare by value, so setBackgroundColor(Color.RED) turns "#<old>"
            // into "#-65536". Other drawables compare by identity, so swapping a drawable counts
            // but changing its state does not. A null background gives 0.
            sb.append('#').append(((ColorDrawable) bg).getColor());
        } else {
            sb.append('@').append(System.identityHashCode(bg));
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            // Text and current text colour; setting the title "Home" turns "[|c]" into "[Home|c]".
            sb.append('[').append(tv.getText()).append('|').append(tv.getCurrentTextColor()).append(']');
        } else if (v instanceof ImageView) {
            ImageView iv = (ImageView) v;
            // Image drawable identity and the view's alpha.
            sb.append('{').append(System.identityHashCode(iv.getDrawable())).append('|').append(iv.getAlpha()).append('}');
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            // Parentheses keep the tree shape in the string, so adding, removing or reordering
            // children changes it.
            sb.append('(');
            for (int i = 0; i < group.getChildCount(); i++) {
                append(sb, group.getChildAt(i), false);
            }
            sb.append(')');
        }
    }
}
