package com.prirator.android.mt.parent.function.communicate;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.notification.NotificationBean;
import com.prirator.android.mt.parent.bridge.notification.NotificationManager;

import de.greenrobot.event.EventBus;

/**
 * Handles one kind of business message from the long connection: reads the transmission (JSON) into T, lets
 * the subclass turn it into a notification (posting any refresh events of its own), shows the notification
 * and asks the screens to refresh their unread marks.
 */
public abstract class TransmissionProcessor<T> {

    private static final String TAG = TransmissionProcessor.class.getSimpleName();

    private final Class<T> transmissionType;

    protected TransmissionProcessor(Class<T> transmissionType) {
        this.transmissionType = transmissionType;
    }

    /**
     * @param content     the transmission, JSON
     * @param deliverMsg  false: the notification only opens the main screen
     * @param userId      the logged-in user the message came to
     */
    public void onMessage(final Context context, String content, final boolean deliverMsg, String userId) {
        final T transmission = JSON.parseObject(content, transmissionType);
        if (transmission == null) {
            Log.w(TAG, "empty " + transmissionType.getSimpleName() + " for " + userId);
            return;
        }
        Log.i(TAG, transmissionType.getSimpleName() + " for " + userId + ": " + content);
        // Notifications and screens are the main thread's business.
        MTApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                NotificationBean notification = toNotification(transmission);
                NotificationManager.getInstance(context).setNotification(notification, deliverMsg);
                EventBus.getDefault().post(Event.REFRESH_UN_READ);
            }
        });
    }

    /**
     * The notification for the transmission; runs on the main thread.
     */
    protected abstract NotificationBean toNotification(T transmission);
}
