/*
 * Builds a prompt dialog whose views are inflated once in the constructor, so the text setters
 * work before or after show(). The theme decides which of the title, input box, single button and
 * cancel/ok row are visible, and each setter returns the dialog so calls can be chained. A button
 * click reads the input box, dismisses the dialog as the theme requires, and then reports to the
 * listener with the integer tag from setTag, which is 0 until it is set.
 */
package com.prirator.android.mt.parent.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;

/**
 * 通用提示框。按主题显示或隐藏标题、输入框，以及单个按钮或"取消/确定"两个按钮。
 * 视图在构造时创建，所以show()前后都可以修改文字。
 */
public class SFAlertDialog extends Dialog implements View.OnClickListener {

    /**
     * HAS_TITLE / NO_TITLE：是否显示标题；ONE：单个按钮（singleOk）；TWO：取消+确定；
     * TWO_INPUT：带密码输入框的两个按钮
     */
    public enum MTDIALOG_THEME {
        HAS_TITLE_ONE, HAS_TITLE_TWO, NO_TITLE_ONE, NO_TITLE_TWO, NO_TITLE_TWO_INPUT
    }

    public interface SFAlertDialogListener {
        /**
         * 点击"确定"（两个按钮时）
         *
         * @param inputText 输入框的文字，没有输入框时为空串
         * @param tag       setTag设置的值
         */
        void clickOk(String inputText, int tag);

        /**
         * 点击唯一的按钮（单按钮主题）
         */
        void singleOk(String inputText, int tag);

        /**
         * 点击"取消"
         */
        void clickCancel(int tag);
    }

    private TextView mTitleTv;
    private TextView mContentTv;
    private EditText mInputEdt;
    private View mTwoBtnLl;
    private TextView mCancelTv;
    private TextView mOkTv;
    private TextView mSingleTv;

    /**
     * Null until the constructor's setDialogTheme call; setTitle relies on that null to skip the
     * visibility update while no theme is known yet.
     */
    private MTDIALOG_THEME mTheme;
    private int mTag;
    private SFAlertDialogListener mListener;

    /**
     * 无标题、两个按钮
     */
    public SFAlertDialog(Context context, String content) {
        this(context, null, content, null, MTDIALOG_THEME.NO_TITLE_TWO);
    }

    public SFAlertDialog(Context context, String content, MTDIALOG_THEME theme) {
        this(context, null, content, null, theme);
    }

    /**
     * 有标题、两个按钮
     */
    public SFAlertDialog(Context context, String title, String content) {
        this(context, title, content, null, MTDIALOG_THEME.HAS_TITLE_TWO);
    }

    /**
     * @param singleBtnText 单按钮主题下按钮的文字，null时用默认的"确定"
     */
    public SFAlertDialog(Context context, String title, String content, String singleBtnText, MTDIALOG_THEME theme) {
        super(context, R.style.vw_dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vw_dialog_alert);
        mTitleTv = (TextView) findViewById(R.id.vw_alert_title);
        mContentTv = (TextView) findViewById(R.id.vw_alert_content);
        mInputEdt = (EditText) findViewById(R.id.vw_alert_input);
        mTwoBtnLl = findViewById(R.id.vw_alert_two_btn_ll);
        mCancelTv = (TextView) findViewById(R.id.vw_alert_cancel);
        mOkTv = (TextView) findViewById(R.id.vw_alert_ok);
        mSingleTv = (TextView) findViewById(R.id.vw_alert_single);
        mCancelTv.setOnClickListener(this);
        mOkTv.setOnClickListener(this);
        mSingleTv.setOnClickListener(this);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The window is 80% of the screen width, so a 1080-pixel-wide display gives a dialog
            // 864 pixels wide.
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
            window.setAttributes(lp);
        }

