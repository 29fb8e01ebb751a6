package com.prirator.android.mt.parent.biz.loading;

import com.prirator.android.mt.parent.biz.IMvpView;

/**
 * What the presenter calls back on LoadingActivity.
 */
public interface ILoadingView extends IMvpView {

    void skipToGuide();

    void skipToCurrentGuide(int version);

    void skipToMain();

    void skipToLogin();
}
