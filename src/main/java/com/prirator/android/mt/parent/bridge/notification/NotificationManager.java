/*
 * Turns incoming NotificationBean messages into Android status-bar notifications. A lazily created
 * singleton reads reminder preferences once at construction, creates a high-importance channel on
 * API 26 and later, and keeps the system notification service. setNotification builds a target
 * Intent with type-specific extras, then hands posting to a CheckProcessAsyTask listener. That
 * listener either posts directly or, for some types, skips posting when the top activity already
 * shows that content. setNotificationLayout does the posting and uses recId.hashCode() as both the
 * PendingIntent request code and the notification id, so a later message with the same recId
 * replaces the earlier one.
 */
package com.prirator.android.mt.parent.bridge.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.prirator.android.lib.ActivityManager;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.anbao.invited.InvitedRecordActivity;
import com.prirator.android.mt.parent.activity.anbao.leave.LeaveRecordActivity;
import com.prirator.android.mt.parent.activity.anbao.sign.SignRecordActivity;
import com.prirator.android.mt.parent.activity.commhtml.CommHtmlActivity;
import com.prirator.android.mt.parent.activity.main.MainActivity;
import com.prirator.android.mt.parent.activity.main.work.WorkDetailActivity;
import com.prirator.android.mt.parent.bean.dynamic.DynamicMyCourseBean;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.notification.NotificationBean;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefManager;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefSetting;
import com.prirator.android.mt.parent.util.CheckProcessAsyTask;
import com.prirator.android.mt.parent.util.TimeHelper;
import com.prirator.android.mt.parent.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 通知管家类
 */
public class NotificationManager {

    /**
     * Gate for every post in setNotificationLayout. The constructor sets it from the
     * sound-reminder preference, and no setter changes it afterwards.
     */
    private boolean mRecNewNotification = false;
    /**
     * Adds DEFAULT_VIBRATE to each notification built while true. Starts from the vibration
     * preference and can be changed through setmVibration.
     */
    private boolean mVibration = false;
    private boolean mSound = false;


    /**
     * Private, so instances come only from getInstance. The context it receives is the application
     * context, so the singleton holds no Activity.
     */
    private NotificationManager(Context context) {
        mContext = context;
        mNotificationMgr = (android.app.NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // 8.0设置通知channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id "ftappand" must match the setChannelId call in setNotificationLayout, or
            // notifications on API 26 and later have no channel. Creating a channel whose id
            // already exists does not change that channel's importance.
            NotificationChannel channel = new NotificationChannel("ftappand",
                    "焦点家校", android.app.NotificationManager.IMPORTANCE_HIGH);
            mNotificationMgr.createNotificationChannel(channel);
        }

        // All three branches read the same three preferences. They differ only in where the
        // FTSharedPrefSetting comes from: the bridge, or a fresh instance built on the preference
        // file name.
        try {
            // A failed lookup or a failed cast throws, and control goes to the catch block, which
            // builds settings directly.
            FTSharedPrefManager settingBridge =
                    (FTSharedPrefManager) BridgeFactory.getBridge("com.prirator.android.mt.parent.SHARED_PREFERENCE",
                            MTApplication.getContext());
            if (settingBridge != null && settingBridge.getKDPreferenceSetting() != null) {
                FTSharedPrefSetting settings = settingBridge.getKDPreferenceSetting();
                mRecNewNotification = settings.getSoundReminder();
                mVibration = settings.getVibrationReminder();
                mSound = settings.getSoundReminder();
            } else {
                // Used when the bridge returns null or has no setting object yet.
                FTSharedPrefSetting settings = new FTSharedPrefSetting(mContext, FTSharedPrefManager.getPrefNameSetting());
                mRecNewNotification = settings.getSoundReminder();
                mVibration = settings.getVibrationReminder();
                mSound = settings.getSoundReminder();
            }
        } catch (Exception e) {

            // Fallback after any exception from the bridge path, so the flags still get values
            // from the stored preferences.
            FTSharedPrefSetting settings = new FTSharedPrefSetting(mContext, FTSharedPrefManager.getPrefNameSetting());
            mRecNewNotification = settings.getSoundReminder();
            mVibration = settings.getVibrationReminder();
            mSound = settings.getSoundReminder();

            e.printStackTrace();
        }


    }

