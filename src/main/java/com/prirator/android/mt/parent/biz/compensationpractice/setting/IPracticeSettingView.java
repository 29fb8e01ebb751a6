/*
 * Callbacks a practice push settings screen implements so its presenter can drive it: the loading
 * state, the current push mode (daily or a named weekday), save results, leaving the screen, a
 * busy overlay and whether saving is allowed.
 */
package com.prirator.android.mt.parent.biz.compensationpractice.setting;

import android.text.SpannableString;

import com.prirator.android.mt.parent.biz.IMvpView;

public interface IPracticeSettingView extends IMvpView {

    /**
     * 显示加载中
     */
    void showLoading();

    /**
     * 显示加载失败
     */
    void showLoadError();

    /**
     * 显示加载成功
     */
    void showLoadSuccess();

    /**
     * 根据配置状态展示相应的view
     * @param openType 是否开启推送
     */
    void onPushOpenStatus(boolean openType);

    /**
     * 按周推送
     * @param weekType 推送的星期名称
     */
    void onPushByWeek(String weekType);

    /**
     * 每天推送
     */
    void onPushByEveryDay();

    /**
     * 提交失败
     * @param stringRes 提示文字资源id
     */
    void showSubmitFail(int stringRes);

    /**
     * 提交成功
     * @param stringRes 提示文字资源id
     */
    void showSubmitSuccess(int stringRes);

    /**
     * 退出界面
     */
    void exitWithoutChange();

    /**
     * Used when leaving by back press is blocked by being offline or by a failed save; the screen
     * shows the given message and then exits.
     */
    void showNetErrorAndExit(int stringRes);

    void showTurningView(int stringRes);

    void hideTurningView();

    void showNetNull();

    /**
     * Receives true only while a pending choice differs from the last loaded or saved settings.
     */
    void showSaveButtonEnable(boolean saveEnable);

    void onShowPushIntroduction(SpannableString setting);
}
