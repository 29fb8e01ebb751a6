/*
 * Callbacks from the settings presenter to its screen: four on/off states, the cache size as text,
 * cache clearing reported as begin, percent and end steps, and loading, error and
 * confirmed-password results.
 */
package com.prirator.android.mt.parent.biz.setting;

import com.prirator.android.mt.parent.biz.IMvpView;

/**
 * What the presenter calls back on SettingActivity.
 */
public interface ISettingView extends IMvpView {

    void showReceiveSmsNotification(boolean isChecked);

    void showSoundNotice(boolean isChecked);

    void showViberationNotice(boolean isChecked);

    void showHandsetMode(boolean isChecked);

    void showCacheSize(String cacheSize);

    void showError(int errorStringId);

    void showLoading();

    void passwordConfirmed(String oldPassword);

    void hideLoading();

    void cleanCacheBegin();

    void cleanCachePercent(int percent);

    void cleanCacheEnd();

    void showNetErrorToast(int strId);

    void showSmsSettingProcess();
}
