package com.prirator.android.mt.parent.sdkservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.db.DBHelper;
import com.prirator.android.components.mt.sdk.android.db.gen.SystemNotifyDao;
import com.prirator.android.components.mt.sdk.android.receiver.ConnectivityReceiver;
import com.prirator.android.components.mt.sdk.android.receiver.LaunchReceiver;
import com.prirator.android.components.mt.sdk.android.service.MTCoreService;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.Screens;
import com.prirator.android.mt.parent.StandIn;
import com.prirator.android.mt.parent.activity.loading.LoadingActivity;
import com.prirator.android.mt.parent.activity.main.MainActivity;
import com.prirator.android.mt.parent.activity.main.work.GoodWorkDetailActivity;
import com.prirator.android.mt.parent.activity.setting.SettingActivity;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.cache.KeyValueDiskCache;
import com.prirator.android.mt.parent.bridge.cache.localstorage.LocalFileStorageManager;
import com.prirator.android.mt.parent.bridge.session.UserSession;
import com.prirator.android.mt.parent.util.uploadlog.LogUploadService;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import backend.Data;
import backend.Parent;
import backend.Transmissions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * What reaches a logged-in parent from the server: business messages and system notices over the long connection,
 * log pulls, Xiaomi push messages; and the connection coming back after it dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerMessagesTest {

    private Data data;
    private Parent parent;
    private ShadowApplication app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        data = Screens.start();
        parent = data.findParentByPhone("13800000001");
        app = shadowOf(RuntimeEnvironment.getApplication());
        notifications = shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        Screens.close();
    }

    /**
     * Each APP_CMD type, sent by the stand-in about an item it holds while the app is in the background: the
     * notification shows the transmission's text with sound and vibration (the settings' defaults), and its tap opens
     * the type's screen, which loads that item (a text of it on the screen, or its page in the WebView).
     */
    @Test
    public void eachMessageTypeNotifiesAndItsTapOpensItsItem() throws Exception {
        loginToMain();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        String[][] cases = {
                {"NEW_NOTICE", "n1", "NoticeDetailActivity", "春季运动会通知", "春季运动会通知"},
                {"NOTICE_REMIND", "n1", "NoticeDetailActivity", "陈老师：春季运动会通知", "春季运动会通知"},
                {"NEW_WORK", "h1", "WorkDetailActivity", "语文：背诵《春晓》", "已经会背了，照片见附件。"},
                {"WORK_REMIND", "h1", "WorkDetailActivity", "李老师：语文：背诵《春晓》", "已经会背了，照片见附件。"},
                {"EXCELL_WORK", "a1", "WorkDetailActivity", "语文：背诵《春晓》：王小明妈妈", "已经会背了，照片见附件。"},
                {"WORK_COMMENT", "a1", "WorkDetailActivity", "语文：背诵《春晓》：背得很熟练，继续加油！", "背得很熟练，继续加油！"},
                {"ELECTRON_MSG", "em1", "CommHtmlActivity", "明天春游记得带水壶。", "/electron/message/em1?"},
                {"SECURITY_INVITE", "iv1", "CommHtmlActivity", "家长开放日邀请", "/invited/parents/iv1/"},
                {"SECURITY_LEAVE", "lv1", "CommHtmlActivity", "王小明的请假申请", "/leave/parents/lv1/"},
                {"SECURITY_ATTENDANCE", "st1", "SignRecordActivity", "王小明的考勤有新记录", "Arrived 07:50"},
                {"COURSE_CHOICE", "cc1", "SelectCourseDetailActivity", "春季社团选课", "书法"},
                {"DYNAMIC", "d1", "DynamicDetailActivity", "一年级(1)班春游", "/app/dynamic/info?id=d1&"},
                {"DYNAMIC", "ts1", "CourseDetailActivity", "古诗两首开始上课了", "春晓课件.ppt"},
                {"COM_PRACTICE", "st1", "CompensationPracticeListActivity", "王小明有新的补偿练习", "数学"},
                {"FACE_NOTICE", "st1", "ChildrenListActivity", "王小明的人脸照片已审核", "王小红"}};
        for (final String[] c : cases) {
            cancelNotifications();
            assertEquals(c[0], 1, StandIn.tcp().send(parent, c[0], c[1]));
            StandIn.await(c[0] + " notification", () -> notifications.size() > 0);
            Notification n = notifications.getAllNotifications().get(0);
            assertEquals(c[4], c[3], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, n.defaults);
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(c[2], tap.getComponent().getShortClassName().replaceAll(".*\\.", ""));
            final Activity screen = Screens.open(Class.forName(tap.getComponent().getClassName()).asSubclass(Activity.class), tap);
            final View root = screen.getWindow().getDecorView();
            StandIn.await(c[0] + " item on " + c[2], () -> StandIn.texts(root).contains(c[4])
                    || String.valueOf(webUrl(root)).contains(c[4]));
            if (c[0].equals("EXCELL_WORK")) {
                // an excellent work goes on to the good work of the child
                assertEquals("st1", StandIn.started(GoodWorkDetailActivity.class).getStringExtra("childId"));
            }
        }
    }

    /**
     * A type the app does not know is dropped and the next message still comes; in front, a practice only toasts,
     * and the workbench takes the unread numbers again (here one notice fewer: read on another device).
     */
    @Test
    public void unknownTypeIsDroppedAndPracticeInFrontOnlyToasts() throws Exception {
        final View main = loginToMain().getWindow().getDecorView();
        StandIn.await("unread notices", () -> String.valueOf(unreadNotices(main)).matches("\\d+"));
        final String fewer = String.valueOf(Integer.parseInt(unreadNotices(main)) - 1);
        HttpURLConnection read = (HttpURLConnection) new URL(MTApplication.getServer().getMtURl()
                + "/services/focus-teach/announcement/n1_13800000001?token=" + UserSession.getInstance().getEduToken()).openConnection();
        assertEquals(200, read.getResponseCode());

        assertEquals(1, StandIn.tcp().push(parent, "NO_SUCH_TYPE", "{\"id\":\"x1\"}"));
        assertEquals(1, StandIn.tcp().send(parent, "COM_PRACTICE", "st1"));
        Screens.awaitToast("王小明有新的补偿练习");
        assertEquals(0, notifications.size());
        StandIn.await("unread notices again", () -> fewer.equals(unreadNotices(main)));
    }

    /** The number the workbench's notice cell shows. */
    private static String unreadNotices(View main) {
        TextView name = Screens.find(main, "通知");
        TextView count = name == null ? null : (TextView) ((View) name.getParent()).findViewById(R.id.no_read_count_tv);
        return count != null && count.isShown() ? count.getText().toString() : null;
    }

    /**
     * System notices: one waiting at login (fetched after it) and one sent later are each stored once and marked
     * processed once handed to the app; a later fetch of all of them adds no row again.
     */
    @Test
    public void systemNoticesAreStoredOnceAndKeptProcessed() throws Exception {
        String early = StandIn.tcp().addSystemNotice(parent, "{\"noticeType\":\"NOTICE\",\"meta\":{\"recId\":\"n1_13800000001\"}}");
        loginToMain();
        String id = early;
        for (String next : new String[]{"{\"noticeType\":\"WORK\"}", "{}", null}) {
            final String notice = id;
            StandIn.await("notice " + id + " stored and processed", () -> storedAndProcessed(notice) == 1);
            id = next == null ? null : StandIn.tcp().sendSystemNotice(parent, next);
        }
        assertEquals(1, storedAndProcessed(early));
    }

    /** How many rows the SDK keeps of the system notice, processed. */
    private long storedAndProcessed(String noticeId) {
        return DBHelper.getInstance().getSystemNotifyDao().queryBuilder().where(SystemNotifyDao.Properties.RelatedId.eq(noticeId),
                SystemNotifyDao.Properties.UserId.eq(parent.getId()), SystemNotifyDao.Properties.Processed.eq(true)).count();
    }

    /** The server asks for the log: the version's log folder goes up zipped, with the log id and version. */
    @Test
    public void pulledLogIsZippedAndUploaded() throws Exception {
        loginWithALog();

        assertEquals(1, StandIn.tcp().pullLog(parent, "log42"));
        Robolectric.buildIntentService(LogUploadService.class, awaitStartedService(LogUploadService.class)).create().handleIntent();
        StandIn.await("log stored", () -> !data.logUploads().isEmpty());
        assertEquals("log42", data.logUploads().get(0).getString("logId"));
        assertEquals("2.9.0.4", data.logUploads().get(0).getString("version"));
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data.file(data.logUploads().get(0).getString("fileId")).bytes));
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null && !entry.getName().endsWith("pulled.log")) {
            // the folder's other logs (the app's own)
        }
        assertTrue(entry != null);
        assertEquals("a line of the log", new String(zip.readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Logs in to the main screen with a line in the version's log folder. */
    private void loginWithALog() throws Exception {
        loginToMain();
        LocalFileStorageManager storage = (LocalFileStorageManager) BridgeFactory.getBridge(BridgeFactory.LOCAL_FILE_STORAGE,
                RuntimeEnvironment.getApplication());
        File logs = new File(storage.getVersionLogPath());
        logs.mkdirs();
        Files.write(new File(logs, "pulled.log").toPath(), "a line of the log".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The server asks for the log while the zip cannot be written (the zips folder is a file): the service gives up
     * after a retry and sends nothing, instead of retrying without end.
     */
    @Test
    public void pulledLogThatCannotBeZippedIsNotUploaded() throws Exception {
        loginWithALog();
        File zips = KeyValueDiskCache.getCacheDir(KeyValueDiskCache.CacheType.ZIPS);
        for (File old : zips.listFiles()) {
            old.delete();
        }
        assertTrue(zips.delete());
        Files.write(zips.toPath(), "not a folder".getBytes(StandardCharsets.UTF_8));

        assertEquals(1, StandIn.tcp().pullLog(parent, "log43"));
        Robolectric.buildIntentService(LogUploadService.class, awaitStartedService(LogUploadService.class)).create().handleIntent();
        assertTrue(data.logUploads().isEmpty());
    }

    /**
     * Xiaomi push: registered paused at start, the alias set at login and unset at logout; a message that arrives
     * shows the notification of the long connection's (its tap opens the main screen), a click opens the launcher.
     * Vibration switched off in the settings: the next notification and the push client's type go without it; sound
     * switched off too: the push client's type has neither.
     */
    @Test
    public void xiaomiPushFollowsTheSessionAndItsMessageNotifies() throws Exception {
        assertTrue(MiPushClient.isPaused());
        assertEquals(3, MiPushClient.getLocalNotificationType());
        loginToMain();
        StandIn.await("alias set", () -> parent.getId().equals(MiPushClient.getAlias()) && !MiPushClient.isPaused());

        Notification n = pushArrives("NEW_NOTICE", "n1");
        assertEquals("春季运动会通知", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        RuntimeEnvironment.getApplication().sendBroadcast(miPush(3, new HashMap<String, String>()));
        StandIn.started(LoadingActivity.class);

        SettingActivity settings = Screens.open(SettingActivity.class, null);
        settings.findViewById(R.id.tb_shock).performClick();
        assertEquals(1, MiPushClient.getLocalNotificationType());
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS, pushArrives("NEW_WORK", "h1").defaults);
        settings.findViewById(R.id.tb_voice).performClick();
        assertEquals("neither sound nor vibration", 0, MiPushClient.getLocalNotificationType());

        settings.findViewById(R.id.rl_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.vw_alert_ok).performClick();
        StandIn.await("alias unset", () -> MiPushClient.getAlias() == null && MiPushClient.isPaused());
    }

    /** A push message of this type about the item arrives (as the push stand-in's SDK broadcasts it); its notification. */
    private Notification pushArrives(String type, String id) throws Exception {
        cancelNotifications();
        JSONObject message = new JSONObject();
        message.put("type", type);
        message.put("content", Transmissions.build(data, parent, type, id));
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("c", message.toJSONString());
        RuntimeEnvironment.getApplication().sendBroadcast(miPush(2, extra));
        StandIn.await(type + " notification", () -> notifications.size() > 0);
        return notifications.getAllNotifications().get(0);
    }

    /** The push stand-in's broadcast: 2 a message arrived, 3 its notification clicked. */
    private static Intent miPush(int type, HashMap<String, String> extra) {
        return new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("type", type).putExtra("extra", extra);
    }

    /**
     * The SDK's receivers are registered as their filters say; when the connection drops and the network is
     * reported back, it connects and logs in again with the saved account and messages come again. A time tick
     * starts the SDK's service that is not running.
     */
    @Test
    public void connectionComesBackAndLogsInAgain() throws Exception {
        loginToMain();
        Map<Class<?>, IntentFilter> registered = new HashMap<Class<?>, IntentFilter>();
        for (ShadowApplication.Wrapper wrapper : app.getRegisteredReceivers()) {
            registered.put(wrapper.broadcastReceiver.getClass(), wrapper.intentFilter);
        }
        assertTrue(registered.get(ConnectivityReceiver.class).hasAction(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(registered.get(LaunchReceiver.class).hasAction(Intent.ACTION_TIME_TICK));
        String token = UserSession.getInstance().getEduToken();

        StandIn.tcp().dropConnections();
        StandIn.await("dropped", () -> StandIn.tcp().sessionsOf(parent) == 0);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIn.await("logged in again", () -> StandIn.tcp().sessionsOf(parent) == 1
                && !token.equals(UserSession.getInstance().getEduToken()));
        assertEquals(1, StandIn.tcp().send(parent, "ELECTRON_MSG", "em1"));
        StandIn.await("message after the reconnect", () -> notifications.size() > 0);

        while (app.getNextStartedService() != null) {
            // the starts so far
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        awaitStartedService(MTCoreService.class);
    }

    private static void cancelNotifications() {
        ((android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /** The page the first WebView under the view has loaded, or null. */
    private static String webUrl(View view) {
        if (view instanceof WebView) {
            return shadowOf((WebView) view).getLastLoadedUrl();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String url = webUrl(((ViewGroup) view).getChildAt(i));
            if (url != null) {
                return url;
            }
        }
        return null;
    }

    /** Logs in on the login screen as the user does and opens the main screen it starts. */
    private MainActivity loginToMain() throws Exception {
        return Screens.logInOnLoginScreen("13800000001", "Abc12345");
    }

    /** The next start of the service among those the app has asked for (screens: StandIn.started). */
    private Intent awaitStartedService(Class<?> service) throws Exception {
        final Intent[] found = new Intent[1];
        StandIn.await(service.getSimpleName(), () -> {
            Intent next;
            while (found[0] == null && (next = app.getNextStartedService()) != null) {
                if (next.getComponent() != null && service.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
