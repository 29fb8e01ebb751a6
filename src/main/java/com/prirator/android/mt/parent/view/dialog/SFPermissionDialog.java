/*
 * Shows a fixed explanation dialog with one next button, 80% of the screen wide, that neither the
 * back key nor an outside touch can close. Its only listener is the host context, used when that
 * context implements the callback interface. There is no setter, so with any other context the
 * button just dismisses the dialog.
 */
package com.prirator.android.mt.parent.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.prirator.android.mt.parent.R;

/**
 * 启动时的权限说明框：说明为什么要存储和电话权限，点"下一步"后由宿主去申请。
 * 不能点外部或返回键关闭。
 */
public class SFPermissionDialog extends Dialog implements View.OnClickListener {

    public interface PermissionDialogListener {
        /**
         * 点击"下一步"，宿主此时申请权限
         */
        void nextBtnClick();
    }

    private PermissionDialogListener mListener;

    /**
     * @param context 宿主；实现了PermissionDialogListener时自动作为监听者
     */
    public SFPermissionDialog(Context context) {
        super(context, R.style.vw_dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vw_dialog_permission);
        findViewById(R.id.vw_permission_next).setOnClickListener(this);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        if (context instanceof PermissionDialogListener) {
            mListener = (PermissionDialogListener) context;
        }
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
            window.setAttributes(lp);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vw_permission_next) {
            // Dismissal comes first, so the host's permission request runs after the dialog has
            // closed.
            dismiss();
            if (mListener != null) {
                mListener.nextBtnClick();
            }
        }
    }
}
