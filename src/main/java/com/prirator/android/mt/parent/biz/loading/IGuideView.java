package com.prirator.android.mt.parent.biz.loading;

import com.prirator.android.mt.parent.biz.IMvpView;

/**
 * What the presenter calls back on GuideActivity.
 */
public interface IGuideView extends IMvpView {

    void skipToMain();

    void skipToLogin(boolean openRegisterDirectly);
}
