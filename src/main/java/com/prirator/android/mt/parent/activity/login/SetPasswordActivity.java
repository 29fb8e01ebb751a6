/*
 * Collects a new password and hands it to SetPasswordPresenter, which answers through
 * ISetPasswordView. BaseActivity runs initViews, initListeners and initData, in that order as
 * written here. initData creates the presenter, so clicks and text callbacks depend on it being
 * attached there. Each insertion passes a length cap and a character whitelist. EmojiTextWatcher
 * then reports the length, which toggles the clear and finish buttons and pushes the trimmed text
 * to the presenter. Each success callback closes the page with its own result code: 100 after
 * registration, 101 after password recovery, 102 after an update and 103 after a forced update.
 */
package com.prirator.android.mt.parent.activity.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.biz.personcenter.ISetPasswordView;
import com.prirator.android.mt.parent.biz.personcenter.SetPasswordPresenter;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.view.EmojiTextWatcher;

/**
 * 设置密码
 */
public class SetPasswordActivity extends
        BaseActivity<SetPasswordPresenter> implements View.OnClickListener,
        ISetPasswordView, EmojiTextWatcher.CallBack {

    /**
     * 设置密码页面：1 密码输入框图标 2 清除按钮 3 密码可视化
     */
    private ImageView ivPwdVisibSwitch;
    private LinearLayout llPwdVisibSwitch;
    private LinearLayout llClearPassword;
    private EditText etPasswordInput;
    private TextView tvAccomplishSetPwd;

    // 反馈组件
    private LinearLayout mFeedbackLl;
    private TextView mFeedbackTv;
    private ImageView mFeedbackIv;

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_password;
    }

    @Override
    public void initViews(Context context, View view, Bundle savedInstanceState) {
        etPasswordInput = (EditText) findViewById(R.id.et_password_input);
        llClearPassword = (LinearLayout) findViewById(R.id.ll_password_clear);
        ivPwdVisibSwitch = (ImageView) findViewById(R.id.iv_pwd_visibility_switch);
        llPwdVisibSwitch = (LinearLayout) findViewById(R.id.ll_pwd_visibility_switch);
        tvAccomplishSetPwd = (TextView) findViewById(R.id.tv_set_pwd_accomplish);
        mFeedbackLl = (LinearLayout) findViewById(R.id.feedback_problem_ll);
        mFeedbackTv = (TextView) findViewById(R.id.feedback_problem_tv);
        mFeedbackIv = (ImageView) findViewById(R.id.feedback_problem_iv);
    }

    @Override
    public void initListeners() {
        llPwdVisibSwitch.setOnClickListener(this);
        llClearPassword.setOnClickListener(this);
        tvAccomplishSetPwd.setOnClickListener(this);

        // The finish button starts disabled and is enabled only when afterTextChanged sees a
        // non-zero length.
        tvAccomplishSetPwd.setEnabled(false);
        mFeedbackTv.setOnClickListener(this);
        mFeedbackIv.setOnClickListener(this);

        // 输入框添加监听器
        etPasswordInput.addTextChangedListener(new EmojiTextWatcher(
                etPasswordInput, this));

        // 字母数字标点符号，密码最长25位
        InputFilter inputFilter = new InputFilter.LengthFilter(25);
        // Whitelist filter: every inserted character must appear in the string below (ASCII
        // digits, letters and listed punctuation). A single character outside it rejects the whole
        // inserted chunk, so pasting "ab中" inserts nothing at all, not "ab".
        InputFilter inputFilter1 = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                String passwrodRegex = "\\\\_)(#.,?!';…~@/\\-:$+=`^*%&\\[\\]<>{|·¥£€"
                        + "}\"1234567890abcdefghijklmnopqrstuvwxyz"
                        + "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
                char c;
                for (int index = start; index < end; index++) {
                    c = source.charAt(index);
                    if (passwrodRegex.indexOf(c) >= 0) {
                        // 判断字符是否为合法字符
                    } else {
                        return "";// 含有非法字符，丢弃输入
                    }
                }
                return null;// 字符全部合法，保留输入
            }
        };
        // Filters run in array order, so the 25-character cap trims the source before the
        // whitelist checks it.
        InputFilter[] inputFilters = {inputFilter, inputFilter1};
        etPasswordInput.setFilters(inputFilters);
    }

    @Override
    public void initData() {
        // 参数初始化
        presenter = new SetPasswordPresenter();
        // Attached before initPage and before any click or text callback can reach the presenter.
        presenter.attachView(this);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Phone, SMS code and old password default to empty strings, while accountOperation has no
        // default and stays null when the extra is absent; all four go to initPage together.
        String phoneNum = bundle.getString("mobile", "");
        String smsCode = bundle.getString("smsCode", "");
        String pwd = bundle.getString("oldPassword", "");
        String operation = bundle.getString("accountOperation");
        presenter.initPage(phoneNum, smsCode, operation, pwd);

        // The page opens focused and masked; the monospace typeface keeps masked and visible
        // states in the same font.
        etPasswordInput.requestFocus();
        // 默认密码可视化处于闭眼状态
        etPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etPasswordInput.setTypeface(Typeface.MONOSPACE);
        // Sets the window's soft input state to visible, alongside the focus request above.
        SetPasswordActivity.this.getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
    }

    @Override
    public String getName() {
        return getString(R.string.set_password);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_password_clear:
                // Focus is requested before clearing because afterTextChanged ignores changes
                // while the password field lacks focus; with focus, the empty text hides the clear
                // button and sends an empty password to the presenter.
                etPasswordInput.requestFocus();
                etPasswordInput.setText("");
                tvAccomplishSetPwd.setEnabled(false);
                break;
            case R.id.ll_pwd_visibility_switch:
                presenter.setPwdVisibility();
                break;
            case R.id.tv_set_pwd_accomplish:
                presenter.accomplish();
                break;
            case R.id.feedback_problem_tv:
            case R.id.feedback_problem_iv:
                // Feedback uses the presenter's phone number, since this page has no phone input
                // of its own.
                feedbackProblem(presenter.getPhoneNumber());
                break;
            default:
                break;
        }
    }

    @Override
    public void afterTextChanged(int length) {
        // With focus elsewhere the clear button is hidden and the presenter is not updated, so
        // text set while the field is unfocused never reaches it.
        if (getCurrentFocus() == null
                || getCurrentFocus().getId() != R.id.et_password_input) {
            llClearPassword.setVisibility(View.GONE);
            return;
        }
        // Zero hides the clear button and disables finish; any other reported length shows the
        // clear button and enables finish.
        if (length == 0) {
            llClearPassword.setVisibility(View.GONE);
            tvAccomplishSetPwd.setEnabled(false);
        } else {
            tvAccomplishSetPwd.setEnabled(true);
            llClearPassword.setVisibility(View.VISIBLE);
        }
        // The presenter gets trimmed text, so typing " ab " stores "ab" while the button state
        // follows the untrimmed length of 4.
        presenter.setPassword(getCurrentPassword());
    }

    /**
     * 获取当前输入的密码
     *
     * @return
     */
    private String getCurrentPassword() {
        // Leading and trailing whitespace is stripped; a field of only spaces yields an empty
        // string.
        return etPasswordInput.getText().toString().trim();
    }

    @Override
    public void setPwdInputVisibility(boolean visibility) {
        // true shows the characters, false masks them; the typeface is set again after each
        // input-type change so both states render in monospace.
        if (visibility) {
            etPasswordInput
                    .setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
            etPasswordInput.setTypeface(Typeface.MONOSPACE);
        } else {
            etPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                    | InputType.TYPE_CLASS_TEXT);
            etPasswordInput.setTypeface(Typeface.MONOSPACE);
        }
    }

    @Override
    public void setSwitchIcon(int resId) {
        ivPwdVisibSwitch.setImageResource(resId);
    }

    @Override
    public void setActionBarTitle(int resId) {
        // mHeader comes from BaseActivity.
        mHeader.setActionTitle(getString(resId));
    }

    @Override
    public void setAccomplishButtonText(int resId) {
        tvAccomplishSetPwd.setText(getString(resId));

    }

    @Override
    public void toastError(int resId) {
        ToastUtil.showFocusToast(SetPasswordActivity.this, resId);
    }

    @Override
    public void showLoading() {
        mLayerHelper.showProgressDialog(R.string.data_loading);
    }

    @Override
    public void hideLoading() {
        mLayerHelper.hideProgressDialog();
    }

    @Override
    public void registerSuccess(String mobile, String password) {
        ToastUtil.showOkToast(SetPasswordActivity.this,
                getString(R.string.register_success));
        // Mobile and password are handed back under result code 100 before the page closes.
        Intent intent = new Intent();
        intent.putExtra("mobile", mobile);
        intent.putExtra("password", password);
        setResult(100, intent);
        SetPasswordActivity.this.finish();
    }

    @Override
    public void getBackPwdSuccess(String mobile) {
        ToastUtil.showOkToast(SetPasswordActivity.this,
                getString(R.string.get_back_password_success));
        Intent intent = new Intent();
        intent.putExtra("mobile", mobile);
        // Result 101 carries only the mobile number.
        setResult(101, intent);
        SetPasswordActivity.this.finish();
    }

    @Override
    public void updatePwdSuccess(int resId) {
        ToastUtil.showOkToast(SetPasswordActivity.this, getString(resId));
        // Results 102 and 103 carry no data intent.
        setResult(102);
        SetPasswordActivity.this.finish();
    }

    @Override
    public void forceUpdatePasswordSuccess(int resId) {
        ToastUtil.showOkToast(SetPasswordActivity.this, getString(resId));
        setResult(103);
        SetPasswordActivity.this.finish();
    }

    @Override
    public void showFeedbackProblem() {
        mFeedbackLl.setVisibility(View.VISIBLE);
    }
}