        // Title and content are set before the theme; the theme call at the end then decides title
        // visibility once both are known.
        setTitle(title);
        setContent(content);
        // A null button text keeps whatever text the layout gives the single button.
        if (singleBtnText != null) {
            setSingleBtnText(singleBtnText);
        }
        setDialogTheme(theme);
    }

    /**
     * Null becomes an empty string, and an empty title stays hidden even under a HAS_TITLE theme.
     */
    public SFAlertDialog setTitle(String title) {
        mTitleTv.setText(title == null ? "" : title);
        if (mTheme != null) {
            updateTitleVisibility();
        }
        return this;
    }

    private void updateTitleVisibility() {
        // The title is visible only with both a HAS_TITLE theme and non-empty text: HAS_TITLE_TWO
        // with a null title shows no title row, and NO_TITLE_ONE hides the title even when it has
        // text.
        boolean hasTitle = mTheme == MTDIALOG_THEME.HAS_TITLE_ONE || mTheme == MTDIALOG_THEME.HAS_TITLE_TWO;
        mTitleTv.setVisibility(hasTitle && !TextUtils.isEmpty(mTitleTv.getText()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Routes the framework's setTitle into the layout's title view through the String overload,
     * instead of the window title.
     */
    @Override
    public void setTitle(CharSequence title) {
        setTitle(title == null ? null : title.toString());
    }

    public SFAlertDialog setContent(String content) {
        mContentTv.setText(content == null ? "" : content);
        return this;
    }

    /**
     * 切换主题：决定标题、输入框和按钮的显示
     */
    public SFAlertDialog setDialogTheme(MTDIALOG_THEME theme) {
        // A null theme falls back to NO_TITLE_TWO. Only the two ONE themes show the single button;
        // every other theme, including the input one, shows the cancel/ok row.
        this.mTheme = theme == null ? MTDIALOG_THEME.NO_TITLE_TWO : theme;
        boolean oneButton = mTheme == MTDIALOG_THEME.HAS_TITLE_ONE || mTheme == MTDIALOG_THEME.NO_TITLE_ONE;
        boolean input = mTheme == MTDIALOG_THEME.NO_TITLE_TWO_INPUT;
        updateTitleVisibility();
        mInputEdt.setVisibility(input ? View.VISIBLE : View.GONE);
        // Switching to the input theme clears any text left from an earlier use.
        if (input) {
            mInputEdt.setText("");
        }
        mSingleTv.setVisibility(oneButton ? View.VISIBLE : View.GONE);
        mTwoBtnLl.setVisibility(oneButton ? View.GONE : View.VISIBLE);
        return this;
    }

    public SFAlertDialog setOKText(String text) {
        mOkTv.setText(text);
        return this;
    }

    public SFAlertDialog setCancelText(String text) {
        mCancelTv.setText(text);
        return this;
    }

    public SFAlertDialog setSingleBtnText(String text) {
        mSingleTv.setText(text);
        return this;
    }

    /**
     * 取消按钮是否加粗（强调"取消"一方）
     */
    public SFAlertDialog setCancelBold(boolean bold) {
        mCancelTv.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        return this;
    }

    /**
     * 回调时原样带回的标记（例如权限的请求码）
     */
    public SFAlertDialog setTag(int tag) {
        this.mTag = tag;
        return this;
    }

    public SFAlertDialog setSFAlertDialogListener(SFAlertDialogListener listener) {
        this.mListener = listener;
        return this;
    }

    /**
     * 显示并返回自身，便于链式设置
     */
    public SFAlertDialog showDialog() {
        show();
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The text is read before any dismiss. It is empty whenever the input box is hidden, and
        // the box is hidden in every theme but NO_TITLE_TWO_INPUT, so singleOk always gets an
        // empty string.
        String input = mInputEdt.getVisibility() == View.VISIBLE ? mInputEdt.getText().toString() : "";
        // Dismissed before the callback, so a listener that shows this dialog again keeps it up.
        if (id == R.id.vw_alert_cancel) {
            dismiss();
            if (mListener != null) {
                mListener.clickCancel(mTag);
            }
        } else if (id == R.id.vw_alert_ok) {
            // The input dialog stays open: the caller closes it once the input is accepted.
            if (mTheme != MTDIALOG_THEME.NO_TITLE_TWO_INPUT) {
                dismiss();
            }
            if (mListener != null) {
                mListener.clickOk(input, mTag);
            }
        } else if (id == R.id.vw_alert_single) {
            dismiss();
            if (mListener != null) {
                mListener.singleOk(input, mTag);
            }
        }
    }
}
