/*
 * Declares the callbacks a presenter uses to drive a phone-number verification screen: hotline
 * text, input hint and type, the SMS-code countdown, the next-step button label, loading and error
 * states, and hand-off to password setup or number modification. A number check reports its
 * outcome through separate callbacks for a number that exists, is registered, or was updated.
 */
package com.prirator.android.mt.parent.biz.personcenter;

import android.os.Bundle;

import com.prirator.android.mt.parent.biz.IMvpView;

public interface IPhoneNumberVerifyView extends IMvpView {
    /**
     * 填入不同文案
     * @param resId r.string.id
     */
    public void configHotline(int resId);

    /**
     * 设置输入框的提示文案
     * @param hint 文案
     * @param inputType 设置输入类型 @see android.text.InputType
     */
    public void configInputHint(int hint, int inputType);

    /**
     * 启动/停止倒计时
     * @param countTime 秒
     * @param resend 是否是需要重发验证码，如果不是则用户必须输入手机号码
     */
    public void countDown(int countTime, boolean resend);

    public void resetGainSmsCode(String num);

    public void hideHotline();

    public void showFeedbackProblem();

    public void skipToModifyPhonenumber(String phoneNumber);

    public void setNextStepBtn(int textId);

    public void enterSetPasswordActivity(Bundle data);

    public void phoneNumberExist();

    public void updatePhoneNumberSuccess(String newPhoneNumber);

    public void phoneNumberRegistered();

    public void showLoading();

    public void hideLoading();

    public void showError(int msgId);
}
