/*
 * State overlay for a page or list that shows one of loading, error, empty or success, or hides
 * itself. Every show path ends in show(), which records mCurrStatus, makes the overlay visible and
 * hides the content view given to setContentView. show() also picks the progress bar, image and
 * the two text lines for that status; setGone reverses all of this. Tapping the overlay while it
 * shows an error switches back to loading and calls the LoadingRefreshListener. The ILoadView
 * interface is declared here for pages that drive such an overlay, but this class does not
 * implement it.
 */
package com.prirator.android.mt.parent.view.loadview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;

/**
 * 列表和页面的加载状态层：加载中、加载失败（点击刷新）、空数据、成功提示。
 * 显示这些状态时盖住内容（通过setContentView设置的内容视图会被隐藏），setGone后露出内容。
 */
public class SFLoadingView extends LinearLayout implements View.OnClickListener {

    public enum LOADING_STATUS {
        LOADING, ERROR, EMPTY, SUCCESS, GONE
    }

    /**
     * 失败状态下点击时回调
     */
    public interface LoadingRefreshListener {
        void doRefresh();
    }

    /**
     * 带加载状态层的页面的通用接口，参数为要显示的文字资源（-1表示默认文字）
     */
    public interface ILoadView {
        void showLoading(int resId);

        void showError(int resId);

        void showEmpty(int resId);

        void showNetError(int resId);

        void hideLoadView();
    }

    private ProgressBar mProgressBar;
    private ImageView mImageIv;
    private TextView mMsgTv;
    private TextView mSubMsgTv;

    private View mContentView;
    private LoadingRefreshListener mRefreshListener;
    /**
     * Starts as GONE, so content set before any show call stays visible.
     */
    private LOADING_STATUS mCurrStatus = LOADING_STATUS.GONE;

    public SFLoadingView(Context context) {
        this(context, null);
    }

    public SFLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Keeps an XML background; only a view without one gets the default.
        if (getBackground() == null) {
            setBackgroundResource(R.color.vw_loading_bg);
        }
        LayoutInflater.from(context).inflate(R.layout.vw_loading_view, this, true);
        mProgressBar = (ProgressBar) findViewById(R.id.vw_loading_pb);
        mImageIv = (ImageView) findViewById(R.id.vw_loading_iv);
        mMsgTv = (TextView) findViewById(R.id.vw_loading_msg_tv);
        mSubMsgTv = (TextView) findViewById(R.id.vw_loading_sub_tv);
        // Clickable so touches do not fall through to the content below.
        setClickable(true);
        setOnClickListener(this);
        // When added from code without params, the overlay fills its parent and so covers the
        // content area.
        if (getLayoutParams() == null) {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * 设置被本视图替换显示的内容视图：显示状态时内容隐藏，setGone时内容显示
     */
    public void setContentView(View contentView) {
        this.mContentView = contentView;
        if (mContentView != null) {
            // Syncs the content with the current state: it is hidden while a status shows and
            // visible after setGone or before any show call.
            mContentView.setVisibility(mCurrStatus == LOADING_STATUS.GONE ? VISIBLE : GONE);
        }
    }

    public void setRefreshListener(LoadingRefreshListener listener) {
        this.mRefreshListener = listener;
    }

    public LOADING_STATUS getCurrStatus() {
        return mCurrStatus;
    }

    public void showLoading() {
        showLoading(R.string.vw_loading);
    }

    public void showLoading(int msgResId) {
        showLoading(getContext().getString(msgResId));
    }

    public void showLoading(String msg) {
        // Image id 0 means no image; the progress bar alone marks the loading state.
        show(LOADING_STATUS.LOADING, 0, msg, null);
    }

    public void showErr(int msgResId) {
        showErr(getContext().getString(msgResId));
    }

    public void showErr(String msg) {
        // A message given alone gets the default tap-to-refresh second line.
        showErr(msg, getContext().getString(R.string.vw_click_refresh));
    }

    /**
     * @param msgResId    失败说明
     * @param subMsgResId 第二行提示，如"点击刷新"
     */
    public void showErr(int msgResId, int subMsgResId) {
        showErr(getContext().getString(msgResId), getContext().getString(subMsgResId));
    }

    public void showErr(String msg, int subMsgResId) {
        showErr(msg, getContext().getString(subMsgResId));
    }

    private void showErr(String msg, String subMsg) {
        show(LOADING_STATUS.ERROR, R.drawable.vw_loading_error, msg, subMsg);
    }

    public void showEmpty(int msgResId) {
        show(LOADING_STATUS.EMPTY, R.drawable.vw_loading_empty, getContext().getString(msgResId), null);
    }

    /**
     * 只显示空背景图，不带文字
     */
    public void showEmptyBg() {
        // Both texts are null, so setText hides both lines and only the image shows.
        show(LOADING_STATUS.EMPTY, R.drawable.vw_loading_empty, null, null);
    }

    /**
     * 操作成功的提示（标题 + 说明）
     */
    public void showSuccessMsg(int titleResId, int contentResId) {
        show(LOADING_STATUS.SUCCESS, R.drawable.vw_loading_success,
                getContext().getString(titleResId), getContext().getString(contentResId));
    }

    /**
     * 隐藏状态层，露出内容
     */
    public void setGone() {
        mCurrStatus = LOADING_STATUS.GONE;
        setVisibility(GONE);
        if (mContentView != null) {
            mContentView.setVisibility(VISIBLE);
        }
    }

    private void show(LOADING_STATUS status, int imageResId, String msg, String subMsg) {
        mCurrStatus = status;
        setVisibility(VISIBLE);
        if (mContentView != null) {
            mContentView.setVisibility(GONE);
        }
        mProgressBar.setVisibility(status == LOADING_STATUS.LOADING ? VISIBLE : GONE);
        // 0 is treated as no image and hides the ImageView.
        if (imageResId != 0) {
            mImageIv.setImageResource(imageResId);
            mImageIv.setVisibility(VISIBLE);
        } else {
            mImageIv.setVisibility(GONE);
        }
        setText(mMsgTv, msg);
        setText(mSubMsgTv, subMsg);
    }

    private static void setText(TextView tv, String text) {
        tv.setText(text);
        // Null or empty text hides the line instead of leaving a blank gap.
        tv.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only a failed load can be retried by tapping.
        if (mCurrStatus == LOADING_STATUS.ERROR && mRefreshListener != null) {
            // Switches to loading before calling the listener, so a second tap during the retry
            // does nothing because the status is no longer ERROR.
            showLoading();
            mRefreshListener.doRefresh();
        }
    }
}
