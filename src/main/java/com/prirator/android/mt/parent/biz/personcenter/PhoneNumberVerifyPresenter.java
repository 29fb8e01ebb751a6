/*
 * Runs the phone number and SMS code page for the account operation parsed from the string passed
 * to the constructor. The view passes its inputs through setPhoneNumber, setSmsCode and setAgree,
 * and the presenter enables the code button and the next step from them. gainSmsCode checks the
 * number against the account's own number where the operation needs it, may ask whether the number
 * is taken, then posts the SMS request while a countdown locks the button. A failed send rolls the
 * button back. GoNextStep checks lengths and the network, then either verifies the code and opens
 * the next page, or, for a number change, submits the change and saves the new number locally.
 */
package com.prirator.android.mt.parent.biz.personcenter;

import android.os.Bundle;
import android.os.CountDownTimer;

import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.ITRequestWithHeadResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.lib.util.device.Device;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefManager;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefUser;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.util.encry.UrlConst;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机号码验证：注册、找回密码、强制改密码、验证当前手机号、更换手机号。
 * <p>
 * An SMS code is sent to the number (POST /sms, type = the operation's cloudType). Registering
 * and changing the number first ask /mobile-exist whether the number is taken. The code is then
 * checked by /verify-sms (signed) before the password page or the new-number page opens; changing
 * the number sends the code with /change-mobile (signed) instead.
 */
public class PhoneNumberVerifyPresenter extends BasePresenter<IPhoneNumberVerifyView> {

    /**
     * A fixed country code sent with the mobile in the exist check, the SMS send, the code check
     * and the number change.
     */
    private static final String COUNTRY_CODE = "+86";
    /**
     * An exact length, not a maximum: enableGainSmsCode needs it for the code button, and
     * GoNextStep checks it again.
     */
    private static final int PHONE_NUMBER_LENGTH = 11;
    /**
     * GoNextStep rejects any trimmed code whose length differs from this.
     */
    private static final int SMS_CODE_LENGTH = 6;
    /**
     * Seconds before another code may be requested.
     */
    private static final int SMS_COUNT_DOWN_SECONDS = 60;

    /**
     * Parsed once, this value decides the hint, hotline, button text, SMS type, whether the exist
     * check runs, and which request GoNextStep sends.
     */
    private final Constants.AccountOperation mAccountOp;

    /**
     * Always stored trimmed and never null, so the length and equals checks below need no null
     * guard.
     */
    private String phoneNumber = "";

    /**
     * Kept like phoneNumber: trimmed, never null, and empty until the view sets it.
     */
    private String smsCode = "";

    /**
     * The service protocol check box; only registering needs it.
     */
    private boolean agree = true;

    /**
     * A code has been requested on this page (leaving then asks for confirmation).
     */
    private boolean hasGetSms = false;

    /**
     * The timer of the current countdown; startCountDown replaces it, and stopCountDown cancels it
     * and sets it to null.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * Read by enableGainSmsCode. Set on start, and cleared by stopCountDown or when the timer
     * finishes.
     */
    private boolean isCounting = false;

    /**
     * Passes false for the flag that WorkbenchPresenter forwards as isRegisterEventBus; this
     * presenter declares no event handlers.
     */
    public PhoneNumberVerifyPresenter(String accountOperation) {
        super(false);
        mAccountOp = Constants.AccountOperation.parse(accountOperation);
    }

    public void setPhoneNumber(String phoneNumber) {
        // Null becomes empty and surrounding spaces are dropped, e.g. " 12345678901 " is stored as
        // 11 characters and passes the length check.
        this.phoneNumber = phoneNumber == null ? "" : phoneNumber.trim();
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode == null ? "" : smsCode.trim();
    }

    public void setAgree(boolean agree) {
        this.agree = agree;
    }

    /**
     * sendSmsCode sets this flag and a failed send clears it, so it is true only while a sent code
     * may still be on its way.
     */
    public boolean hasGetSms() {
        return hasGetSms;
    }

    /**
     * A code can be requested for an 11-digit number while no countdown runs.
     */
    public boolean enableGainSmsCode() {
        // Counts characters, not digits. While a countdown runs the button stays off, even for a
        // valid number.
        return phoneNumber.length() == PHONE_NUMBER_LENGTH && !isCounting;
    }

    /**
     * Both inputs are filled (and, when registering, the protocol is accepted).
     */
    public boolean complete() {
        // Checks only that both fields are filled. GoNextStep enforces the exact lengths and
        // reports errors for them.
        if (phoneNumber.isEmpty() || smsCode.isEmpty()) {
            return false;
        }
        // Only REGISTER needs the protocol box ticked. Every other operation ignores agree, which
        // starts true.
        return mAccountOp != Constants.AccountOperation.REGISTER || agree;
    }

    public void setNextStepBtn() {
        if (mvpView == null) {
            return;
        }
        // Changing the number ends on this page, so its button reads complete. Every other
        // operation continues to another page.
        if (mAccountOp == Constants.AccountOperation.UPDATE_PHONENUMBER) {
            mvpView.setNextStepBtn(R.string.complete);
        } else {
            mvpView.setNextStepBtn(R.string.next_step);
        }
    }

    public void setHotline() {
        if (mvpView == null) {
            return;
        }
        // Registering and password recovery also show the feedback entry. Operations not listed
        // here hide the hotline.
        switch (mAccountOp) {
            case REGISTER:
            case GET_BACK_PWD:
                mvpView.configHotline(R.string.verify_phone_hotline);
                mvpView.showFeedbackProblem();
                break;
            case FORCE_UPDATE_PASSWORD:
                mvpView.configHotline(R.string.verify_phone_hotline);
                break;
            case VERIFY_CURRENT_PHONENUMBER:
                mvpView.configHotline(R.string.verify_current_phone_hotline);
                break;
            default:
                mvpView.hideHotline();
                break;
        }
    }

    public void setHint() {
        if (mvpView == null) {
            return;
        }
        // Only the two number-change steps get their own number hint; the SMS code hint is the
        // same for every operation.
        switch (mAccountOp) {
            case VERIFY_CURRENT_PHONENUMBER:
                mvpView.configInputHint(R.string.verify_current_phone_hint, R.string.verify_sms_code_hint);
                break;
            case UPDATE_PHONENUMBER:
                mvpView.configInputHint(R.string.verify_new_phone_hint, R.string.verify_sms_code_hint);
                break;
            default:
                mvpView.configInputHint(R.string.fill_phone_number, R.string.verify_sms_code_hint);
                break;
        }
    }

    /**
     * 获取短信验证码
     */
    public void gainSmsCode(String number) {
        // The number is stored before the guard, so the view's value is kept even when no request
        // is sent.
        setPhoneNumber(number);
        // Returns without a message for a wrong length or while the countdown runs.
        if (mvpView == null || !enableGainSmsCode()) {
            return;
        }
        if (!NetworkUtil.isNetworkConnected()) {
            mvpView.showError(R.string.common_toast_net_null);
            return;
        }
        // Null when no profile is loaded. equals then returns false, so verifying the current
        // number is refused and changing the number goes on.
        String currentMobile = getCurrentMobile();
        switch (mAccountOp) {
            case VERIFY_CURRENT_PHONENUMBER:
                // Only the account's own number can be verified.
                if (!phoneNumber.equals(currentMobile)) {
                    mvpView.showError(R.string.verify_phone_not_current);
                    return;
                }
                sendSmsCode();
                break;
            case UPDATE_PHONENUMBER:
                // Moving to the number the account already has is refused before any request is
                // made.
                if (phoneNumber.equals(currentMobile)) {
                    mvpView.showError(R.string.mobile_repeat);
                    return;
                }
                checkMobileExistThenSend();
                break;
            case REGISTER:
                checkMobileExistThenSend();
                break;
            // Other operations skip the exist check. An unregistered number shows up later as send
            // failure 10029.
            default:
                sendSmsCode();
                break;
        }
    }

    /**
     * A number already in use can't be registered or moved to; otherwise the code is sent.
     */
    private void checkMobileExistThenSend() {
        // No null check is needed: both callers reach here only after gainSmsCode has checked
        // mvpView.
        mvpView.showLoading();
        mOkHttpManager.requestAsyncPost(APPConfiguration.getMobileExistURL(), new ITRequestResult<String>() {
            @Override
            public void onSuccessful(String exist) {
                if (mvpView == null) {
                    return;
                }
                // "false": the number is free.
                if ("false".equals(exist)) {
                    sendSmsCode();
                } else if (mAccountOp == Constants.AccountOperation.REGISTER) {
                    // Any body other than "false" counts as taken. Registering and moving to a new
                    // number report it with different messages.
                    mvpView.phoneNumberRegistered();
                } else {
                    mvpView.phoneNumberExist();
                }
            }

            @Override
            public void onFailure(String errorMsg, int code, String result) {
                if (mvpView != null) {
                    mvpView.showError(R.string.connect_service_fail);
                }
            }

            @Override
            public void onCompleted() {
                // Hides the spinner shown at the start of this method.
                if (mvpView != null) {
                    mvpView.hideLoading();
                }
            }
        }, String.class, new Param("mobile", phoneNumber), new Param("countryCode", COUNTRY_CODE));
    }

    /**
     * Sends without a spinner; the running countdown is the only feedback unless the send fails.
     */
    private void sendSmsCode() {
        // The countdown starts at once so the button can't be tapped twice; a refusal stops it.
        hasGetSms = true;
        // startCountDown stops any earlier timer first, so a resend restarts the full 60 seconds.
        startCountDown();
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("type", mAccountOp.cloudType()));
        params.add(new Param("mobile", phoneNumber));
        params.add(new Param("countryCode", COUNTRY_CODE));
        // Changing the number belongs to a signed-in account.
        if (mAccountOp.cloudType() == 3) {
            params.add(new Param("token", mUserSession.getEduToken()));
        }
        mOkHttpManager.requestAsyncPost(APPConfiguration.getSmsURL(), new ITRequestResult<String>() {
            // Success needs no action: the countdown is already running and shown.
            @Override
            public void onSuccessful(String result) {
            }

            @Override
            public void onFailure(String errorMsg, int code, String result) {
                // Undoes what was set before the request, so leaving the page needs no
                // confirmation and the button works again at once.
                hasGetSms = false;
                stopCountDown();
                if (mvpView == null) {
                    return;
                }
                // Re-enables the button for the same number, then shows one message chosen by the
                // server's code. -1 counts as a connection failure, and any code not listed as a
                // generic send failure.
                mvpView.resetGainSmsCode(phoneNumber);
                switch (code) {
                    case 10029: // 手机号未注册
                        mvpView.showError(R.string.mobile_nonentity);
                        break;
                    case 10025: // 超过当日发送次数
                        mvpView.showError(R.string.sms_exceed_sequence);
                        break;
                    case 10024: // 手机号已绑定
                        mvpView.showError(R.string.update_mobile_exist);
                        break;
                    case -1:
                        mvpView.showError(R.string.connect_service_fail);
                        break;
                    default:
                        mvpView.showError(R.string.verify_sms_send_fail);
                        break;
                }
            }

            @Override
            public void onCompleted() {
            }
        }, String.class, params.toArray(new Param[params.size()]));
    }

    /**
     * 下一步
     */
    public void GoNextStep() {
        if (mvpView == null || !complete()) {
            return;
        }
        // complete() proves only that both fields are non-empty, e.g. a 10-digit number gets this
        // far and shows mobile_length.
        if (phoneNumber.length() != PHONE_NUMBER_LENGTH) {
            mvpView.showError(R.string.mobile_length);
            return;
        }
        if (smsCode.length() != SMS_CODE_LENGTH) {
            mvpView.showError(R.string.sms_code_length);
            return;
        }
        if (!NetworkUtil.isNetworkConnected()) {
            mvpView.showError(R.string.common_toast_net_null);
            return;
        }
        // Changing the number sends the code together with the change itself. Every other
        // operation only checks the code here and opens its next page.
        if (mAccountOp == Constants.AccountOperation.UPDATE_PHONENUMBER) {
            changeMobile();
        } else {
            verifySmsCode();
        }
    }

    private void verifySmsCode() {
        // mvpView cannot be null here, because GoNextStep checked it just before this call.
        mvpView.showLoading();
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("type", mAccountOp.cloudType()));
        params.add(new Param("countryCode", COUNTRY_CODE));
        params.add(new Param("mobile", phoneNumber));
        params.add(new Param("smsCode", smsCode));
        params.add(new Param(UrlConst.REQUEST_DEVICE, Device.getInstance().getUserAgent()));
        mOkHttpManager.requestAsyncWithHeadPost(APPConfiguration.getVerifySmsURL(),
                new ITRequestWithHeadResult<String>() {
                    @Override
                    public void onSuccessful(String data) {
                        if (mvpView == null) {
                            return;
                        }
                        // Verifying the current number goes straight to entering the new one.
                        // Other operations pass mobile, smsCode and the enum name under
                        // accountOperation in a Bundle.
                        if (mAccountOp == Constants.AccountOperation.VERIFY_CURRENT_PHONENUMBER) {
                            mvpView.skipToModifyPhonenumber(phoneNumber);
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("mobile", phoneNumber);
                        bundle.putString("smsCode", smsCode);
                        bundle.putString("accountOperation", mAccountOp.name());
                        mvpView.enterSetPasswordActivity(bundle);
                    }

                    @Override
                    public void onFailure(String message, int errorCode, String errorMsg) {
                        if (mvpView == null) {
                            return;
                        }
                        // -1 is shown as a connection failure, and every other code as a wrong
                        // code.
                        if (errorCode == -1) {
                            mvpView.showError(R.string.connect_service_fail);
                        } else {
                            mvpView.showError(R.string.mobile_sms_code_no_matching);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        if (mvpView != null) {
                            mvpView.hideLoading();
                        }
                    }
                }, String.class, params);
    }

    private void changeMobile() {
        mvpView.showLoading();
        // Read before the request, while the profile still holds the old number, so saveNewMobile
        // can tell whether the saved login name was that number.
        final String oldMobile = getCurrentMobile();
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("token", mUserSession.getEduToken()));
        params.add(new Param("mobile", phoneNumber));
        params.add(new Param("countryCode", COUNTRY_CODE));
        params.add(new Param("smsCode", smsCode));
        params.add(new Param(UrlConst.REQUEST_DEVICE, Device.getInstance().getUserAgent()));
        mOkHttpManager.requestAsyncWithHeadPut(APPConfiguration.getModifyMobilePhoneUrl(),
                new ITRequestWithHeadResult<String>() {
                    @Override
                    public void onSuccessful(String data) {
                        // With the number changed, the countdown is no longer needed.
                        stopCountDown();
                        // Saving runs before the view is told, and runs even if the view has
                        // already gone.
                        saveNewMobile(oldMobile, phoneNumber);
                        if (mvpView != null) {
                            mvpView.updatePhoneNumberSuccess(phoneNumber);
                        }
                    }

                    @Override
                    public void onFailure(String message, int errorCode, String errorMsg) {
                        if (mvpView == null) {
                            return;
                        }
                        switch (errorCode) {
                            case 10013: // 验证码错误
                                mvpView.showError(R.string.mobile_sms_code_no_matching);
                                break;
                            case 10024:
                                mvpView.showError(R.string.update_mobile_exist);
                                break;
                            case -1:
                                mvpView.showError(R.string.connect_service_fail);
                                break;
                            default:
                                mvpView.showError(R.string.update_mobile_fail);
                                break;
                        }
                    }

                    @Override
                    public void onCompleted() {
                        if (mvpView != null) {
                            mvpView.hideLoading();
                        }
                    }
                }, String.class, params);
    }

    /**
     * The profile keeps the new number; an account that logs in with its number logs in with the
     * new one from now on.
     */
    private void saveNewMobile(String oldMobile, String newMobile) {
        // Without a profile, the profile update is skipped, but the saved login name is still
        // checked.
        UserExt userExt = mUserSession.getUserExt();
        if (userExt != null) {
            userExt.setMobile(newMobile);
            mUserSession.saveUserExt(userExt);
        }
        FTSharedPrefUser userPref = ((FTSharedPrefManager) BridgeFactory.getBridge(
                "com.prirator.android.mt.parent.SHARED_PREFERENCE", MTApplication.getContext()))
                .getKDPreferenceUserInfo();
        // The login name changes only when it equals the old number, e.g. a saved name 12345678901
        // that was the old number becomes the new number, while a plain account name stays as it
        // is.
        if (GeneralUtils.isNotNullOrEmpty(oldMobile) && oldMobile.equals(userPref.getUserName())) {
            userPref.setUserName(newMobile);
        }
    }

    private String getCurrentMobile() {
        UserExt userExt = mUserSession.getUserExt();
        return userExt == null ? null : userExt.getMobile();
    }

    private void startCountDown() {
        stopCountDown();
        isCounting = true;
        // 60 s in all, with 1 s ticks. onTick rounds up, so 59,400 ms left shows 60 and 400 ms
        // shows 1.
        mCountDownTimer = new CountDownTimer(SMS_COUNT_DOWN_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mvpView != null) {
                    mvpView.countDown((int) Math.ceil(millisUntilFinished / 1000.0), false);
                }
            }

            @Override
            public void onFinish() {
                // When the timer runs out, the button is reset for the current number, and
                // hasGetSms stays true.
                isCounting = false;
                if (mvpView != null) {
                    mvpView.resetGainSmsCode(phoneNumber);
                }
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Cancels the timer only if one exists, but always clears isCounting. Called before each
     * start, after a failed send, after a number change, and on detach.
     */
    private void stopCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        isCounting = false;
    }

    @Override
    public void detachView() {
        // Stops the timer before detaching, so the countdown does not keep running after the page
        // is gone.
        stopCountDown();
        super.detachView();
    }
}
