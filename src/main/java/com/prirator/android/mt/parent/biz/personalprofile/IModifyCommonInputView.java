/*
 * Declares the calls that configure a shared single-field edit screen (hint, notice text and
 * visibility, button text, maxLength and chineseLength limits) and that report its submit
 * progress, failure, success and end.
 */
package com.prirator.android.mt.parent.biz.personalprofile;

import com.prirator.android.mt.parent.biz.IMvpView;

/**
 * What the presenter calls back on ModifyCommonInputActivity.
 */
public interface IModifyCommonInputView extends IMvpView {

    void showEdtHint(int resId);

    void setNoticeTextVisiablity(int visibility);

    void setNoticeText(int resId);

    void setSureBtnText(int resId);

    void setCustomMaxLength(int maxLength, int chineseLength);

    void showToastFail(int reasId);

    void showSubmiting(int reasId);

    void submitSuccessToast(int resId, int type, String relation);

    void onSubmitEnd();
}