    private Context mContext;
    /**
     * System notification service fetched in the constructor. Posting and both cancel methods go
     * through it.
     */
    private android.app.NotificationManager mNotificationMgr;
    /**
     * Assigned only by getInstance and never reset, so the preferences read in the constructor
     * stay for the process lifetime unless the setters change them.
     */
    public static NotificationManager INSTANCE;
    public static AtomicLong lastRemindTime = new AtomicLong(0);

    /**
     * Not synchronized, and the application context of the first context passed is kept for the
     * process lifetime. Later arguments are ignored.
     */
    public static NotificationManager getInstance(Context context) {
        if (null == INSTANCE) {
            INSTANCE = new NotificationManager(context.getApplicationContext());
        }
        return INSTANCE;
    }

    /**
     * 设置是否震动
     *
     * @param vibration
     */
    public void setmVibration(boolean vibration) {
        // Changes only the in-memory flag, read by the next setNotificationLayout call. No
        // preference is written here.
        mVibration = vibration;
    }

    /**
     * 设置是否声音
     *
     * @param sound
     */
    public void setmSound(boolean sound) {
        // Changes only mSound. mRecNewNotification was read from the same preference but keeps its
        // constructor value.
        mSound = sound;
    }

    /**
     * 统一调用，根据前台是否在运行来发通知
     * 设置通知栏
     *
     * @param status 状态
     */
    public void setNotification(NotificationBean status, boolean deliverMsg) {

        // A null bean is dropped silently. Past this point recId must be non-null, because
        // recId.hashCode() and recId.equals are called on it.
        if (null == status) {
            return;
        }

        // 最后一条消息的提示信息(notificationManager.notify中第一位参数)
        final String recId = status.getmRecId();
        // 最后一条消息的正文
        final String tickerText = status.getmContent();
        // 通知时候的显示的时间
        final long timeStamp = status.getmTimeStamp();
        // 不同类型
        final int type = status.getmType();
        // 执行操作
        final Class mClass = status.getmClass();
        // 业务对象
        final Object mBusinessObj = status.getmBusinessObj();

        // With deliverMsg false, tapping opens MainActivity with no type extras. No process check
        // runs and no refresh event is posted, but mRecNewNotification still decides whether
        // anything appears.
        if (!deliverMsg) {
            Intent intent = new Intent(mContext, MainActivity.class);
            // The request code is recId.hashCode() with FLAG_UPDATE_CURRENT. A second message with
            // the same recId reuses the PendingIntent slot and overwrites its extras, and
            // different recIds with equal hash codes share it too.
            PendingIntent deliveryIntent = PendingIntent.getActivity(mContext, recId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            setNotificationLayout(tickerText, deliveryIntent, recId, timeStamp);
            return;
        }
        // 不同的消息动态加载不同的页面
        final Intent intent = new Intent(mContext, mClass);
        // Each case puts recId under the key its target expects: "recId", "accessId", "studentId",
        // "dynamic_detail_id" or "childId". Most cases add NEW_TASK, SINGLE_TOP and
        // FORWARD_RESULT. TYPE_COURSE_CHOICE and TYPE_FACE_NOTICE add no flags, and an unknown
        // type leaves the intent bare.
        switch (type) {
            case NotificationBean.TYPE_NEW_NOTICE:
                // 通知消息
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                Bundle noticeBundle = new Bundle();
                noticeBundle.putString("recId", recId);
                noticeBundle.putBoolean("read", false);
                noticeBundle.putInt("tag", 2);
                noticeBundle.putBoolean("join", false);
                noticeBundle.putBoolean("isFromNotification", true);
                intent.putExtras(noticeBundle);
                break;
            case NotificationBean.TYPE_NEW_WORK:
                // 作业消息
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                Bundle workBundle = new Bundle();
                workBundle.putString("recId", recId);
                workBundle.putBoolean("read", false);
                workBundle.putInt("tag", 1);
                workBundle.putBoolean("isFromNotification", true);
                intent.putExtras(workBundle);
                break;
            // Here "read" is put as an int 0, not as the boolean used by the notice and work
            // cases, and "from" is fixed at 259.
            case NotificationBean.TYPE_ELECTRON_MSG:
                Bundle electronMsgBundle = new Bundle();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                electronMsgBundle.putString("accessId", recId);
                electronMsgBundle.putBoolean("isFromNotification", true);
                electronMsgBundle.putInt("from", 259);
                electronMsgBundle.putInt("read", 0);
                intent.putExtras(electronMsgBundle);
                break;
            // The three security types share one bundle and differ only in "from": 257, 258 or 3.
            // The listener below compares the same three values against CommHtmlActivity.from.
            case NotificationBean.TYPE_SECURITY_INVITE:
            case NotificationBean.TYPE_SECURITY_LEAVE:
            case NotificationBean.TYPE_SECURITY_ATTENDANCE:
                // 安保消息，交给对应页面处理，区分来源类型
                Bundle securityBundle = new Bundle();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                securityBundle.putString("accessId", recId);
                securityBundle.putInt("read", 0);
                if (type == NotificationBean.TYPE_SECURITY_INVITE) {
                    securityBundle.putInt("from", 257);
                } else if (type == NotificationBean.TYPE_SECURITY_LEAVE) {
                    securityBundle.putInt("from", 258);
                } else if (type == NotificationBean.TYPE_SECURITY_ATTENDANCE) {
                    securityBundle.putInt("from", 3);
                }
                securityBundle.putBoolean("isFromNotification", true);
                intent.putExtras(securityBundle);
                break;
            // Same extras as TYPE_NEW_WORK, including "tag" 1. In the listener it always posts
            // instead of checking the top activity.
            case NotificationBean.TYPE_WORK_REMIND:
                Bundle workRemindBundle = new Bundle();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                workRemindBundle.putString("recId", recId);
                workRemindBundle.putBoolean("read", false);
                workRemindBundle.putInt("tag", 1);
                workRemindBundle.putBoolean("isFromNotification", true);
                intent.putExtras(workRemindBundle);
                break;
            // Same extras as TYPE_NEW_NOTICE except "join". In the listener it always posts.
            case NotificationBean.TYPE_NOTICE_REMIND:
                Bundle noticeRemindBundle = new Bundle();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                noticeRemindBundle.putString("recId", recId);
                noticeRemindBundle.putBoolean("read", false);
                noticeRemindBundle.putInt("tag", 2);
                noticeRemindBundle.putBoolean("isFromNotification", true);
                intent.putExtras(noticeRemindBundle);
                break;
            // mBusinessObj is cast to String for "childId". A null value passes as a null extra,
            // while a non-String object throws ClassCastException before anything is posted.
            case NotificationBean.TYPE_EXCELL_WORK:
                // 作业星级评价消息
                Bundle excellWorkBundle = new Bundle();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                excellWorkBundle.putString("recId", recId);
                excellWorkBundle.putBoolean("read", false);
                excellWorkBundle.putBoolean("isFromNotification", true);
                excellWorkBundle.putString("childId", (String) mBusinessObj);
                excellWorkBundle.putInt("notification_work_biz", WorkDetailActivity.NOTIFICATION_EXCELL_WORK);
                intent.putExtras(excellWorkBundle);
                break;

            // Unlike the star-rating case, no childId is sent; the detail page is told only the
            // comment business code.
            case NotificationBean.TYPE_WORK_COMMENT:
                // 作业信息反馈
                Bundle workCommentBundle = new Bundle();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                workCommentBundle.putString("recId", recId);
                workCommentBundle.putBoolean("read", false);
                workCommentBundle.putInt("notification_work_biz", WorkDetailActivity.NOTIFICATION_WORK_COMMENT);
                workCommentBundle.putBoolean("isFromNotification", true);
                intent.putExtras(workCommentBundle);

                break;

            // recId travels as "studentId", and the course-choice id comes from the bean itself.
            // No activity flags are added here.
            case NotificationBean.TYPE_COURSE_CHOICE:
                // 选课消息跳转我的课表
                Bundle courseChoiceBundle = new Bundle();
                courseChoiceBundle.putString("studentId", recId);
                courseChoiceBundle.putString("COURSE_CHOICE_ID", status.getCourseChoiceId());
                courseChoiceBundle.putBoolean("read", false);
                courseChoiceBundle.putInt("tag", 2);
                courseChoiceBundle.putBoolean("isFromNotification", true);
                intent.putExtras(courseChoiceBundle);
                break;

            case NotificationBean.TYPE_DYNAMIC:
                // 动态消息
                Bundle dynamicBundle = new Bundle();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                dynamicBundle.putString("dynamic_detail_id", recId);
                dynamicBundle.putBoolean("read", false);
                dynamicBundle.putBoolean("isFromNotification", true);
                intent.putExtras(dynamicBundle);
                break;

            // mBusinessObj must be a DynamicMyCourseBean or the cast throws. When it is null the
            // intent keeps no extras and no flags, yet the listener still posts the notification.
            case NotificationBean.TYPE_MY_COURSE:
                // 上课通知

                DynamicMyCourseBean bean = (DynamicMyCourseBean) mBusinessObj;
                if (bean != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("childId", bean.getChildId());
                    bundle.putString("teachingSnapshotId", bean.getTeachingSnapshotId());
                    bundle.putString("subjectName", bean.getSubjectName());
                    bundle.putString("courseName", bean.getCourseName());
                    bundle.putString("teacherName", bean.getTeacherName());
                    bundle.putLong("startTime", bean.getStartTime());
                    bundle.putLong("endTime", bean.getEndTime());
                    bundle.putBoolean("isFromNotification", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    intent.putExtras(bundle);
                }
                break;

            // recId is sent as "childId". When the process is not woken, the listener shows a
            // toast instead of a status-bar notification.
            case NotificationBean.TYPE_CP: {
                Bundle bundle = new Bundle();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                bundle.putString("childId", recId);
                bundle.putBoolean("isFromNotification", true);
                intent.putExtras(bundle);
            } break;
            // The bean's own Bundle is copied in whole, so its keys are whatever the producer put
            // there.
            case NotificationBean.TYPE_FACE_NOTICE:
                intent.putExtras(status.getData());
                break;
            // An unknown type gets a bare intent. It is posted only when the check reports the
            // process as woken.
            default:
                break;
        }

        // Posting waits for this check. The listener receives whether the process is considered
        // woken and builds the PendingIntent only then, from the intent and extras prepared above.
        CheckProcessAsyTask checkTask = new CheckProcessAsyTask();
        checkTask
                .setProcessCheckFinishedListener(new CheckProcessAsyTask.IProcessCheckFinishedListener() {
                    @Override
                    public void onProcessCheckFinished(boolean isWakeup) {
                        // Same request code and flag as the deliverMsg-false path, so both paths
                        // share one PendingIntent slot per recId.
                        PendingIntent deliveryIntent = PendingIntent.getActivity
                                (mContext, recId.hashCode(), intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                        // When woken, every type posts, including TYPE_CP and unknown types, which
                        // post nothing in the other branch.
                        if (isWakeup) {
                            // 原进程已唤醒, 只设置通知

                            setNotificationLayout(tickerText, deliveryIntent, recId, timeStamp);
                        } else {

                            // 原进程未唤醒
                            switch (type) {
                                // Skips posting when the top activity is MainActivity on tab index
                                // 1. Activities are matched by simple class name, and return here
                                // leaves the listener entirely.
                                case NotificationBean.TYPE_NEW_NOTICE:
                                    // 通知消息
                                    Activity activity = ActivityManager.getInstance()
                                            .getLastActivity();
                                    if (activity != null) {
                                        if (activity.getClass().getSimpleName()
                                                .equals(MainActivity.class
                                                        .getSimpleName())
                                                && MainActivity.mCurrIndex == 1) {
                                            return;
                                        }
                                        setNotificationLayout(tickerText, deliveryIntent, recId, timeStamp);
                                    } else {
                                        setNotificationLayout(tickerText, deliveryIntent, recId, timeStamp);
                                    }
                                    break;
                                // Same check as the notice case, but the suppressing tab index is
                                // 0.
                                case NotificationBean.TYPE_NEW_WORK:
                                    // 作业消息
                                    Activity act = ActivityManager.getInstance()
                                            .getLastActivity();
                                    if (act != null) {
                                        if (act.getClass().getSimpleName().equals(
                                                MainActivity.class.getSimpleName())
                                                && MainActivity.mCurrIndex == 0) {
                                            return;
                                        }
                                        setNotificationLayout(tickerText, deliveryIntent, recId, timeStamp);
                                    } else {
                                        setNotificationLayout(tickerText, deliveryIntent, recId, timeStamp);
                                    }
                                    break;

                                // If CommHtmlActivity is on top, a notification is posted only
                                // when that page shows a different accessId. Example: with the
                                // page open on accessId "x", another message for "x" is dropped,
                                // while one for "y" is posted.
                                case NotificationBean.TYPE_ELECTRON_MSG:
                                    Activity actHtml = ActivityManager.getInstance()
                                            .getLastActivity();
                                    if (actHtml != null) {
                                        if (actHtml.getClass().getSimpleName().equals(CommHtmlActivity.class.getSimpleName())) {
                                            // 当前页已显示同一条内容时不再提示
                                            if (!recId.equals(((CommHtmlActivity) actHtml).accessId)) {
                                                setNotificationLayout(tickerText, deliveryIntent, recId, timeStamp);
                                            }
                                            return;
                                        }
                                        setNotificationLayout(tickerText, deliveryIntent, recId, timeStamp);
                                    } else {
                                        setNotificationLayout(tickerText, deliveryIntent, recId, timeStamp);
                                    }
                                    break;

                                // The same "from" codes as the extras are rebuilt here; any other
                                // type value would leave from at 0. When a top activity exists, a
                                // notification is posted only if mClass is CommHtmlActivity or
                                // SignRecordActivity. With no activity it always posts.
                                case NotificationBean.TYPE_SECURITY_INVITE:
                                case NotificationBean.TYPE_SECURITY_LEAVE:
                                case NotificationBean.TYPE_SECURITY_ATTENDANCE:
                                    // 安保
                                    int from = 0;
                                    if (type == NotificationBean.TYPE_SECURITY_INVITE) {
                                        from = 257;
                                    } else if (type == NotificationBean.TYPE_SECURITY_LEAVE) {
                                        from = 258;
                                    } else if (type == NotificationBean.TYPE_SECURITY_ATTENDANCE) {
                                        from = 3;
                                    }
                                    Activity actMessage = ActivityManager.getInstance()
                                            .getLastActivity();
                                    if (actMessage != null) {
                                        // For a CommHtmlActivity target the top screen decides.
                                        // CommHtmlActivity with the same from and accessId
                                        // suppresses; LeaveRecordActivity suppresses only leave
                                        // messages (258); InvitedRecordActivity suppresses only
                                        // invitations (257); anything else posts. Example: an
                                        // invitation arriving on the leave-record screen is
                                        // posted.
                                        if (mClass.getSimpleName().equals(CommHtmlActivity.class.getSimpleName())) {
                                            if (actMessage.getClass().getSimpleName().equals(CommHtmlActivity.class.getSimpleName())) {
                                                CommHtmlActivity commHtmlActivity = (CommHtmlActivity) actMessage;
                                                if (from == commHtmlActivity.from
                                                        && recId
                                                        .equals(commHtmlActivity.accessId)) {
                                                    return;
                                                } else {
                                                    setNotificationLayout(tickerText, deliveryIntent, recId, timeStamp);
                                                }
                                            } else if (actMessage.getClass().getSimpleName().equals(LeaveRecordActivity.class.getSimpleName())) {
                                                if (from != 258) {
                                                    setNotificationLayout(tickerText, deliveryIntent, recId, timeStamp);
                                                } else {
                                                    return;
                                                }
                                            } else if (actMessage.getClass().getSimpleName().equals(InvitedRecordActivity.class.getSimpleName())) {
                                                if (from != 257) {
                                                    setNotificationLayout(tickerText, deliveryIntent, recId, timeStamp);
                                                } else {
                                                    return;
                                                }
                                            } else {
                                                setNotificationLayout(tickerText, deliveryIntent, recId, timeStamp);
                                            }
                                        }
                                        // A SignRecordActivity target posts whatever the top
                                        // screen is.
                                        if (mClass.getSimpleName().equals(SignRecordActivity.class.getSimpleName())) {
                                            setNotificationLayout(tickerText, deliveryIntent, recId, timeStamp);
                                        }
                                    } else {
                                        setNotificationLayout(tickerText, deliveryIntent, recId, timeStamp);
                                    }
                                    break;

                                // The reminder, rating, course, comment, dynamic and class types
                                // below always post in this branch, without looking at the top
                                // activity.
                                case NotificationBean.TYPE_WORK_REMIND:
                                    setNotificationLayout(tickerText, deliveryIntent, recId, timeStamp);
                                    break;
                                case NotificationBean.TYPE_NOTICE_REMIND:
                                    setNotificationLayout(tickerText, deliveryIntent, recId, timeStamp);
                                    break;
                                case NotificationBean.TYPE_EXCELL_WORK:
                                case NotificationBean.TYPE_COURSE_CHOICE:
                                    setNotificationLayout(tickerText, deliveryIntent, recId, timeStamp);
                                    break;
                                case NotificationBean.TYPE_WORK_COMMENT:
                                    // 作业信息反馈
                                    setNotificationLayout(tickerText, deliveryIntent, recId, timeStamp);
                                    break;
                                case NotificationBean.TYPE_DYNAMIC:
                                    // 动态消息
                                    setNotificationLayout(tickerText, deliveryIntent, recId, timeStamp);
                                    break;
                                case NotificationBean.TYPE_MY_COURSE:
                                    // 上课通知
                                    setNotificationLayout(tickerText, deliveryIntent, recId, timeStamp);
                                    break;
                                // Shows the text as a toast on the top activity and posts no
                                // status-bar entry. With no activity, nothing is shown.
                                case NotificationBean.TYPE_CP:
                                    Activity lastActivity = ActivityManager.getInstance()
                                            .getLastActivity();
                                    if (lastActivity != null) {
                                        ToastUtil.makeText(lastActivity, tickerText);
                                    }
                                    break;
                                case NotificationBean.TYPE_FACE_NOTICE:
                                    setNotificationLayout(tickerText, deliveryIntent, recId, timeStamp);
                                    break;
                                // Unknown types post nothing when the process is not woken.
                                default:
                                    break;
                            }
                        }
                    }
                });
        // Starts the check; nothing is posted until the listener above runs.
        checkTask.execute("");

        // 最后再做刷新未读消息数
        if (type == NotificationBean.TYPE_NEW_NOTICE) {
            // Notice and work messages ask their list screens to refresh about one second later,
            // whether or not a notification was shown. Each call makes its own Timer, so two quick
            // messages schedule two events.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Cancelling inside run ends this single-use Timer's thread after its one
                    // task; without it, that thread would stay alive.
                    timer.cancel();
                    EventBus.getDefault().post(Event.NOTICE_INDEX_AUTO_REFRESH);
                }
            }, 1000);
        } else if (type == NotificationBean.TYPE_NEW_WORK) {
            // Same one-shot delayed refresh as above, for the work list.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    timer.cancel();
                    EventBus.getDefault().post(Event.WORK_INDEX_AUTO_REFRESH);
                }
            }, 1000);
        }
    }

    /**
     * 设置通知栏布局
     */
    private void setNotificationLayout(String tickerText, PendingIntent deliveryIntent,
                                       String recId, long timeStamp) {
        // 检查是否关闭消息推送
        if (!mRecNewNotification) {
            // When the gate is off, every notification chosen above is dropped here, including
            // ones from the woken path.
            return;
        }

        // 设定通知显示的最新的时间
        long timeNow = TimeHelper.getCurMillis();
        // setWhen uses the current time, not the message time. The message time appears only in
        // the custom layout's time text below.
        Notification.Builder mBuilder = new Notification.Builder(mContext).setTicker(
                tickerText)
                .setWhen(timeNow).setContentTitle(mContext.getResources().getString(R.string.app_name))
                .setContentText(tickerText).setContentIntent(deliveryIntent).setPriority(Notification.PRIORITY_HIGH);
        // On API 21 and later a different small icon resource is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.bar_icon_new_5);
        } else {
            mBuilder.setSmallIcon(R.drawable.bar_icon_new);
        }

        // A custom RemoteViews layout replaces the standard content, so the title, text and time
        // set on the builder are repeated into this layout's views.
        RemoteViews rView = new RemoteViews(mContext.getPackageName(),
                R.layout.notification_layout);
        rView.setTextViewText(R.id.notification_title, mContext.getResources().getString(R.string.app_name));
        rView.setTextViewText(R.id.notification_text, tickerText);
        // A non-positive timeStamp falls back to the current time. Example: timeStamp 0 shows
        // timeNow formatted as "yyyy-MM-dd HH:mm".
        rView.setTextViewText(R.id.notification_time, TimeHelper.getFormatTime(
                timeStamp <= 0 ? timeNow : timeStamp, "yyyy-MM-dd HH:mm"));
        // The launcher logo bitmap is decoded again on every post.
        rView.setImageViewBitmap(R.id.notification_imageView,
                BitmapFactory.decodeResource(mContext.getResources(),
                        R.mipmap.launcher_logo));

        mBuilder.setContent(rView);
        // Must equal the channel id created in the constructor; on API 26 and later a notification
        // without a valid channel is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId("ftappand");
        }


        // Sound, vibration and lights are added to the built object's defaults field, so mSound
        // and mVibration are read at post time.
        Notification notification = mBuilder.build();
        // 声音提示
        if (mSound) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }

        // 振动提示
        if (mVibration) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        // 闪光提示
        notification.defaults |= Notification.DEFAULT_LIGHTS;

        // Plain assignment replaces whatever flags build() set with FLAG_AUTO_CANCEL alone, so
        // tapping the notification removes it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The id is recId.hashCode(). Posting again with the same recId replaces the existing
        // entry, and cancelNotificaitonById removes it when given that same hash.
        mNotificationMgr.notify(recId.hashCode(), notification);
    }

    /**
     * 删除通知栏中的全部通知
     */
    public void cancelAllNotifications() {
        if (mNotificationMgr != null) {
            // Removes every notification this app posted, whatever its recId.
            mNotificationMgr.cancelAll();
        }
    }

    /**
     * 删除通知栏中的通知
     *
     * @param id 通知id
     */
    public void cancelNotificaitonById(int id) {
        if (mNotificationMgr != null) {
            // The id must be the value used in notify, which is recId.hashCode() for entries
            // posted by this class.
            mNotificationMgr.cancel(id);
        }
    }

}
