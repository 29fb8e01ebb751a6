/*
 * Screen callbacks MorePresenter calls to show phone, signature, avatar URL and resource-id
 * toasts.
 */
package com.prirator.android.mt.parent.biz.main.more;

import com.prirator.android.mt.parent.biz.IMvpView;

public interface IMoreView extends IMvpView {
    void setHeadSculpture(String path);
    void setRemark(String remark);
    void setRemarkGone();
    void setUserPhone(String phoneNumber);
    void showToast(int resId);
}
