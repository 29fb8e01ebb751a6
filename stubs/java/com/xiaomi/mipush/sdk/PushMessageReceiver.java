/*
 * Reads the broadcast's type extra to build either a command result or a push message, then calls
 * the matching callback; each callback does nothing unless a subclass overrides it.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Xiaomi push SDK's receiver base class (not served). It turns the SDK's broadcasts into the
 * callbacks that the app overrides.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_TYPE = "type";
    static final String EXTRA_COMMAND = "command";
    static final String EXTRA_ARGUMENTS = "arguments";
    static final String EXTRA_RESULT_CODE = "resultCode";
    static final String EXTRA_EXTRA = "extra";
    static final int TYPE_COMMAND = 1;
    static final int TYPE_ARRIVED = 2;
    static final int TYPE_CLICKED = 3;

    @Override
    public void onReceive(Context context, Intent intent) {
        int type = intent.getIntExtra(EXTRA_TYPE, 0);
        if (type == TYPE_COMMAND) {
            MiPushCommandMessage message = new MiPushCommandMessage(intent.getStringExtra(EXTRA_COMMAND),
                    intent.getStringArrayListExtra(EXTRA_ARGUMENTS), intent.getLongExtra(EXTRA_RESULT_CODE, 0L));
            if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand())) {
                onReceiveRegisterResult(context, message);
            }
            onCommandResult(context, message);
        } else if (type == TYPE_ARRIVED || type == TYPE_CLICKED) {
            @SuppressWarnings("unchecked")
            Map<String, String> extra = (Map<String, String>) intent.getSerializableExtra(EXTRA_EXTRA);
            MiPushMessage message = new MiPushMessage(extra == null ? new HashMap<String, String>() : extra);
            if (type == TYPE_ARRIVED) {
                onNotificationMessageArrived(context, message);
            } else {
                onNotificationMessageClicked(context, message);
            }
        }
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
