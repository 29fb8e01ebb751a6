/*
 * Keeps the push client's state in static fields and reports register, set-alias and unset-alias
 * commands to the app's PushMessageReceiver by a broadcast limited to the app's own package.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the Xiaomi push SDK's client (not served by any registry; a push service is not rebuilt here).
 * It keeps the client state on this device and reports each command's result to the app's PushMessageReceiver
 * by broadcast, as the real SDK does; no push server is contacted.
 */
public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_UNSET_ALIAS = "unset-alias";

    private static String appId;
    private static String alias;
    private static boolean paused;
    private static int localNotificationType = -1;

    /**
     * The appKey is ignored and no server is contacted in this stub, unlike the Xiaomi SDK, which
     * registers the app with its push service using the app id and key.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        MiPushClient.appId = appId;
        sendCommandResult(context, COMMAND_REGISTER, appId);
    }

    public static void setAlias(Context context, String alias, String category) {
        MiPushClient.alias = alias;
        sendCommandResult(context, COMMAND_SET_ALIAS, alias);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        MiPushClient.alias = null;
        sendCommandResult(context, COMMAND_UNSET_ALIAS, alias);
    }

    public static void pausePush(Context context, String category) {
        paused = true;
    }

    public static void resumePush(Context context, String category) {
        paused = false;
    }

    public static void clearNotification(Context context) {
        ((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public static void setLocalNotificationType(Context context, int type) {
        localNotificationType = type;
    }

    public static String getAlias() {
        return alias;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static int getLocalNotificationType() {
        return localNotificationType;
    }

    private static void sendCommandResult(Context context, String command, String argument) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_COMMAND);
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, command);
        intent.putStringArrayListExtra(PushMessageReceiver.EXTRA_ARGUMENTS,
                new ArrayList<>(Arrays.asList(argument)));
        intent.putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, appId == null ? 70000001L : 0L);
        context.sendBroadcast(intent);
    }
}
