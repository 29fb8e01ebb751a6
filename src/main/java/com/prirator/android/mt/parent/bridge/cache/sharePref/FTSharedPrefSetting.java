/*
 * Holds app settings as typed entries in one preference file. It covers sound, vibration and
 * handset mode, the filter time for offline notifications, SMS notices, and two flags that ask for
 * the timetable or contacts cache to be cleared.
 */
package com.prirator.android.mt.parent.bridge.cache.sharePref;

import android.content.Context;

import com.prirator.android.lib.capability.cache.BaseSharedPreference;

public class FTSharedPrefSetting extends BaseSharedPreference {

    public FTSharedPrefSetting(Context context, String prefName) {
        super(context, prefName);
    }

    public void setSoundReminder(boolean b) {
        saveBoolean("sound.reminder", b);
    }

    public void setNotifiCheckTime(long time) {
        saveLong("notification_check_time", time);
    }

    /**
     * 获取离线通知的时候需要过滤几小时前的记录，单位：秒
     */
    public long getNotifiCheckTime() {
        // Falls back to 0 when no time has been saved.
        return getLong("notification_check_time", 0);
    }

    /**
     * 是否应用声音提醒
     */
    public boolean getSoundReminder() {
        // Falls back to true, so sound reminders stay on until setSoundReminder(false) is saved.
        // getVibrationReminder follows the same rule.
        return getBoolean("sound.reminder", true);
    }

    public void setVibrationReminder(boolean b) {
        saveBoolean("vibration.reminder", b);
    }

    /**
     * 是否清除课表缓存
     */
    public void setIsClear07Cache(boolean isClear) {
        saveBoolean("is_clear_07_cache", isClear);
    }

    public boolean getIsClear07Cache() {
        // Reads false when the flag was never set, so no cache clearing is requested by default;
        // getIsClear47Cache behaves the same way.
        return getBoolean("is_clear_07_cache", false);
    }

    /**
     * 是否清除通讯录缓存
     */
    public void setIsClear47Cache(boolean isClear) {
        saveBoolean("is_clear_47_cache", isClear);
    }

    public boolean getIsClear47Cache() {
        return getBoolean("is_clear_47_cache", false);
    }

    /**
     * 是否应用震动提醒
     */
    public boolean getVibrationReminder() {
        return getBoolean("vibration.reminder", true);
    }

    /**
     * 设置是否是范听筒模式
     *
     * @param b
     */
    public void setHandsetMode(boolean b) {
        saveBoolean("receiver.mode", b);
    }

    public boolean getHandsetMode() {
        return getBoolean("receiver.mode", false);
    }

    /**
     * 获取是否接收短信推送
     */
    public boolean getSmsNotice() {
        // Falls back to true, and this class writes no value under notice_sms.
        return getBoolean("notice_sms", true);
    }

}
