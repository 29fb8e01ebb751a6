package com.prirator.android.mt.parent;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import com.prirator.android.mt.parent.constant.Server;

import backend.Backend;
import backend.Data;
import backend.tcp.TcpServer;

/**
 * Test helper: the stand-in backend (HTTP and the long connection) on this machine, on free ports, with fresh
 * starting data for each test; the app (already created by Robolectric, with the settings asset loaded) is pointed
 * at it. And a wait that runs the main looper.
 */
public final class StandIn {
    private static Backend backend;
    private static TcpServer tcp;

    private StandIn() {
    }

    /**
     * Singletons that keep the application of an earlier test (a process holds one application; Robolectric makes
     * one a test): dropped before each test, as a new process would.
     */
    private static final String[] SINGLETONS = {
            "com.prirator.android.mt.parent.bridge.session.UserSession",
            "com.prirator.android.mt.parent.util.LoginManager",
            "com.prirator.android.mt.parent.function.edge.EdgeFactory",
            "com.prirator.android.mt.parent.util.taskmanage.FTWorkbenchManager",
            "com.prirator.android.mt.parent.util.taskmanage.NoticeDataManager",
            "com.prirator.android.mt.parent.util.taskmanage.WorkDataManager",
            "com.prirator.android.mt.parent.util.taskmanage.DynamicDataManager",
            "com.prirator.android.mt.parent.util.upgrade.ApkUpgradeManager",
            "com.prirator.android.mt.parent.util.loadhtml.PracticeExamLoadManager",
            "com.prirator.android.mt.parent.util.downloadManage.DownloadManage",
            "com.prirator.android.mt.parent.bridge.notification.NotificationManager",
            "com.prirator.android.lib.ActivityManager",
            "com.prirator.android.components.mt.sdk.android.receiver.ConnectivityReceiver",
            "de.greenrobot.event.EventBus"};

    private static void dropSingletons() throws Exception {
        java.lang.reflect.Field bridges = Class.forName("com.prirator.android.mt.parent.bridge.BridgeFactory")
                .getDeclaredField("BRIDGES");
        bridges.setAccessible(true);
        ((java.util.Map<?, ?>) bridges.get(null)).clear();
        java.lang.reflect.Field lastClick = Class.forName("com.prirator.android.mt.parent.util.ActivityUtil")
                .getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        dropDatabase();
        // the server's clock as learnt over an earlier test's connection: a new process learns it over its own
        Class<?> ntp = Class.forName("com.prirator.android.components.mt.sdk.util.NTPTime");
        setStatic(ntp, "synced", false);
        setStatic(ntp, "offset", 0L);
        // the earlier user's model, the binding to the earlier test's SDK, and the player on its application
        MTApplication.setModel(null);
        com.prirator.android.mt.parent.sdkservice.ServiceUtil.mBindSuccessful = false;
        setStatic(com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager.class, "sdkService", null);
        java.lang.reflect.Constructor<?> audio = Class.forName("com.prirator.android.mt.parent.util.audioManage.AudioManage")
                .getDeclaredConstructor();
        audio.setAccessible(true);
        setStatic(audio.getDeclaringClass(), "instance", audio.newInstance());
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * The database session (and the DAOs the cache services took from it) belongs to an earlier test's application
     * and data directory: this test's application opens its own, as a new install would.
     */
    private static void dropDatabase() throws Exception {
        java.lang.reflect.Field instance = Class.forName("com.prirator.android.mt.parent.bridge.db.DBManager")
                .getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((de.greenrobot.dao.AbstractDaoSession) instance.get(null)).getDatabase().close();
        }
        instance.set(null, null);
        Object session = com.prirator.android.mt.parent.bridge.db.DBManager.getInstance();
        // the SDK's own database, and the DAO its system-notice service took from it
        Class<?> sdkDb = Class.forName("com.prirator.android.components.mt.sdk.android.db.DBHelper");
        java.lang.reflect.Field sdkInstance = sdkDb.getDeclaredField("instance");
        sdkInstance.setAccessible(true);
        if (sdkInstance.get(null) != null) {
            ((android.database.sqlite.SQLiteOpenHelper) sdkInstance.get(null)).close();
        }
        sdkInstance.set(null, null);
        com.prirator.android.components.mt.sdk.android.ContextHolder.setContext(org.robolectric.RuntimeEnvironment.getApplication());
        setStatic(Class.forName("com.prirator.android.components.mt.sdk.android.db.impl.DefaultSystemNotifyService"), "dao",
                com.prirator.android.components.mt.sdk.android.db.DBHelper.getInstance().getSystemNotifyDao());
        for (String name : new String[] {"Dynamic", "Homework", "KeyValueInfo", "Notice", "Workbench"}) {
            Class<?> type = Class.forName("com.prirator.android.mt.parent.bridge.db.impl.Default" + name + "Service");
            Object service = type.getMethod("getInstance").invoke(null);
            java.lang.reflect.Field dao = type.getDeclaredField("dao");
            dao.setAccessible(true);
            for (java.lang.reflect.Method get : session.getClass().getMethods()) {
                if (get.getParameterCount() == 0 && get.getReturnType() == dao.getType()) {
                    dao.set(service, get.invoke(session));
                }
            }
        }
    }

    /** (Re)starts the stand-in with the starting data set. */
    public static synchronized Data start() throws Exception {
        stop();
        // the SDK of an earlier test, with the receivers it registered
        com.prirator.android.components.mt.sdk.android.service.MessageService.shutdown();
        dropSingletons();
        Data data = Data.load();
        backend = new Backend(data);
        backend.start(0);
        tcp = new TcpServer();
        tcp.start(0, data);
        Server server = MTApplication.getServer();
        server.setAppUrl(backend.getBaseUrl());
        server.setMtURl(backend.getBaseUrl());
        server.setMtIdentifyUrl(backend.getBaseUrl());
        server.setStaticUrl(backend.getBaseUrl());
        System.setProperty("mt.sdk.servers", tcp.getHostAndPort());
        return data;
    }

    public static synchronized void stop() {
        if (tcp != null) {
            tcp.stop();
            tcp = null;
        }
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    public static TcpServer tcp() {
        return tcp;
    }

    /** The text of the latest toast (ToastUtil shows it in a view of its own). */
    public static String latestToastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        return ((android.widget.TextView) toast.getView().findViewById(R.id.base_toast_text)).getText().toString();
    }

    /** The texts of the shown TextViews (buttons and fields too) under a view, in layout order. */
    public static java.util.List<String> texts(android.view.View view) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(android.view.View view, java.util.List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof android.widget.TextView) {
            CharSequence text = ((android.widget.TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** The intent that starts this screen, once one is started (intents for other screens are passed over). */
    public static android.content.Intent started(Class<?> screen) throws Exception {
        org.robolectric.shadows.ShadowApplication app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        final android.content.Intent[] found = new android.content.Intent[1];
        await(screen.getSimpleName(), () -> {
            android.content.Intent next;
            while (found[0] == null && (next = app.getNextStartedActivity()) != null) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after the timeout. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
