/*
 * Receives MiPush SDK callbacks: notification taps, arrived notification messages, and the results
 * of commands such as register, alias and topic changes. A tap relaunches the app through its
 * launcher intent, and an arrived message hands the extra value keyed "c" to
 * CommonPushReceiverUtils for handling. Command results are logged only on success (result code
 * 0), and alias results also drive delivery: a successful non-empty set-alias resumes push and a
 * successful unset-alias pauses it, matching the pause and resume helpers in XiaoMiConfig.
 */
package com.prirator.android.mt.parent.function.push;

import android.content.Context;
import android.content.Intent;

import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;

/**
 * 小米消息处理(主要是小米推送的结果回调)
 */
public class XiaomiPushReceiver extends PushMessageReceiver {
    private L log = new L(XiaomiPushReceiver.class.getSimpleName());

    /**
     * Package whose launch intent is opened on a tap; a package with no launcher entry yields no
     * intent.
     */
    private String packageName = "com.prirator.android.mt.parent";

    // 点击通知时触发
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // 获取intent
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage returns null when the package is missing or has no launcher
        // activity, and the tap is then ignored.
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    // 收到消息后触发
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // Any exception, including a null message or a failure while handling the content, is
        // caught and only printed, so it does not propagate back to the SDK.
        try {
            Map<String, String> par = message.getExtra();
            if (par != null) {
                // Null when the extras lack key "c"; it is still passed on as null.
                String allContent = par.get("c");// 小米消息的内容
                new CommonPushReceiverUtils().dealPushContent(context, allContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理推送命令的执行结果
     * 
     * @param context
     * @param message
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        // 成功执行命令时，result_code为0

        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // At most two positional arguments are read, and missing ones become null; for accept-time
        // the first and second are logged as start and end times.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {// 注册
            if (message.getResultCode() == 0L) {
                log.i("onCommandResult:MiPushClient.COMMAND_REGISTER:" + cmdArg1);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                log.i("onCommandResult:MiPushClient.COMMAND_SET_ALIAS:" + cmdArg1);
                // Resumes only when the bound alias is non-empty, keeping the rule from
                // registerPush that delivery stays paused without an alias.
                if (GeneralUtils.isNotNullOrEmpty(cmdArg1)) {
                    MiPushClient.resumePush(context, null);
                }
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                log.i("onCommandResult:MiPushClient.COMMAND_UNSET_ALIAS:" + cmdArg1);
                // A successful unset leaves no alias bound, so delivery is paused to keep push off
                // whenever no alias is set.
                MiPushClient.pausePush(context, null);
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                log.i("onCommandResult:MiPushClient.COMMAND_SUBSCRIBE_TOPIC:" + cmdArg1);
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                log.i("onCommandResult:MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC:" + cmdArg1);
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                log.i("onCommandResult:MiPushClient.COMMAND_SET_ACCEPT_TIME:mStartTime"
                        + cmdArg1 + "\n mEndTime:" + cmdArg2);
            }
        }

    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // Only defers to the SDK's default handling; registration success is logged in
        // onCommandResult instead.
        super.onReceiveRegisterResult(context, message);
    }

}
