/*
 * Verifies a phone number with an SMS code for the account flow named by the "accountOperation"
 * extra, which is given to PhoneNumberVerifyPresenter. Both input fields and the agreement
 * checkbox feed the presenter, and after each change the next-step button's enabled state is taken
 * from presenter.complete(). The presenter answers through IPhoneNumberVerifyView with countdown
 * text, hints, hotline setup, alerts and navigation. That navigation leads either to
 * SetPasswordActivity or to another instance of this page for changing the number. One alert
 * listener serves two dialogs, so mCurrentDialog records which is open. Results from the follow-up
 * pages are forwarded to this page's caller before it closes.
 */
package com.prirator.android.mt.parent.activity.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.activity.setting.ReadProtocolActivity;
import com.prirator.android.mt.parent.biz.personcenter.IPhoneNumberVerifyView;
import com.prirator.android.mt.parent.biz.personcenter.PhoneNumberVerifyPresenter;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.view.dialog.SFAlertDialog;

import java.util.Locale;

/**
 * 手机号码验证页面 （忘记密码页面，手机号码注册页面）
 */
public class VerifyPhoneNumberActivity extends
        BaseActivity<PhoneNumberVerifyPresenter> implements TextWatcher,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, IPhoneNumberVerifyView,
        SFAlertDialog.SFAlertDialogListener {

    /**
     * Ids for the two alerts this page can show, stored in mCurrentDialog.
     */
    private static final int DIALOG_PHONE_NUMBER_EXISTS = 0;
    private static final int DIALOG_BACK = 1;

    // UI组件
    private EditText etFillPhoneNumber;
    private EditText etFillSmsCode;
    private TextView tvGainSmsCode;
    private LinearLayout llClearPhoneNumber;
    private TextView tvGoNextStep;
    private CheckBox cbIAgree;
    private TextView tvReadProtocol; // 阅读协议
    private TextView tvHotline;

    // 反馈组件
    private LinearLayout mFeedbackLl;
    private TextView mFeedbackTv;
    private ImageView mFeedbackIv;

    /**
     * -1 until an alert is shown; set alongside each alert so the shared clickOk and clickCancel
     * callbacks can tell the two apart.
     */
    private int mCurrentDialog = -1;
    /**
     * Read from the "returnable" extra, default true; when false, back presses and the header's
     * left button do nothing and the left button is hidden.
     */
    private boolean mReturnable = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_mobile_verification;
    }

    @Override
    public void initViews(Context context, View view, Bundle savedInstanceState) {
        etFillPhoneNumber = (EditText) findViewById(R.id.fill_phonenumber_et);
        etFillSmsCode = (EditText) findViewById(R.id.fill_sms_code_et);
        tvGainSmsCode = (TextView) findViewById(R.id.gain_sms_code_tv);
        llClearPhoneNumber = (LinearLayout) findViewById(R.id.clear_phonenumber_ll);
        tvGoNextStep = (TextView) findViewById(R.id.go_next_step_tv);
        cbIAgree = (CheckBox) findViewById(R.id.agree_with_protocol_cb);
        tvReadProtocol = (TextView) findViewById(R.id.tv_read_protocol);
        tvHotline = (TextView) this.findViewById(R.id.customer_service_hotline_tv);
        mFeedbackLl = (LinearLayout) findViewById(R.id.feedback_problem_ll);
        mFeedbackTv = (TextView) findViewById(R.id.feedback_problem_tv);
        mFeedbackIv = (ImageView) findViewById(R.id.feedback_problem_iv);
    }

    @Override
    public void initListeners() {
        tvGainSmsCode.setOnClickListener(this);
        llClearPhoneNumber.setOnClickListener(this);
        tvGoNextStep.setOnClickListener(this);
        tvReadProtocol.setOnClickListener(this);
        mFeedbackTv.setOnClickListener(this);
        mFeedbackIv.setOnClickListener(this);

        // 输入框内容改变监听器
        etFillPhoneNumber.addTextChangedListener(this);
        // Both fields share this activity as their watcher, so afterTextChanged tells them apart
        // by the focused view.
        etFillSmsCode.addTextChangedListener(this);
        cbIAgree.setOnCheckedChangeListener(this);
    }

    @Override
    public void initData() {
        mReturnable = getIntent().getBooleanExtra("returnable", true);
        // The presenter is attached here, before the set* calls below that configure the page
        // through this view.
        presenter = new PhoneNumberVerifyPresenter(getIntent().getStringExtra("accountOperation"));
        presenter.attachView(this);

        // 初始化“去下一步”按钮
        presenter.setNextStepBtn();

        //设置热线
        presenter.setHotline();

        // 设置输入框提示
        presenter.setHint();

        // 设置标题
        mHeader.setActionTitle(getIntent().getStringExtra("actionBarTitle"));
        // A page that cannot be left hides its header back button as well as ignoring back
        // presses.
        if (!mReturnable) {
            mHeader.setActionLeftVisible(View.GONE);
        } else {
            mHeader.setActionLeftVisible(View.VISIBLE);
        }
        etFillPhoneNumber.requestFocus();
        VerifyPhoneNumberActivity.this.getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
    }

    @Override
    public String getName() {
        return getString(R.string.mobile_phone_number_verification);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_read_protocol: // 打开阅读协议界面
                openReadProtocol();
                break;
            case R.id.clear_phonenumber_ll: // 清除手机号码
                clearPhoneNumber();
                break;
            case R.id.gain_sms_code_tv: // 获取短信验证码
                // The number is read from the field itself rather than from the presenter.
                presenter.gainSmsCode(etFillPhoneNumber.getText().toString());
                break;
            case R.id.go_next_step_tv: // 进入下一步
                presenter.GoNextStep();
                break;
            case R.id.feedback_problem_tv:
            case R.id.feedback_problem_iv:
                feedbackProblem(etFillPhoneNumber.getText().toString());
                break;
            default:
                // do nothing
                break;
        }
    }

    /**
     * 清除手机号码
     */
    private void clearPhoneNumber() {
        // Focus goes to the phone field first so the watcher routes the empty text to the phone
        // branch, which hides the clear button and refreshes the SMS button state.
        etFillPhoneNumber.requestFocus();
        etFillPhoneNumber.setText("");
    }

    @Override
    public void leftBtnClick() {
        // Same rule as onBackPressed: a non-returnable page ignores the header's left button.
        if (!mReturnable) {
            return;
        }
        back();
    }

    @Override
    public void onBackPressed() {
        if (!mReturnable) {
            return;
        }
        back();
    }

    private void back() {
        // Once an SMS code has been requested, leaving needs confirmation: OK ("back") closes
        // through clickOk and Cancel ("wait") stays. Otherwise the page closes at once with
        // RESULT_CANCELED.
        if (presenter.hasGetSms()) {
            mLayerHelper.showAlert(getString(R.string.sms_code_on_the_way),
                    SFAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO);
            mLayerHelper.getAlertDialog().setOKText(getString(R.string.back));
            mLayerHelper.getAlertDialog().setCancelText(
                    getString(R.string.wait));
            mCurrentDialog = DIALOG_BACK;
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * 进入阅读协议页面
     */
    private void openReadProtocol() {
        Intent intent = new Intent(this, ReadProtocolActivity.class);
        startActivity(intent);
    }

    /**
     * 输入框事件监听器
     */
    @Override
    public void afterTextChanged(Editable editable) {
        // Because both fields share this watcher, the focused view identifies which one changed;
        // with nothing focused the change is dropped, including the next-step refresh.
        if (getCurrentFocus() == null) {
            return;
        }

        switch (getCurrentFocus().getId()) {
            case R.id.fill_sms_code_et: // 验证码输入框
                presenter.setSmsCode(editable.toString());
                break;
            case R.id.fill_phonenumber_et: // 手机号码输入框
                // The clear button's visibility is based on the presenter's stored number, not on
                // the editable directly.
                presenter.setPhoneNumber(editable.toString());

                //设置是否显示清除按钮
                llClearPhoneNumber.setVisibility(presenter.getPhoneNumber().isEmpty()
                        ? View.GONE : View.VISIBLE);


                // 设置获取验证码按钮是否可点击
                tvGainSmsCode.setEnabled(presenter.enableGainSmsCode());

                // 当手机号码位数达到11位时，光标跳转到验证码输入框
                if (editable.length() == 11) {
                    // At 11 characters the number is treated as complete and focus moves to the
                    // code field, so edits there afterwards go to setSmsCode.
                    etFillSmsCode.requestFocus();
                }
                break;
            default:
                break;
        }

        // 进入下一步按钮可以点击
        tvGoNextStep.setEnabled(presenter.complete());
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Agreement is part of what complete() checks, so unticking can disable the next-step
        // button even with both fields filled.
        presenter.setAgree(isChecked);
        // 进入下一步按钮可以点击
        tvGoNextStep.setEnabled(presenter.complete());
    }

    @Override
    public void showLoading() {
        mLayerHelper.showTurningView(R.string.data_validating);

    }

    @Override
    public void hideLoading() {
        mLayerHelper.hideTurningView();
    }

    @Override
    public void showError(int msg) {
        ToastUtil.showFocusToast(this, msg);
    }

    @Override
    public void phoneNumberExist() {
        ToastUtil.showFocusToast(this, getString(R.string.phone_num_exist));
    }

    /**
     * 手机号已经被注册
     *
     * @see com.prirator.android.mt.parent.biz.personcenter.IPhoneNumberVerifyView#phoneNumberRegistered()
     */
    @Override
    public void phoneNumberRegistered() {
        String msg = getString(R.string.phone_num_registered);
        mCurrentDialog = DIALOG_PHONE_NUMBER_EXISTS;
        mLayerHelper.showAlert(msg, SFAlertDialog.MTDIALOG_THEME.HAS_TITLE_TWO);
        mLayerHelper.getAlertDialog().setOKText(getString(R.string.continue_register));
        mLayerHelper.getAlertDialog().setCancelText(getString(R.string.back_to_login));
    }

    @Override
    public void resetGainSmsCode(String msg) {
        // Shows the regain label and re-enables the button, replacing any countdown text.
        tvGainSmsCode.setText(getString(R.string.regain_sms_code));
        tvGainSmsCode.setEnabled(true);
    }

    @Override
    public void countDown(int current, boolean countdownFinished) {
        // The format string takes an int; with current 45 the button shows that text with 45 and
        // stays disabled until countdownFinished is true.
        String countdownText = String.format(Locale.getDefault(),
                getString(R.string.gaining_sms_code), current);
        tvGainSmsCode.setText(countdownText);
        tvGainSmsCode.setEnabled(countdownFinished);
    }

    @Override
    public void enterSetPasswordActivity(Bundle bundle) {
        Intent intent = new Intent(this, SetPasswordActivity.class);
        intent.putExtras(bundle);
        // Request code 14 is matched in onActivityResult; the presenter's bundle becomes the
        // extras SetPasswordActivity reads.
        startActivityForResult(intent, 14);
    }

    @Override
    public void setNextStepBtn(int resId) {
        tvGoNextStep.setText(getString(resId));
    }

    @Override
    public void updatePhoneNumberSuccess(String mobile) {
        ToastUtil.showOkToast(VerifyPhoneNumberActivity.this, R.string.update_phone_number_success);
        Intent data = new Intent();
        data.putExtra("mobile", mobile);
        // The new number goes back under RESULT_OK; onActivityResult's request-12 branch forwards
        // it from a nested instance.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void hideHotline() {
        this.tvHotline.setVisibility(View.GONE);
    }

    @Override
    public void configHotline(int resId) {
        String hotlineDesc = getString(resId);
        String hotlineNumber = getString(R.string.service_phone_number);
        // The clickable span covers only the number: with a 5-character description and an
        // 8-character number it spans positions 5 to 13.
        SpannableString styledText = new SpannableString(hotlineDesc + hotlineNumber);
        styledText.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Colours the number and removes underline and shadow so it reads as coloured text
                // rather than a default link.
                ds.setColor(getResources().getColor(R.color.app_support_color_selector));

                ds.setUnderlineText(false);
                ds.clearShadowLayer();
                ds.setShader(null);
            }

            @Override
            public void onClick(View widget) {
                // ACTION_DIAL opens the dialer without placing the call; the number dialled comes
                // from customer_service_phone_number, a different resource from the displayed
                // service_phone_number.
                Intent myIntentDial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.customer_service_phone_number)));
                startActivity(myIntentDial);
            }
        }, hotlineDesc.length(), (hotlineDesc + hotlineNumber).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        this.tvHotline.setText(styledText);
        // LinkMovementMethod is what delivers taps to the ClickableSpan.
        this.tvHotline.setMovementMethod(LinkMovementMethod.getInstance());
        this.tvHotline.setVisibility(View.VISIBLE);
    }

    @Override
    public void skipToModifyPhonenumber(String phonenumber) {
        // Opens a new instance of this page in UPDATE_PHONENUMBER mode with its own title; its
        // result is passed upward in the request-12 branch.
        Intent intent = new Intent(this, VerifyPhoneNumberActivity.class);
        intent.putExtra("accountOperation", Constants.AccountOperation.UPDATE_PHONENUMBER.name());
        intent.putExtra("actionBarTitle", getString(R.string.update_phone_number));
        startActivityForResult(intent, 12);
    }

    @Override
    public void configInputHint(int phoneNumberHintRes, int smsCodeHintRes) {
        this.etFillPhoneNumber.setHint(phoneNumberHintRes);
        this.etFillSmsCode.setHint(smsCodeHintRes);
    }

    @Override
    public void showFeedbackProblem() {
        this.mFeedbackLl.setVisibility(View.VISIBLE);
    }

    @Override
    public void clickCancel(int requestCode) {
        // Cancel on the registered-number alert returns to login; cancel on the back alert
        // ("wait") keeps the page open.
        switch (mCurrentDialog) {
            case DIALOG_PHONE_NUMBER_EXISTS:
                // 返回登录
                backToLogin();
                break;
            case DIALOG_BACK:
                break;
            default:
                break;
        }
    }

    @Override
    public void clickOk(String tag, int requestCode) {
        // OK on the registered-number alert clears both fields to continue registering; OK on the
        // back alert closes with RESULT_CANCELED.
        switch (mCurrentDialog) {
            case DIALOG_PHONE_NUMBER_EXISTS:
                // 重新选择手机号码：清除已有信息
                continueToReg();
                break;
            case DIALOG_BACK:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void singleOk(String tag, int requestCode) {
    }

    private void backToLogin() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void continueToReg() {
        etFillPhoneNumber.requestFocus();
        etFillPhoneNumber.setText("");
        // Focus is on the phone field here, so the watcher treats this code-field change as a
        // phone change; the presenter calls below set both values explicitly.
        etFillSmsCode.setText("");
        presenter.setPhoneNumber("");
        presenter.setSmsCode("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // From SetPasswordActivity, result codes 100, 101 and 103 close this page with RESULT_OK
        // and pass its data on; any other code leaves this page open.
        if (requestCode == 14) {
            if (resultCode == 101 || resultCode == 100 || resultCode == 103) {
                // 设置密码完成，关闭当前页面
                setResult(RESULT_OK, data);
                finish();
            }
        } else if (requestCode == 12) {
            // From the nested number-change page, OK and canceled results are both forwarded and
            // this page closes too.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                setResult(RESULT_CANCELED, data);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
