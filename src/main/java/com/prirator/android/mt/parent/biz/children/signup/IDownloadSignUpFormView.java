/*
 * View callbacks through which the sign-up form presenter shows or clears validation errors,
 * toasts failures and reports success.
 */
package com.prirator.android.mt.parent.biz.children.signup;

import com.prirator.android.mt.parent.biz.IMvpView;

public interface IDownloadSignUpFormView extends IMvpView {

    void showValidateError(int resId);

    void hideValidateError();

    void toastError(int resId);

    void sendEmailSuccess();
}
