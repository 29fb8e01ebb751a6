/*
 * Shows a spinner dialog built from its own layout, with an optional line of text below it. The
 * text is kept in a field and applied to the view whenever the view exists.
 */
package com.prirator.android.mt.parent.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;

/**
 * 转圈等待框，下面可带一行提示文字。用自己的布局代替ProgressDialog的默认样式。
 */
public class SFProgressDialog extends ProgressDialog {

    /**
     * Null until onCreate, which runs when the dialog is first shown; until then showMsg only
     * keeps the text in mMsg, and onCreate applies it.
     */
    private TextView mMsgTv;
    private String mMsg;

    public SFProgressDialog(Context context) {
        this(context, null);
    }

    /**
     * @param msg 提示文字，空时只显示转圈
     */
    public SFProgressDialog(Context context, String msg) {
        super(context, R.style.vw_dialog);
        this.mMsg = msg;
        // Only outside touches are blocked; the back key can still cancel, because cancelable
        // keeps the Dialog default.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ProgressDialog's own layout is not built; this dialog shows its own.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vw_dialog_progress);
        mMsgTv = (TextView) findViewById(R.id.vw_progress_msg);
        showMsg();
    }

    public void setLoadingMsg(String msg) {
        this.mMsg = msg;
        showMsg();
    }

    /**
     * Routes ProgressDialog's setMessage into the custom text view, so both methods end up in
     * showMsg.
     */
    @Override
    public void setMessage(CharSequence message) {
        setLoadingMsg(message == null ? null : message.toString());
    }

    private void showMsg() {
        if (mMsgTv != null) {
            mMsgTv.setText(mMsg);
            // Null or empty text hides the line, leaving only the spinner.
            mMsgTv.setVisibility(TextUtils.isEmpty(mMsg) ? View.GONE : View.VISIBLE);
        }
    }
}
