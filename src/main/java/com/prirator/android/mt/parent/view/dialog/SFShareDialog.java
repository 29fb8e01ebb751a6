/*
 * Shows a full-width share dialog at the bottom of the screen, with a cancel button and two share
 * targets, circle and session, each made of a layout, an icon and a label. The constructor sizes
 * the window, and onCreate inflates the layout, looks up the views and sends every click to this
 * dialog's onClick. A click on a target's layout or label is passed on to that target's icon
 * through performClick, so only the icon case calls the listener and then dismisses. Cancel only
 * dismisses.
 */
package com.prirator.android.mt.parent.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;

/**
 * 自定义dialog
 *
 */

public class SFShareDialog extends Dialog implements View.OnClickListener {

    private SFShareDialogItemSelected listener;

    private TextView tvCancel;
    private LinearLayout mWeChatCircleLl;
    private LinearLayout mWeChatSessionLl;
    private ImageView mWeChatCircleIv;
    private ImageView mWeChatSessionIv;
    private TextView mWeChatCircleTv;
    private TextView mWeChatSessionTv;

    private Context context;

    public SFShareDialog(Context context) {
        super(context, R.style.FilterDialogStyle);
        this.context = context;

        // The window is set up before show: it sits at the bottom edge, spans the screen width and
        // is only as tall as its content.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_share_dialog);

        // initView must run before initListener, which uses the fields that initView fills.
        initView();

        initListener();
    }

    private void initView() {
        tvCancel = (TextView) findViewById(R.id.tv_sf_share_dialog_cancel);
        mWeChatCircleLl = (LinearLayout) findViewById(R.id.ll_wechat_friend_circle);
        mWeChatSessionLl = (LinearLayout) findViewById(R.id.ll_wechat_friend_session);
        mWeChatCircleIv = (ImageView) findViewById(R.id.iv_wechat_friend_circle);
        mWeChatSessionIv = (ImageView) findViewById(R.id.iv_wechat_friend_session);
        mWeChatCircleTv = (TextView) findViewById(R.id.tv_wechat_friend_circle);
        mWeChatSessionTv = (TextView) findViewById(R.id.tv_wechat_friend_session);
    }

    private void initListener() {
        tvCancel.setOnClickListener(this);
        mWeChatCircleLl.setOnClickListener(this);
        mWeChatSessionLl.setOnClickListener(this);
        mWeChatCircleIv.setOnClickListener(this);
        mWeChatSessionIv.setOnClickListener(this);
        mWeChatCircleTv.setOnClickListener(this);
        mWeChatSessionTv.setOnClickListener(this);
    }

    public void setOnItemSelectedListener(SFShareDialogItemSelected listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sf_share_dialog_cancel:
                if (isShowing()) {
                    dismiss();
                }
                break;
            case R.id.ll_wechat_friend_circle:
            case R.id.tv_wechat_friend_circle:
                // performClick calls this same onClick with the icon view, so the listener fires
                // once, through the icon case.
                mWeChatCircleIv.performClick();
                break;
            case R.id.ll_wechat_friend_session:
            case R.id.tv_wechat_friend_session:
                mWeChatSessionIv.performClick();
                break;
            // The listener is optional; the dialog is dismissed even when none is set.
            case R.id.iv_wechat_friend_circle:
                if (listener != null) {
                    listener.onSharedByCircle();
                }
                dismiss();
                break;
            case R.id.iv_wechat_friend_session:
                if (listener != null) {
                    listener.onSharedBySession();
                }
                dismiss();
                break;
        }
    }

    /**
     * Exactly one of these methods is called for each share tap, before the dialog is dismissed.
     */
    public interface SFShareDialogItemSelected {
        void onSharedByCircle();
        void onSharedBySession();
    }

}
