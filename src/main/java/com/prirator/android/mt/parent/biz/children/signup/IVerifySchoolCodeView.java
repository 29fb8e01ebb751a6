/*
 * View contract for a school code check: a loading indicator, error toasts by resource id or text,
 * navigation to the admission brochure or the enrollment list, and enabling the records entry.
 */
package com.prirator.android.mt.parent.biz.children.signup;

import com.prirator.android.mt.parent.biz.IMvpView;

public interface IVerifySchoolCodeView extends IMvpView {

    void hideLoading();

    void showLoading();

    void toastError(int resId);

    void toastError(String errMsg);

    // 跳转到招生简章那里
    void skipToAdmissionBrochure(String school_no, String school_name, String bulletin_el_accept_url, String user_token);

    // 跳转到入学申请列表
    void skipToEnrollList(String school_no, String school_name);

    // 有报名记录时，打开“报名记录”入口
    void enableOpenEntryRecords();

}
