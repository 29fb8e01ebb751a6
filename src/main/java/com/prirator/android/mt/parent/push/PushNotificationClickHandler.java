/*
 * Keeps one shared instance of a notification click handler that adds nothing to the Umeng base
 * class; getInstance hands out that instance.
 */
package com.prirator.android.mt.parent.push;

import com.umeng.message.UmengNotificationClickHandler;

/**
 * 推送通知信息的点击行为设置.
 */
public class PushNotificationClickHandler extends UmengNotificationClickHandler {

    private final static UmengNotificationClickHandler INSTANCE =
            new PushNotificationClickHandler();

    public static UmengNotificationClickHandler getInstance() {
        return INSTANCE;
    }
}
