/*
 * Drives a password screen for four account flows: registration, forced reset, recovery with an
 * SMS code, and an in-session change. initPage must run first, because it stores the phone number,
 * SMS code, old password and parsed operation that the title, the button text and accomplish all
 * switch on. The view pushes the typed password in through setPassword. accomplish checks it
 * locally, builds the operation's parameter list with AES1-encrypted password values, and hands
 * off to one of four request methods. Their asynchronous callbacks report back through the view,
 * which may be gone by then, and the two change flows also store the new password and start a
 * background login.
 */
package com.prirator.android.mt.parent.biz.personcenter;

import android.util.Log;

import com.prirator.android.lib.capability.request.http.ITRequestWithHeadResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.device.Device;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefManager;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.util.LoginManager;
import com.prirator.android.mt.parent.util.PasswordUtils;
import com.prirator.android.mt.parent.util.encry.AES1;
import com.prirator.android.mt.parent.util.encry.UrlConst;

import java.util.ArrayList;
import java.util.List;

/**
 * 重置/设置密码
 */
public class SetPasswordPresenter extends BasePresenter<ISetPasswordView> {

    // 明密文显示
    private boolean mCurrentPwdVisible = false;

    /**
     * Set by initPage. It is sent as the mobile parameter and handed back to the view when
     * registration or recovery succeeds.
     */
    private String phoneNumber;

    /**
     * Sent only in the register, forced-update and recovery lists; the in-session update sends the
     * session token instead.
     */
    private String smsCode;

    /**
     * Goes into the oldPassword parameter, which only the UPDATE_PASSWORD list uses.
     */
    private String oldPassword;

    /**
     * Starts non-null so the length checks in accomplish can run even if setPassword was never
     * called; setPassword itself accepts whatever it is given.
     */
    private String password = "";

    /**
     * Null until initPage runs. Switching on a null enum throws NullPointerException, so initPage
     * must come before setActionBarTitle, setButtonText and accomplish.
     */
    private Constants.AccountOperation mAccountOp;

    /**
     * 切换密码明密文显示
     */
    public void setPwdVisibility() {
        // With no view there is nothing to update, and the flag is left unchanged so it stays in
        // step with the icon on screen.
        if (mvpView == null) {
            return;
        }
        // Every call flips the flag, the input mode and the icon together, so two calls return the
        // screen to its previous state.
        if (mCurrentPwdVisible) {
            mvpView.setPwdInputVisibility(false);
            mvpView.setSwitchIcon(R.drawable.password_invisible);
            mCurrentPwdVisible = false;
        } else {
            mvpView.setPwdInputVisibility(true);
            mvpView.setSwitchIcon(R.drawable.password_visible);
            mCurrentPwdVisible = true;
        }
    }

    /**
     * The fields are assigned before the title and button are set, because both of those switch on
     * mAccountOp.
     */
    public void initPage(String phoneNumber, String smsCode, String accountOperation,
            String oldPassword) {
        this.phoneNumber = phoneNumber;
        this.smsCode = smsCode;
        this.mAccountOp = Constants.AccountOperation.parse(accountOperation);
        this.oldPassword = oldPassword;
        setActionBarTitle();
        setButtonText();
    }

    private void setActionBarTitle() {
        if (mvpView == null) {
            return;
        }
        // REGISTER alone also shows the feedback entry. The forced-update and recovery flows share
        // the reset title, and any other operation falls back to the set-password title.
        switch (mAccountOp) {
            case REGISTER:
                mvpView.showFeedbackProblem();
                mvpView.setActionBarTitle(R.string.set_password);
                break;
            case FORCE_UPDATE_PASSWORD:
            case GET_BACK_PWD:
                mvpView.setActionBarTitle(R.string.reset_password);
                break;
            case UPDATE_PASSWORD:
                mvpView.setActionBarTitle(R.string.update_password);
                break;
            default:
                mvpView.setActionBarTitle(R.string.set_password);
                break;
        }
    }

    private void setButtonText() {
        if (mvpView == null) {
            return;
        }
        // Only registration labels the button with the register text; every other operation gets
        // the complete text.
        switch (mAccountOp) {
            case REGISTER:
                mvpView.setAccomplishButtonText(R.string.reg);
                break;
            default:
                mvpView.setAccomplishButtonText(R.string.complete);
                break;
        }
    }

