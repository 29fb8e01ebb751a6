package com.prirator.android.mt.parent.biz.setting;

import com.prirator.android.mt.parent.biz.IMvpView;

/**
 * What the presenter calls back on AboutActivity.
 */
public interface IAboutView extends IMvpView {

    void showHaveNewVersion();

    void showIsNewVersion();

    void showCheckUpgradeFail();
}
