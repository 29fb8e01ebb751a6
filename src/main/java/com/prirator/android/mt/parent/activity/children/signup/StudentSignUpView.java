/*
 * Screen-side callbacks through which StudentSignUpPresenter reports an error message and a
 * finished image upload.
 */
package com.prirator.android.mt.parent.activity.children.signup;

import com.prirator.android.mt.parent.biz.IMvpView;

public interface StudentSignUpView extends IMvpView {

    void toastError(String message);

    void picUploadSuccess(long msgId, String fileId);
}
