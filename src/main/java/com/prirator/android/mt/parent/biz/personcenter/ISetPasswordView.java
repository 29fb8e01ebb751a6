/*
 * Declares the callbacks a presenter uses to drive a password screen shared by several flows.
 * Title, icon, input visibility and button text are set per flow, and success is reported through
 * separate callbacks for recovering, updating, registering and forced updating.
 */
package com.prirator.android.mt.parent.biz.personcenter;

import com.prirator.android.mt.parent.biz.IMvpView;

public interface ISetPasswordView extends IMvpView {
    
    public void setActionBarTitle(int titleId);
    
    public void setSwitchIcon(int resId);

    public void getBackPwdSuccess(String password);

    public void setPwdInputVisibility(boolean visible);

    public void showLoading();

    public void hideLoading();

    public void setAccomplishButtonText(int resId);

    public void updatePwdSuccess(int messageId);

    public void registerSuccess(String phoneNumber, String password);

    public void forceUpdatePasswordSuccess(int messageId);

    public void toastError(int resId);

    public void showFeedbackProblem();
}
