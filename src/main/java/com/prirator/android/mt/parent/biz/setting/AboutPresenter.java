/*
 * Turns upgrade-check events into view calls. Need-upgrade, no-upgrade and check-failure each map
 * to one view method. Any other event is ignored, and so is every event once the view has
 * detached.
 */
package com.prirator.android.mt.parent.biz.setting;

import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.biz.BasePresenter;

/**
 * @description 关于MT
 */
public class AboutPresenter extends BasePresenter<IAboutView> {

    public AboutPresenter(boolean needAuth) {
        super(needAuth);
    }

    @Override
    public void onEventMainThread(Event event) {
        if (mvpView == null) {
            return;
        }

        switch (event) {
        case NEED_UPGRADE:
            mvpView.showHaveNewVersion();
            break;
        case UN_NEED_UPGRADE:
            mvpView.showIsNewVersion();
            break;
        case CHECK_UPGRADE_FAIL:
            mvpView.showCheckUpgradeFail();
            break;
        default:
            break;
        }
    }
}