    /**
     * Holds the latest input. accomplish validates and sends it, and the success callbacks of both
     * change flows read it back through getPassword to store it.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Returns false when there is no view or a local check fails, and shows a toast in the second
     * case. Returns true once loading is shown; the server's answer arrives later through the
     * request callbacks.
     */
    public boolean accomplish() {
        if (mvpView == null) {
            return false;
        }
        // Checks run in order and stop at the first failure. For example, "ab c" has 4 characters,
        // so it reports the length error rather than the blank error. Lengths 6 to 20 inclusive
        // pass these two checks.
        if (password.length() < 6) {
            mvpView.toastError(R.string.password_length_within_six);
            return false;
        }
        if (password.length() > 20) {
            mvpView.toastError(R.string.password_length_beyond_twenty);
            return false;
        }
        if (password.contains(" ")) {
            mvpView.toastError(R.string.password_cannot_contain_blank);
            return false;
        }
        // The remaining character rules are left to PasswordUtils and are reached only after the
        // length and blank checks pass.
        if (!PasswordUtils.isPwdConfornRules(password)) {
            mvpView.toastError(R.string.password_not_conforn_rule);
            return false;
        }
        // Loading is shown before any request is made and is hidden only in the request callbacks'
        // onCompleted.
        mvpView.showLoading();
        List<Param> list = null;
        // Every parameter is built up front whatever the operation; each switch branch below then
        // picks its subset. The country code is a fixed value.
        Param param1 = new Param("countryCode", "+86");
        Param param2 = new Param("mobile", phoneNumber);
        Param param3 = new Param("smsCode", smsCode);
        Param param4 = new Param("imei", Device.getInstance().getMyUUID());
        Param param6 = new Param("token", mUserSession.getEduToken());
        Param param5 = null;
        // Each encryption has its own try block, so an exception in one leaves only that Param
        // null while the others are still built.
        try {
            param5 = new Param("password", AES1.encryptAES(password, "16BytesLengthKey"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Param param7 = null;
        try {
            param7 = new Param("confirmPassword",
                    AES1.encryptAES(password, "16BytesLengthKey"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Param param8 = null;
        try {
            param8 = new Param("oldPassword",
                    AES1.encryptAES(oldPassword, "16BytesLengthKey"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Param param9 = null;
        try {
            param9 = new Param("newPassword", AES1.encryptAES(password, "16BytesLengthKey"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // REGISTER sends country code, mobile, SMS code, password and imei. The forced-update and
        // recovery flows send the same first four plus confirmPassword, which is encrypted from
        // the same password. UPDATE_PASSWORD sends the old password, new password and token, with
        // no phone or SMS code. Each called method then appends the device parameter.
        switch (mAccountOp) {
            case REGISTER:
                list = new ArrayList<Param>();
                list.add(param1);
                list.add(param2);
                list.add(param3);
                list.add(param5);
                list.add(param4);
                accomplishRegister(list);
                break;
            case FORCE_UPDATE_PASSWORD:
                list = new ArrayList<Param>();
                list.add(param1);
                list.add(param2);
                list.add(param3);
                list.add(param5);
                list.add(param7);
                forceUpdatePassword(list);
                break;
            case GET_BACK_PWD:
                list = new ArrayList<Param>();
                list.add(param1);
                list.add(param2);
                list.add(param3);
                list.add(param5);
                list.add(param7);
                getBackPassword(list);
                break;
            case UPDATE_PASSWORD:
                list = new ArrayList<Param>();
                list.add(param8);
                list.add(param9);
                list.add(param6);
                updatePassword(list);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * POSTs to the guardian URL. On success, the view receives the phone number and the plain-text
     * password, not the encrypted one.
     */
    private void accomplishRegister(List<Param> params) {
        params.add(new Param(UrlConst.REQUEST_DEVICE, Device.getInstance().getUserAgent()));
        mOkHttpManager.requestAsyncWithHeadPost(APPConfiguration.getGuardianURL(),
                new ITRequestWithHeadResult<String>() {
                    @Override
                    public void onSuccessful(String data) {
                        if (mvpView != null) {
                            mvpView.registerSuccess(phoneNumber, password);
                        }
                    }

                    @Override
                    public void onFailure(String future, int errorCode, String errorMsg) {
                        if (mvpView == null) {
                            return;
                        }
                        // An error code of -1 gets the connection-failure message; every other
                        // code gets the generic registration failure.
                        if (errorCode == -1) {
                            mvpView.toastError(R.string.connect_service_fail);
                        } else {
                            mvpView.toastError(R.string.register_fail);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // onCompleted clears the loading shown in accomplish, whether the request
                        // succeeded or failed.
                        if (mvpView != null) {
                            mvpView.hideLoading();
                        }
                    }
                }, String.class, params);
    }

    /**
     * POSTs to the password URL. On success, only the phone number goes back to the view.
     */
    private void getBackPassword(List<Param> params) {
        params.add(new Param(UrlConst.REQUEST_DEVICE, Device.getInstance().getUserAgent()));
        mOkHttpManager.requestAsyncWithHeadPost(APPConfiguration.getPasswordURL(),
                new ITRequestWithHeadResult<String>() {
                    @Override
                    public void onSuccessful(String data) {
                        if (mvpView == null) {
                            return;
                        }
                        mvpView.getBackPwdSuccess(phoneNumber);
                    }

                    @Override
                    public void onFailure(String future, int errorCode, String errorMsg) {
                        if (mvpView == null) {
                            return;
                        }
                        // Three specific codes map to their own messages; any other code gets the
                        // generic recovery failure.
                        if (errorCode == 10031) {
                            mvpView.toastError(R.string.incorrect_phonenumber);
                        } else if (errorCode == 90001) {
                            mvpView.toastError(R.string.incorrect_password_format);
                        } else if (errorCode == -1) {
                            mvpView.toastError(R.string.connect_service_fail);
                        } else {
                            mvpView.toastError(R.string.get_back_password_fail);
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
     * POSTs to the password URL, the same URL recovery uses. On success, it stores the new
     * password, starts a background login and then notifies the view.
     */
    private void forceUpdatePassword(List<Param> params) {
        params.add(new Param(UrlConst.REQUEST_DEVICE, Device.getInstance().getUserAgent()));
        mOkHttpManager.requestAsyncWithHeadPost(APPConfiguration.getPasswordURL(),
                new ITRequestWithHeadResult<String>() {
                    @Override
                    public void onSuccessful(String data) {
                        if (mvpView != null) {
                            // The preference manager is fetched from BridgeFactory by a string key
                            // and cast to FTSharedPrefManager.
                            FTSharedPrefManager sharedPrefManager = (FTSharedPrefManager) BridgeFactory
                                    .getBridge("com.prirator.android.mt.parent.SHARED_PREFERENCE", MTApplication
                                            .getContext());
                            // The stored value is the plain-text password from getPassword. When
                            // that is null or empty, the error is only logged and nothing is
                            // stored.
                            if (GeneralUtils.isNotNullOrEmpty(getPassword())) {
                                sharedPrefManager.getKDPreferenceUserInfo()
                                        .setPsd(getPassword());
                            } else {
                                Log.e(getName(),
                                        "update password fail: password is empty or null ");
                            }
                            // The background login starts whether or not the password was stored.
                            LoginManager.getInstance().doBgLogin();
                            mvpView.forceUpdatePasswordSuccess(R.string.force_update_password_success);
                        }
                    }

                    @Override
                    public void onFailure(String future, int errorCode, String errorMsg) {
                        if (mvpView == null) {
                            return;
                        }
                        if (errorCode == -1) {
                            mvpView.toastError(R.string.connect_service_fail);
                        } else if (errorCode == 10005 || errorCode == 10011) {
                            mvpView.toastError(R.string.update_password_fail_retry);
                        } else {
                            mvpView.toastError(R.string.force_update_password_fail);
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
     * Same flow as forceUpdatePassword, but it sends a PUT and uses the update-specific success
     * message.
     */
    private void updatePassword(List<Param> params) {
        params.add(new Param(UrlConst.REQUEST_DEVICE, Device.getInstance().getUserAgent()));
        mOkHttpManager.requestAsyncWithHeadPut(APPConfiguration.getPasswordURL(),
                new ITRequestWithHeadResult<String>() {
                    @Override
                    public void onSuccessful(String data) {
                        if (mvpView != null) {
                            FTSharedPrefManager sharedPrefManager = (FTSharedPrefManager) BridgeFactory
                                    .getBridge("com.prirator.android.mt.parent.SHARED_PREFERENCE", MTApplication
                                            .getContext());
                            // As in the forced flow, only a non-empty plain-text password is
                            // stored, and an empty one is only logged.
                            if (GeneralUtils.isNotNullOrEmpty(getPassword())) {

                                sharedPrefManager.getKDPreferenceUserInfo()
                                        .setPsd(getPassword());
                            } else {
                                Log.e(getName(),
                                        "update password fail: password is empty or null ");
                            }

                            // The background login runs even when nothing was stored.
                            LoginManager.getInstance().doBgLogin();
                            mvpView.updatePwdSuccess(R.string.update_password_success);
                        }
                    }

                    @Override
                    public void onFailure(String str, int errorCode, String errorMsg) {
                        if (mvpView == null) {
                            return;
                        }
                        if (errorCode == -1) {
                            mvpView.toastError(R.string.connect_service_fail);
                        } else if (errorCode == 10005 || errorCode == 10011) {
                            mvpView.toastError(R.string.update_password_fail_retry);
                        } else if (errorCode == 90001) {
                            mvpView.toastError(R.string.incorrect_password_format);
                        } else {
                            mvpView.toastError(R.string.update_password_fail);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // Runs after success or failure and clears the loading shown in
                        // accomplish.
                        if (mvpView != null) {
                            mvpView.hideLoading();
                        }
                    }
                }, String.class, params);
    }

}
