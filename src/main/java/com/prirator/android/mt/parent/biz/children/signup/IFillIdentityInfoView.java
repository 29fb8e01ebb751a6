/*
 * View contract for the identity step: the presenter shows the school header, loading and error
 * toasts, and opens sign-up with the school, applicant info and a canModify flag.
 */
package com.prirator.android.mt.parent.biz.children.signup;

import com.prirator.android.mt.parent.bean.children.signup.ApplicantBaseInfo;
import com.prirator.android.mt.parent.bean.children.signup.School;
import com.prirator.android.mt.parent.biz.IMvpView;

public interface IFillIdentityInfoView extends IMvpView {
    void showSchoolInfo(String schoolName, String schoolCode, String regDeadline);

    void showErrorToast(String msg);

    void showErrorToast(int msgResId);

    void showLoading();

    void hideLoading();

    void signUpForSchool(School school, ApplicantBaseInfo baseInfo, boolean canModify);
}
