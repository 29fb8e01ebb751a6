/*
 * View contract for the brochure screen: the presenter drives loading, toasts and the foreground
 * state, and asks it to load the brochure url or open the enroll list page.
 */
package com.prirator.android.mt.parent.biz.children.signup;

import com.prirator.android.mt.parent.biz.IMvpView;
import com.prirator.android.mt.parent.constant.Constants;

public interface IAdmissionBrochureView extends IMvpView {
    /**
     * 加载简章
     *
     * @param url
     */
    void loadAdmissionBrochure(String url);

    /**
     * 打开录取页面
     */
    void openEnrollListPage();

    void setAndShowForeground(Constants.ForegroundType type, boolean show);

    void toastErr(String msg);
}
