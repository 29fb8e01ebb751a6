/*
 * Keeps at most one alert, one progress dialog and one turning dialog per helper, creating each
 * lazily. The progress and turning dialogs are reused by updating their message. Each new alert
 * first dismisses the previous one and receives the listener given at construction. Nothing is
 * shown while the activity is finishing, and release dismisses all three dialogs.
 */
package com.prirator.android.mt.parent.activity.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.view.dialog.SFAlertDialog;
import com.prirator.android.mt.parent.view.dialog.SFProgressDialog;

/**
 * 页面上层的提示：提示框、进度框、转圈等待、Toast 与软键盘。每个 BaseActivity 一个，
 * 它的 Fragment 共用。提示框的按钮回调给创建时传入的监听者（通常是 Activity 本身），
 * 也可以通过 getAlertDialog().setSFAlertDialogListener 换成别的监听者。
 */
public class LayerHelper {

    private final Activity mActivity;
    /**
     * May be null, as when BaseFragment builds its own helper.
     */
    private final SFAlertDialog.SFAlertDialogListener mAlertListener;

    private SFAlertDialog mAlertDialog;
    /**
     * True when mAlertDialog is the percent alert, so repeated percent calls update it in place.
     */
    private boolean mIsPercentAlert;
    private SFProgressDialog mProgressDialog;
    /**
     * Remembered so a progress dialog created later gets the same setting.
     */
    private boolean mProgressCancelable = true;
    /**
     * A separate dialog from mProgressDialog, so its fixed non-cancelable setting never touches
     * the progress dialog's.
     */
    private SFProgressDialog mTurningView;

    public LayerHelper(Activity activity, SFAlertDialog.SFAlertDialogListener alertListener) {
        this.mActivity = activity;
        this.mAlertListener = alertListener;
    }

    /**
     * 带标题、取消/确定两个按钮的提示框
     */
    public void showAlert(String title, String content) {
        newAlert(new SFAlertDialog(mActivity, title, content), false);
    }

    /**
     * 按主题显示提示框（有无标题、一个或两个按钮、带输入框）
     */
    public void showAlert(String content, SFAlertDialog.MTDIALOG_THEME theme) {
        newAlert(new SFAlertDialog(mActivity, content, theme), false);
    }

    /**
     * 清除缓存的进度提示：标题 + 百分比，一个按钮。已显示时只更新百分比。
     */
    public void showCleanCachePercentAlert(String title, String btnText, int percent) {
        // Clamped to 0..100: 130 gives "100%" and -5 gives "0%".
        String content = Math.max(0, Math.min(100, percent)) + "%";
        // Updates in place only while a percent alert is on screen. Any other alert, or a
        // dismissed percent alert, is replaced through newAlert.
        if (mIsPercentAlert && mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.setContent(content);
            return;
        }
        SFAlertDialog dialog = new SFAlertDialog(mActivity, title, content, btnText,
                SFAlertDialog.MTDIALOG_THEME.HAS_TITLE_ONE);
        // Back and touch outside cannot close it; only its button or hideAlert can.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        newAlert(dialog, true);
    }

    /**
     * 最近一次显示的提示框，用于修改按钮文字、标记或监听者。还没有显示过时返回一个未显示的空提示框。
     */
    public SFAlertDialog getAlertDialog() {
        if (mAlertDialog == null) {
            // A placeholder that is never shown here, so callers can set text or a listener first.
            // It is marked as not being a percent alert.
            mAlertDialog = new SFAlertDialog(mActivity, "");
            mAlertDialog.setSFAlertDialogListener(mAlertListener);
            mIsPercentAlert = false;
        }
        return mAlertDialog;
    }

    public void hideAlert() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * 提示框、进度框或转圈等待是否有一个正在显示
     */
    public boolean isShowing() {
        return (mAlertDialog != null && mAlertDialog.isShowing())
                || (mProgressDialog != null && mProgressDialog.isShowing())
                || (mTurningView != null && mTurningView.isShowing());
    }

    public void showProgressDialog(int resId) {
        showProgressDialog(mActivity.getString(resId));
    }

    /**
     * 显示进度框（转圈 + 文字），已显示时只更新文字
     */
    public void showProgressDialog(String msg) {
        // A finishing activity gets no dialog.
        if (mActivity.isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new SFProgressDialog(mActivity, msg);
        } else {
            mProgressDialog.setMessage(msg);
        }
        mProgressDialog.setCancelable(mProgressCancelable);
        // Shown only when hidden, so repeated calls just change the text.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 进度框能否用返回键关闭（默认可以）
     */
    public void setProgressDialogCancelable(boolean cancelable) {
        mProgressCancelable = cancelable;
        if (mProgressDialog != null) {
            mProgressDialog.setCancelable(cancelable);
        }
    }

    /**
     * 提交、校验等操作进行中的转圈等待，不能关闭，直到 hideTurningView
     */
    public void showTurningView(int resId) {
        if (mActivity.isFinishing()) {
            return;
        }
        String msg = mActivity.getString(resId);
        if (mTurningView == null) {
            mTurningView = new SFProgressDialog(mActivity, msg);
            // Set once at creation and never changed afterwards.
            mTurningView.setCancelable(false);
        } else {
            mTurningView.setMessage(msg);
        }
        if (!mTurningView.isShowing()) {
            mTurningView.show();
        }
    }

    public void hideTurningView() {
        if (mTurningView != null && mTurningView.isShowing()) {
            mTurningView.dismiss();
        }
    }

    public void showToastOk(int resId) {
        ToastUtil.showOkToast(mActivity, resId);
    }

    public void showToastFail(int resId) {
        ToastUtil.showFocusToast(mActivity, resId);
    }

    public void showToastFail(String msg) {
        ToastUtil.showFocusToast(mActivity, msg);
    }

    /**
     * 收起当前获得焦点的输入框的软键盘
     */
    public void hideSoftKeyboard() {
        hideSoftKeyboard(mActivity.getCurrentFocus());
    }

    public void hideSoftKeyboard(View view) {
        // With a null view, such as when nothing has focus, the decor view's window token is used
        // and still closes the window's keyboard.
        View target = view != null ? view : mActivity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    /**
     * 让输入框获得焦点并弹出软键盘
     */
    public void showSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        // Focus comes first because showSoftInput acts on the focused view; SHOW_IMPLICIT is only
        // a hint the system may ignore.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 页面销毁时关闭所有浮层，避免窗口泄漏
     */
    void release() {
        // Dismisses whichever dialogs are showing but keeps the references, so the helper can show
        // them again.
        hideAlert();
        hideProgressDialog();
        hideTurningView();
    }

    private void newAlert(SFAlertDialog dialog, boolean percent) {
        // Dismissing first keeps only one alert on screen.
        hideAlert();
        dialog.setSFAlertDialogListener(mAlertListener);
        mAlertDialog = dialog;
        mIsPercentAlert = percent;
        // On a finishing activity the dialog is still stored, so getAlertDialog returns it, but it
        // is never shown.
        if (!mActivity.isFinishing()) {
            dialog.show();
        }
    }
}
