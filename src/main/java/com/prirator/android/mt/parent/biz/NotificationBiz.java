/*
 * Turns pushed NewTask messages into alerts for notices and homework. Each builds an Intent with
 * extras for its detail screen. With the app in the background it posts a system notification; in
 * the foreground it plays the default notification sound and vibrates, following the user's
 * settings. Foreground alerts share lastRemindTime, so any alert within 3 seconds of the last
 * recorded one stays silent. Notice alerts post NOTICE_INDEX_AUTO_REFRESH one second later, while
 * homework alerts post WORK_INDEX_AUTO_REFRESH immediately, before alerting. showNotification also
 * updates the launcher badge from the task's count.
 */
package com.prirator.android.mt.parent.biz;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.MenuActivity;
import com.prirator.android.mt.parent.activity.NoticeInfoActivity;
import com.prirator.android.mt.parent.activity.WorkInfoActivity;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.model.NewTask;
import com.prirator.android.lib.ActivityManager;
import com.prirator.android.mt.parent.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

import me.leolin.shortcutbadger.ShortcutBadger;

public class NotificationBiz {

    private static final String TAG = NotificationBiz.class.getSimpleName();

    // 最后一次提醒用户的时间
    public static AtomicLong lastRemindTime = new AtomicLong(0);

    /**
     * Builds the notice intent with the id from getN(), an unread flag, the current edu token and
     * a marker that the launch came from a notification. The Activity looked up for MenuActivity
     * serves as the Context for the intent, the background check, the settings reads and the
     * system services.
     */
    public static void setNotificationNotice(NewTask newTask, String content) {
        LogUtils.LOGI(TAG, "setNotificationNotice->newTask:" + newTask.toString() + "\ncontent:" + content);
        Activity activity = ActivityManager.getInstance().getExitActivity(MenuActivity.class.getName());

        String eduToken = MTApplication.getModel().getEduToken();

        String message = newTask.getM();
        Intent intent = new Intent(activity, NoticeInfoActivity.class);
        // NEW_TASK lets the screen start from outside an activity stack, and SINGLE_TOP reuses an
        // instance already on top instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("recId", newTask.getN());
        bundle.putBoolean("read", false);
        bundle.putInt("flag", 0);
        bundle.putBoolean("join", false);
        bundle.putString("token", eduToken);
        bundle.putBoolean("isFromNotification", true);
        intent.putExtras(bundle);

        // 若是从后台返回，直接弹出提示栏。
        if (MTApplication.isInBackground(activity)) {
            // In the background the notification carries its own sound and vibration, so the
            // 3-second throttle is not consulted.
            showNotification(activity, intent, newTask, message, content);
        } else {
            // 若是正在活动，弹出一次提示音，弹出界面更新
            if (!isFrequentRemind()) {
                // Sound and vibration settings default to on when the user never set them.
                boolean isSound = SettingsAppBiz.getSharedSettingMode(activity, "sound.reminder", true);
                boolean isVibrate = SettingsAppBiz.getSharedSettingMode(activity, "vibration.reminder", true);
                // 播放系统提示音
                if (isSound) {
                    Uri notification = RingtoneManager.getDefaultUri(
                            RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(activity, notification);
                    // A RuntimeException from play() is caught and the ringtone stopped, so a
                    // failed sound does not skip the vibration or the delayed refresh below.
                    try {
                        r.play();
                    } catch (RuntimeException e) {
                        r.stop();
                    }
                }
                // 振动提示
                if (isVibrate) {
                    Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                    // Waits 300 ms, then vibrates for 500 ms; repeat index -1 plays the pattern
                    // once.
                    long[] pattern = {300, 500};
                    vibrator.vibrate(pattern, -1);
                }
            }
        }
        // In both branches the auto-refresh event is posted one second later from a Timer thread.
        // Each call creates a new Timer, which is cancelled once its task has run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                EventBus.getDefault().post(Event.NOTICE_INDEX_AUTO_REFRESH);
            }
        }, 1000);
    }

    /**
     * Returns true without touching the stored time when under 3000 ms have passed since the last
     * recorded alert; otherwise it records now and returns false. For example, with alerts at 0,
     * 2000 and 3500 ms, the first sounds, the second is skipped (2000 - 0 < 3000), and the third
     * sounds because 3500 - 0 is not under 3000.
     */
    private static boolean isFrequentRemind() {
        long current = System.currentTimeMillis();
        if (current - lastRemindTime.get() < 3000) {
            return true;
        } else {
            lastRemindTime.set(current);
            return false;
        }
    }

    /**
     * Follows the notice flow but targets WorkInfoActivity. It adds FORWARD_RESULT, sends tag 1
     * and no token, and posts its refresh event at once rather than on a delayed timer.
     */
    public static void setNotificationWork(NewTask newTask, String content) {
        LogUtils.LOGI(TAG, "setNotificationWork->newTask:" + newTask.toString() + "\ncontent:" + content);
        Activity activity = ActivityManager.getInstance().getExitActivity(MenuActivity.class.getName());

        String message = newTask.getM();
        Bundle bundle = new Bundle();
        Intent intent = new Intent(activity, WorkInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        bundle.putString("recId", newTask.getN());
        bundle.putBoolean("read", false);
        bundle.putInt("tag", 1);
        bundle.putBoolean("isFromNotification", true);
        intent.putExtras(bundle);

        // Posted before any alert, so the list refresh is requested in both the background and the
        // foreground branch.
        EventBus.getDefault().post(Event.WORK_INDEX_AUTO_REFRESH);

        // 若是从后台返回，直接弹出提示栏。
        if (MTApplication.isInBackground(activity)) {
            showNotification(activity, intent, newTask, message, content);
        } else {
            // 若是正在活动，弹出一次提示音，弹出界面更新
            if (!isFrequentRemind()) {
                boolean isSound = SettingsAppBiz.getSharedSettingMode(activity, "sound.reminder", true);
                boolean isVibrate = SettingsAppBiz.getSharedSettingMode(activity, "vibration.reminder", true);
                // 播放系统提示音
                if (isSound) {
                    Uri notification = RingtoneManager.getDefaultUri(
                            RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(activity, notification);
                    try {
                        r.play();
                    } catch (RuntimeException e) {
                        r.stop();
                    }
                }
                // 振动提示
                if (isVibrate) {
                    Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                    long[] pattern = {300, 500};
                    vibrator.vibrate(pattern, -1);
                }
            }
        }
    }

    /**
     * getN().hashCode() is both the PendingIntent request code and the notification id. A repeat
     * push with the same id therefore replaces the earlier notification, and FLAG_UPDATE_CURRENT
     * gives the pending intent the new extras.
     */
    private static void showNotification(Activity context, Intent intent, NewTask newTask,
                                         String message, String content) {
        boolean receiveMessage = SettingsAppBiz.getSharedSettingMode(context, "receive.new.notification", true);
        boolean isSound = SettingsAppBiz.getSharedSettingMode(context, "sound.reminder", true);
        boolean isVibrate = SettingsAppBiz.getSharedSettingMode(context, "vibration.reminder", true);

        PendingIntent pd = PendingIntent.getActivity(context, newTask.getN().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder;
        long timestamp = System.currentTimeMillis();
        mBuilder =
                new NotificationCompat.Builder(context)
                        .setTicker(message)
                        .setWhen(timestamp)
                        .setContentTitle(
                                context.getResources().getString(
                                        R.string.app_name))
                        .setContentText(message).setContentIntent(pd)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

        // From Lollipop on, the status-bar icon is bar_icon; earlier releases use the launcher
        // logo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 图标变换
            mBuilder.setSmallIcon(R.drawable.bar_icon);
        } else {
            mBuilder.setSmallIcon(R.mipmap.launcher_logo);
        }
        // 自定义notification_layout.xml
        RemoteViews view = new RemoteViews(context.getPackageName(),
                R.layout.notification_layout);
        // 自定义标题
        view.setTextViewText(R.id.title, context.getResources().getString(
                R.string.app_name));
        // 自定义文本内容
        view.setTextViewText(R.id.text, message);
        // 自定义时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String temp = sdf.format(new Date(timestamp));
        // The custom view shows the same timestamp passed to setWhen, formatted as year-month-day
        // and 24-hour time in the default time zone.
        view.setTextViewText(R.id.time, temp);
        // 自定义图片样式
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.launcher_logo);
        view.setImageViewBitmap(R.id.image, bm);

        // The RemoteViews layout is set as the notification content, with the app name as title
        // and the message as text.
        mBuilder.setContent(view);

        Notification notification = mBuilder.build();
        // Defaults are added after build: sound and vibration follow the current settings, while
        // lights are always added.
        if (isSound) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        if (isVibrate) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        notification.defaults |= Notification.DEFAULT_LIGHTS;

        // Plain assignment leaves FLAG_AUTO_CANCEL as the only flag, so tapping the notification
        // dismisses it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // With receiving turned off, the notification is built but never shown, and the badge
        // below is still updated.
        if (receiveMessage) {
            manager.notify(newTask.getN().hashCode(), notification);
        }

        // The badge count is capped at 99, so a count of 150 shows 99. The old badge is removed
        // before the new count is set, and a count of zero or less only removes it.
        int total = newTask.getT();
        if (total > 0) {
            if (total > 99) {
                total = 99;
            }
            ShortcutBadger.with(MTApplication.getContext()).remove();
            ShortcutBadger.with(MTApplication.getContext()).count(total);
        } else {
            ShortcutBadger.with(MTApplication.getContext()).remove();
        }
    }

    /**
     * To dismiss a task's notification, id must match the one passed to notify, which is the
     * hashCode of that task's getN() string.
     */
    public static void cancelNotificationById(Activity context, int id) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }
}
