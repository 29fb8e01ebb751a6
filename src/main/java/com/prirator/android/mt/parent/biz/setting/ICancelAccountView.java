package com.prirator.android.mt.parent.biz.setting;

import com.prirator.android.mt.parent.biz.IMvpView;

/**
 * The close-account page (an H5 agreement page that asks for the password).
 */
public interface ICancelAccountView extends IMvpView {

    /**
     * The account is closed: the session ends and the login page opens.
     */
    void logout();

    void showLoading();

    void hideLoading();

    /**
     * Shows the message inside the page.
     */
    void showError(int resId);
}
