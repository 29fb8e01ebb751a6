package com.prirator.android.lib.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import com.prirator.android.lib.capability.log.L;

import org.slf4j.LoggerFactory;

import java.io.File;
import java.util.List;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

/**
 * Base of the app's Application. onCreate sets up a first log under the app's files folder, then
 * runs initData() in the main process, or initOtherProcess(name) in a process that
 * getOtherProcess() lists. Subclasses may call initLog again once a better log folder is known.
 * Every activity is kept on the lib ActivityManager stack from its creation to its destruction.
 */
public class BaseApplication extends Application {

    private static final String LOG_PATTERN = "%d{yyyy-MM-dd HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n";

    private static Context sContext;

    /**
     * Log of the application; made in onCreate, once the context exists, because the first
     * logger wakes up the logging set-up, which reads the app's folders.
     */
    protected L l;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        l = new L(getClass());

        registerActivityLifecycleCallbacks(new ActivityStackCallbacks());

        String processName = getCurrentProcessName();
        initLog(new File(getFilesDir(), "log").getAbsolutePath(), "app", Level.INFO, 7);
        l.i("onCreate process:" + processName);

        // An unknown process name is taken as the main process.
        if (processName == null || processName.equals(getPackageName())) {
            initData();
            return;
        }
        String[] others = getOtherProcess();
        if (others != null) {
            for (String other : others) {
                if (processName.equals(other)) {
                    initOtherProcess(processName);
                    return;
                }
            }
        }
    }

    /**
     * Runs in the main process only.
     */
    public void initData() {
        l.i("initData in main process " + getPackageName());
    }

    /**
     * Full names (package:suffix) of the processes that get initOtherProcess.
     */
    public String[] getOtherProcess() {
        return new String[0];
    }

    /**
     * Runs in each process named by getOtherProcess.
     */
    public void initOtherProcess(String processName) {
    }

    /**
     * (Re)configures logging: a daily rolling file path/name.log, keeping maxDays days of history,
     * plus logcat, both at the given level. Calling it again replaces the previous set-up.
     */
    public void initLog(String path, String name, Level level, int maxDays) {
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        context.reset();

        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        PatternLayoutEncoder fileEncoder = new PatternLayoutEncoder();
        fileEncoder.setContext(context);
        fileEncoder.setPattern(LOG_PATTERN);
        fileEncoder.start();

        RollingFileAppender<ILoggingEvent> fileAppender = new RollingFileAppender<ILoggingEvent>();
        fileAppender.setContext(context);
        fileAppender.setAppend(true);
        fileAppender.setFile(new File(dir, name + ".log").getAbsolutePath());

        TimeBasedRollingPolicy<ILoggingEvent> policy = new TimeBasedRollingPolicy<ILoggingEvent>();
        policy.setContext(context);
        policy.setParent(fileAppender);
        policy.setFileNamePattern(new File(dir, name + ".%d{yyyy-MM-dd}.log").getAbsolutePath());
        policy.setMaxHistory(maxDays);
        policy.start();

        fileAppender.setRollingPolicy(policy);
        fileAppender.setEncoder(fileEncoder);
        fileAppender.start();

        PatternLayoutEncoder logcatEncoder = new PatternLayoutEncoder();
        logcatEncoder.setContext(context);
        logcatEncoder.setPattern("[%thread] %msg%n");
        logcatEncoder.start();

        LogcatAppender logcatAppender = new LogcatAppender();
        logcatAppender.setContext(context);
        logcatAppender.setEncoder(logcatEncoder);
        logcatAppender.start();

        Logger root = (Logger) LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);
        root.setLevel(level);
        root.addAppender(fileAppender);
        root.addAppender(logcatAppender);
    }

    private String getCurrentProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (name != null && name.length() > 0) {
                return name;
            }
        }
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    /**
     * Keeps com.prirator.android.lib.ActivityManager in step with the activities' lives.
     */
    private static class ActivityStackCallbacks implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            com.prirator.android.lib.ActivityManager.getInstance().addActivity(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            com.prirator.android.lib.ActivityManager.getInstance().removeActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
