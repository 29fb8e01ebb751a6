/*
 * Wraps a PopupWindow that drops down below an anchor view (mView) and turns an arrow view
 * (mDownOrUpView) half a turn when shown and again when hidden. Subclasses must call
 * initPopupWindow before show or hide, because both read mPopupWindow without a null check. init
 * is the abstract hook for building the content. Any dismissal reaches hide through the dismiss
 * listener, so the arrow turns back.
 */
package com.prirator.android.mt.parent.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.prirator.android.lib.ActivityManager;
import com.prirator.android.mt.parent.R;

/**
 * 列表悬浮窗抽象类
 */
public abstract class BaseListPopupWindow implements View.OnClickListener {


    /**
     * Context
     */
    protected Context mContext;

    /**
     * 点击弹出popupwindow的view
     */
    protected View mView;

    /**
     * ListView
     */
    protected ListView mListView;

    /**
     * 关联的弹出框
     */
    protected PopupWindow mPopupWindow;

    /**
     * 箭头变更view
     */
    protected View mDownOrUpView;

    public BaseListPopupWindow(Context context, View downOrUpView, View view) {
        mContext = context;
        mDownOrUpView = downOrUpView;
        mView = view;
    }

    /**
     * 展示窗体
     */
    public void show() {
        // Returning early keeps a second show from replaying the arrow turn while the window is
        // already up.
        if (mPopupWindow.isShowing()) {
            return;
        }
        setLoadAnimator();
        // On N and later the window is placed by hand. location[1] is the anchor's top in window
        // coordinates, and adding its height gives its bottom edge: top 200 and height 48 give y
        // 248. x is 0 because the width matches the parent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            mView.getLocationInWindow(location);
            mPopupWindow.showAtLocation(ActivityManager.getInstance()
                    .getLastActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY,
                    0, location[1] + mView.getHeight());
        } else {
            mPopupWindow.showAsDropDown(mView);
        }
    }

    /**
     * 隐藏窗体
     */
    public void hide() {
        // The check lets hide run whether or not the window is up, and the arrow is turned back
        // either way.
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        retLoadAnimator();
    }

    protected void initPopupWindow(View view, int height) {
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());// 这样做才能点击外部取消PopupWindow
        mPopupWindow.setAnimationStyle(R.style.login_popupwindow);
        // Sending every dismissal (outside tap, back key, onClick) through hide keeps the arrow in
        // step with the window.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                hide();
            }
        });
    }

    /**
     * 设置动画
     * 向下 to 向上
     */
    private void setLoadAnimator() {
        // Resetting to 0 first makes each turn start from the down position, even if an earlier
        // animation was cut short.
        mDownOrUpView.setRotation(0f);
        mDownOrUpView.animate().rotation(180f).setDuration(300).start();
    }

    /**
     * 设置动画
     * 向上 to 向下
     */
    private void retLoadAnimator() {
        // It ends at 360, which looks the same as 0, so the next show's reset to 0 causes no
        // visible jump.
        mDownOrUpView.setRotation(180f);
        mDownOrUpView.animate().rotation(360f).setDuration(300).start();
    }

    /**
     * 初始化
     */
    protected abstract void init();

    /**
     * The null check lets this fire before initPopupWindow has created the window.
     */
    @Override
    public void onClick(View view) {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
