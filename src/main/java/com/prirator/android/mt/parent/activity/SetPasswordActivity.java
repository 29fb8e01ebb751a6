/*
 * Shows the screen for setting a new password during password recovery or change; the screen holds
 * only the views and key handling. The views are looked up first and then given to SetPasswordBiz,
 * which sets the title and button text and watches the field's text and focus. A configuration
 * switch chooses between the app's own password keyboard and the system soft keyboard. When the
 * app keyboard is on, a back press while the field has focus only closes that keyboard; otherwise
 * back leaves the screen.
 */
package com.prirator.android.mt.parent.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.biz.SetPasswordBiz;
import com.prirator.android.mt.parent.conf.APPConfiguration;
import com.prirator.android.mt.parent.util.TurnMessageUtil;

public class SetPasswordActivity extends AbstractBaseActivity implements View.OnClickListener {

    private TextView tvTitle;
    private LinearLayout llBack;
    // 设置密码
    private EditText etSetPassword;
    // 完成按钮
    private TextView tvAccomplish;
    // 清除按钮
    private LinearLayout llPasswordClear;
    // 显示或者隐藏密码
    private LinearLayout llVisibilitySwitch;
    // 显示或者隐藏图片
    private ImageView ivSwitch;

    // 逻辑
    private SetPasswordBiz biz;

    @Override
    public String getName() {
        return "找回修改密码";
    }

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_set_password);
        // Must run before the biz is built, because the biz constructor receives these views.
        setupViews();
        biz = new SetPasswordBiz(this, tvAccomplish, tvTitle, etSetPassword,
                llPasswordClear);
        biz.setTitle();
        biz.setBtnWord();
        etSetPassword.addTextChangedListener(biz.getTextWatcher(1));
        etSetPassword
                .setOnFocusChangeListener(biz.setOnFocusChangeListener(1));
        // The system keyboard is kept hidden while the app keyboard is in use, so the two never
        // show at the same time.
        if (APPConfiguration.enablePwdKeyboard()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            biz.setupPwdKeyboardListener();
            biz.showPwdKeyboard();
        } else {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    private void setupViews() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);

        etSetPassword = (EditText) findViewById(R.id.et_set_password);

        // 完成
        tvAccomplish = (TextView) findViewById(R.id.tv_accomplish);
        tvAccomplish.setOnClickListener(this);
        // 清除图标
        llPasswordClear = (LinearLayout) findViewById(R.id.ll_password_clear);
        llPasswordClear.setOnClickListener(this);
        llVisibilitySwitch = (LinearLayout) findViewById(R.id.ll_visibility_switch);
        llVisibilitySwitch.setOnClickListener(this);
        ivSwitch = (ImageView) findViewById(R.id.iv_visibility_switch);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 显示隐藏密码
            case R.id.ll_visibility_switch:
                // The icon view is passed in so the biz can change its image to match the new
                // visibility state.
                biz.switchPasswordVisibility(ivSwitch);
                break;
            // 清除密码
            case R.id.ll_password_clear:
                // Clearing the text also goes through the text watcher added in createInit.
                etSetPassword.setText("");
                break;
            // 完成按钮
            case R.id.tv_accomplish:
                biz.llAccomplishOnClick();
                break;
            // back按钮
            case R.id.ll_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With the app keyboard off, every key event takes the normal path, so back reaches
        // onKeyUp and closes the screen.
        if (!APPConfiguration.enablePwdKeyboard()) {
            return super.dispatchKeyEvent(event);
        }

        // Only the release of back is consumed; returning true stops dispatch here, so onKeyUp
        // never sees it and the screen stays open with only the keyboard hidden.
        if (event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && etSetPassword.hasFocus()) {
            biz.hidePwdKeyboard();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Hides the message shown by TurnMessageUtil before finishing, so it does not stay on
            // screen after this activity closes.
            TurnMessageUtil.hideTurnMessage();
            finish();
        }
        return super.onKeyUp(keyCode, event);
    }
}
