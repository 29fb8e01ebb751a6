/*
 * Builds the system notification for each incoming Umeng push message. The message text is JSON:
 * "st" picks the kind, and "s" holds a nested JSON task read as NewTask. Its n becomes the recId
 * extra and the PendingIntent request code, m is the shown text, and t is the launcher badge
 * count. A value of 8 opens WorkInfoActivity and refreshes the work list at once; any other value
 * opens NoticeInfoActivity. Sound and vibration follow two stored settings, and getInstance
 * returns one shared handler.
 */
package com.prirator.android.mt.parent.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.NoticeInfoActivity;
import com.prirator.android.mt.parent.activity.WorkInfoActivity;
import com.prirator.android.mt.parent.biz.SettingsAppBiz;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.model.NewTask;
import com.prirator.android.mt.parent.util.LogUtils;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 作业和通知推送处理.
 */
public class PushNotificationHandler extends UmengMessageHandler {

    private final static String TAG = PushNotificationHandler.class.getSimpleName();

    private final static PushNotificationHandler INSTANCE = new PushNotificationHandler();

    @Override
    public Notification getNotification(Context context, UMessage msg) {
        JSONObject ob = JSONObject.parseObject(msg.text);
        // getInteger returns an Integer that is unboxed here, so a message without "st" throws
        // before any notification is built.
        int type = ob.getInteger("st");
        NewTask newTask = JSONObject.parseObject(ob.getString("s"), NewTask.class);
        LogUtils.LOGI(TAG, "PushNotificationHandler-->getNotification->newTask:" + newTask.toString());

        Intent intent = null;

        // 作业推送
        if (type == 8) {
            Bundle bundle = new Bundle();
            intent = new Intent(context, WorkInfoActivity.class);
            // NEW_TASK lets the activity start from the PendingIntent outside any activity stack,
            // and SINGLE_TOP reuses an instance already on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            bundle.putString("recId", newTask.getN());
            bundle.putBoolean("read", false);
            bundle.putInt("tag", 1);
            bundle.putBoolean("isFromNotification", true);
            intent.putExtras(bundle);

            // Subscribers reload the work list as soon as the push arrives, without waiting for
            // the user to tap the notification.
            EventBus.getDefault().post(Event.WORK_INDEX_AUTO_REFRESH);
        }
        // 通知推送
        else {
            intent = new Intent(context, NoticeInfoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("recId", newTask.getN());
            bundle.putBoolean("read", false);
            bundle.putInt("flag", 0);
            bundle.putBoolean("join", false);
            // The token is read when the notification is built, so the activity receives the token
            // current at that moment.
            bundle.putString("token", MTApplication.getModel().getEduToken());
            bundle.putBoolean("isFromNotification", true);
            intent.putExtras(bundle);
        }

        // Both settings default to true when never stored, so sound and vibration are on unless
        // the user turned them off.
        boolean sound = SettingsAppBiz.getSharedSettingMode(context, "sound.reminder", true);
        boolean reminder = SettingsAppBiz.getSharedSettingMode(context, "vibration.reminder", true);

        // 用作点击 notification 事件
        PendingIntent pd =
                PendingIntent.getActivity(context, newTask.getN().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The PendingIntent above uses the record id's hash code as request code, so each record
        // gets its own intent, while a repeat push for the same record replaces the extras through
        // FLAG_UPDATE_CURRENT. This one timestamp feeds both setWhen and the HH:mm text in the
        // custom layout.
        long when = System.currentTimeMillis();
        String ticker = newTask.getM();

        // The app name is the title, and the ticker text doubles as the content text.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setTicker(ticker).setWhen(when).setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(ticker).setContentIntent(pd)
                .setPriority(Notification.PRIORITY_HIGH);

        // 设置通知小ICON
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, bar_icon is the small icon; earlier releases use the launcher
            // logo.
            mBuilder.setSmallIcon(R.drawable.bar_icon);
        } else {
            mBuilder.setSmallIcon(R.mipmap.launcher_logo);
        }

        // 设置icon , 标题 ,内容
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
        // The custom layout set below as the content view repeats the title and text and adds a
        // time and the launcher logo bitmap.
        contentView.setTextViewText(R.id.title, context.getResources().getString(R.string.app_name));
        contentView.setTextViewText(R.id.text, ticker);
        // The pattern uses the default time zone, so a push at 14:05 local time shows "14:05".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String temp = sdf.format(new Date(when));
        contentView.setTextViewText(R.id.time, temp);
        Bitmap btm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.launcher_logo);
        contentView.setImageViewBitmap(R.id.image, btm);
        mBuilder.setContent(contentView);

        Notification notification = mBuilder.build();

        // The defaults are OR-ed into the built Notification after build(), so sound and vibration
        // are added only when their setting is on.
        if (sound) {
            notification.defaults |= Notification.DEFAULT_SOUND; // 使用系统默认声音
        }
        if (reminder) {
            notification.defaults |= Notification.DEFAULT_VIBRATE; // 使用系统默认震动
        }

        notification.defaults |= Notification.DEFAULT_LIGHTS; // 设置闪光（此处为默认灯光）
        // This assigns rather than ORs, replacing any flags build() set and leaving only
        // auto-cancel, so the notification goes away when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;// 设置为自动消失
        // The badge is clamped to 99 and cleared first so that the new count replaces the old one.
        // For example, t = 150 shows 99, t = 3 shows 3, and t of 0 or less only removes the badge.
        int totalBadgerCount = newTask.getT();
        if (totalBadgerCount > 0) {
            if (totalBadgerCount > 99) {
                totalBadgerCount = 99;
            }
            ShortcutBadger.with(MTApplication.getContext()).remove();
            ShortcutBadger.with(MTApplication.getContext()).count(totalBadgerCount);
        } else {
            ShortcutBadger.with(MTApplication.getContext()).remove();
        }

        return notification;
    }

    public static UmengMessageHandler getInstance() {
        return INSTANCE;
    }

}
