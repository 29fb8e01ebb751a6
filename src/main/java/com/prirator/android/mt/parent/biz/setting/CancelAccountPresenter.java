/*
 * Closes the signed-in parent account with two chained asynchronous requests. requestCancelAccount
 * first checks the input and the network, then posts the encrypted password with the session token
 * and the device user agent. Only a successful check calls cancelAccount, which sends a DELETE
 * carrying the token; on success the view is told to log out. The loading indicator stays up
 * across both requests, and every callback checks that a view is still attached before touching
 * it.
 */
package com.prirator.android.mt.parent.biz.setting;

import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.ITRequestWithHeadResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.lib.util.device.Device;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.util.encry.AES1;
import com.prirator.android.mt.parent.util.encry.UrlConst;

import java.util.ArrayList;
import java.util.List;

/**
 * 注销账号: the password is checked with POST /verify-password (signed), then the parent account
 * is removed with DELETE /guardian, and the view logs out.
 */
public class CancelAccountPresenter extends BasePresenter<ICancelAccountView> {

    public CancelAccountPresenter(boolean isRegisterEventBus) {
        super(isRegisterEventBus);
    }

    /**
     * The account's phone number, or null when the profile is not known.
     */
    public String getMobilePhone() {
        // The profile may not be loaded yet, so a missing UserExt gives null rather than an
        // exception.
        UserExt userExt = mUserSession.getUserExt();
        return userExt == null ? null : userExt.getMobile();
    }

    public void requestCancelAccount(String password) {
        // With no attached view there is nowhere to report a result, so nothing is sent.
        if (mvpView == null) {
            return;
        }
        // Blank input is rejected here, before any network call.
        if (GeneralUtils.isNullOrEmpty(password)) {
            mvpView.showError(R.string.require_password);
            return;
        }
        if (!NetworkUtil.isNetworkConnected()) {
            mvpView.showError(R.string.common_toast_net_null);
            return;
        }
        mvpView.showLoading();
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("token", mUserSession.getEduToken()));
        try {
            // The password is sent in the encrypted form that AES1 produces.
            params.add(new Param("password", AES1.encryptAES(password, "AES_KEY_16_BYTES")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.add(new Param(UrlConst.REQUEST_DEVICE, Device.getInstance().getUserAgent()));
        mOkHttpManager.requestAsyncWithHeadPost(APPConfiguration.getVerifyPasswordURL(),
                new ITRequestWithHeadResult<String>() {
                    @Override
                    public void onSuccessful(String response) {
                        // Loading is left shown here; the DELETE's onCompleted hides it, so the
                        // user sees one continuous wait.
                        cancelAccount();
                    }

                    @Override
                    public void onFailure(String message, int code, String response) {
                        if (mvpView == null) {
                            return;
                        }
                        mvpView.hideLoading();
                        // A code of -1 is reported as a failure to reach the server, and any other
                        // failure code as a wrong password.
                        if (code == -1) {
                            mvpView.showError(R.string.connect_service_fail);
                        } else {
                            mvpView.showError(R.string.password_error);
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }
                }, String.class, params);
    }

    private void cancelAccount() {
        // Only the session token identifies the account to delete.
        mOkHttpManager.requestAsyncDelete(APPConfiguration.getGuardianURL(), new ITRequestResult<String>() {
            @Override
            public void onSuccessful(String result) {
                if (mvpView != null) {
                    mvpView.logout();
                }
            }

            @Override
            public void onFailure(String errorMsg, int code, String result) {
                if (mvpView == null) {
                    return;
                }
                // Unlike the verify failure, this path does not hide loading itself; onCompleted
                // below does that.
                if (code == -1) {
                    mvpView.showError(R.string.connect_service_fail);
                } else {
                    mvpView.showError(R.string.cancel_account_fail);
                }
            }

            @Override
            public void onCompleted() {
                // Hides the loading indicator that requestCancelAccount showed before the verify
                // request.
                if (mvpView != null) {
                    mvpView.hideLoading();
                }
            }
        }, String.class, new Param("token", mUserSession.getEduToken()));
    }
}
