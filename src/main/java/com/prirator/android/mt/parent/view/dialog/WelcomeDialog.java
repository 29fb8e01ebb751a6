/*
 * Shows a centered, full-width welcome dialog with three image buttons: close, new-user
 * registration and join class. Each button dismisses the dialog if it is showing, then reports the
 * choice through an optional WelcomeDialogCallBack. The close button and the back key share one
 * path, onBackPressed, which reports onClose. Window layout is set in the constructor, but the
 * content view and listeners are wired in onCreate, so the button fields stay null until the
 * dialog is first shown.
 */
package com.prirator.android.mt.parent.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.prirator.android.mt.parent.R;

public class WelcomeDialog extends Dialog implements View.OnClickListener {

    private ImageView mDismissIv;
    private ImageView mFreshmanRegistrationIv;
    private ImageView mJoinClazzIv;
    private Context mContext;
    private WelcomeDialogCallBack mCallBack;

    public WelcomeDialog(Context context) {
        super(context, R.style.welcomeDialogStyle);
        // The context is cast to Activity, so passing any other kind of Context throws
        // ClassCastException here.
        setOwnerActivity((Activity) context);
        mContext = context;

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // Zero decor padding plus MATCH_PARENT width lets the dialog span the full screen width,
        // with height following its content.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // An outside touch cancels the dialog without going through onBackPressed, so onClose is
        // not reported in that case.
        setCanceledOnTouchOutside(true);
    }

    public WelcomeDialog setCallBack(WelcomeDialogCallBack callBack) {
        this.mCallBack = callBack;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_welcome);
        initView();
        initListener();
    }

    private void initView() {
        mDismissIv = (ImageView) findViewById(R.id.activity_welcome_close);
        mFreshmanRegistrationIv = (ImageView) findViewById(R.id.activity_welcome_freshman_regist);
        mJoinClazzIv = (ImageView) findViewById(R.id.activity_welcome_join_class);
    }

    private void initListener() {
        mDismissIv.setOnClickListener(this);
        mFreshmanRegistrationIv.setOnClickListener(this);
        mJoinClazzIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_welcome_close:
                // Routing close through onBackPressed makes the close button and the back key
                // behave the same, ending in onClose.
                onBackPressed();
                break;
            case R.id.activity_welcome_freshman_regist:
                // The dialog is dismissed before the callback runs, so the callback can open other
                // screens without this dialog still on top.
                dismissDialog();
                if (null != mCallBack) {
                    mCallBack.onFreshRegistion();
                }
                break;
            case R.id.activity_welcome_join_class:
                dismissDialog();
                if (null != mCallBack) {
                    mCallBack.onJoinClazz();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        dismissDialog();
        if (null != mCallBack) {
            mCallBack.onClose();
        }
    }

    /**
     * The isShowing guard makes repeated calls harmless, and returning this lets callers chain it
     * after setCallBack.
     */
    public WelcomeDialog showDialog() {
        if (!isShowing()) {
            WelcomeDialog.super.show();
        }
        return this;
    }

    private void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * The callback is optional; with none set, every button only dismisses the dialog.
     */
    public interface WelcomeDialogCallBack {
        void onClose();
        void onJoinClazz();
        void onFreshRegistion();
    }
}
