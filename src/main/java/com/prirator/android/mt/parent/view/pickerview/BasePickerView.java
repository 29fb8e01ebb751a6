/*
 * Bottom dialog that hosts a row of WheelView columns under a cancel/title/confirm header.
 * Subclasses add columns with addWheel and implement onSubmit. Tapping confirm calls onSubmit, and
 * either button then closes the dialog.
 */
package com.prirator.android.mt.parent.view.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.view.pickerview.lib.WheelView;

/**
 * 选择器的底部弹出框：上方"取消/标题/确定"，下方横排的滚轮。
 * 点"确定"时子类的onSubmit把结果交给监听者。
 */
public abstract class BasePickerView extends Dialog implements View.OnClickListener {

    private final LinearLayout mWheelsLl;
    private final TextView mTitleTv;

    public BasePickerView(Context context) {
        super(context, R.style.vw_dialog_bottom);
        // Window features must be requested before setContentView adds content, so this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vw_picker_base);
        mWheelsLl = (LinearLayout) findViewById(R.id.vw_picker_wheels_ll);
        mTitleTv = (TextView) findViewById(R.id.vw_picker_title);
        findViewById(R.id.vw_picker_cancel).setOnClickListener(this);
        findViewById(R.id.vw_picker_submit).setOnClickListener(this);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Clearing the decor padding and matching the parent width makes the sheet span the
            // bottom edge to edge.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    public void setTitle(String title) {
        mTitleTv.setText(title);
    }

    /**
     * 新建一个滚轮放到右边
     */
    protected WheelView addWheel() {
        WheelView wheelView = new WheelView(getContext());
        // Width 0 with weight 1 gives each wheel an equal share, so three wheels each take a
        // third.
        mWheelsLl.addView(wheelView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return wheelView;
    }

    /**
     * 点"确定"
     */
    protected abstract void onSubmit();

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vw_picker_submit) {
            onSubmit();
        }
        // Runs for both cancel and confirm; onSubmit reads the wheels before the dialog goes away.
        dismiss();
    }
}
