/*
 * Screen contract for notice feedback: validation and network toasts, commit progress and results,
 * and three appeal states. Most calls pass string resource ids, and one overload takes a
 * ready-made error string.
 */
package com.prirator.android.mt.parent.biz.feedback;

import com.prirator.android.mt.parent.biz.IMvpView;

/**
 * 意见反馈
 */
public interface IFeedbackView extends IMvpView {

    void showContentNullToast(int textId);

    void showNetNullToast(int textId);

    void showCommiting(int textId);

    void commitSuccess(int textId);

    void commitFailWithMsg(int textId);

    void commitFailWithMsg(String error);

    void showLoadError(int textId);

    void showNetError(int textId);

    void showAppeal(int textId);

    void showUnAppeal();

    void showDealWith(int textId);

}
