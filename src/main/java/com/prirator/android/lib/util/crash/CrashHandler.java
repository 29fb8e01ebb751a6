/*
 * Installs itself as the process-wide default uncaught exception handler and keeps the handler
 * that was there before. When a thread dies, uncaughtException builds a text report from Device,
 * Build and the stack trace, logs it, writes it to its own file in the crash folder, and only then
 * passes the exception on to the earlier handler. init must be called once before the handler is
 * installed, and saveReport depends on the context that init stores.
 */
package com.prirator.android.lib.util.crash;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.prirator.android.lib.capability.cache.FileUtil;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.device.Device;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches uncaught exceptions: writes a crash report (device, thread, stack trace) to the log and
 * to a file in the "crash" folder under the app's internal path, then hands the exception on to
 * the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * volatile, so the double-checked locking in getInstance gives other threads a fully built
     * object.
     */
    private static volatile CrashHandler instance;

    private final L l = new L(CrashHandler.class);
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context rather than the caller's, so a handler that lives as long
        // as the process holds no activity.
        mContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not chain the handler to itself.
        if (current != this) {
            // Remembered so that the normal crash handling still runs after the report has been
            // written.
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String report = buildReport(thread, ex);
        l.e("uncaught exception:\n" + report);
        // The report is written before delegating because the platform's default handler ends the
        // process.
        saveReport(report);
        // With no earlier handler, the exception stops here once it has been recorded.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private String buildReport(Thread thread, Throwable ex) {
        Device device = Device.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append("time: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date())).append('\n');
        sb.append("appVersion: ").append(device.getAppVersion()).append('\n');
        sb.append("device: ").append(Build.BRAND).append(' ').append(Build.MODEL).append('\n');
        sb.append("os: ").append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT).append(")\n");
        // A null thread gives an empty name, so the report can still be built.
        sb.append("thread: ").append(thread == null ? "" : thread.getName()).append('\n');
        sb.append(Log.getStackTraceString(ex));
        return sb.toString();
    }

    private void saveReport(String report) {
        if (mContext == null) {
            return;
        }
        File dir = new File(FileUtil.getAppInterPath(mContext), "crash");
        // If the folder can't be created, the report exists only in the log.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Milliseconds keep two reports in the same second apart, and Locale.US keeps the digits
        // in the name ASCII on any device locale.
        String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date()) + ".log";
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, name));
            out.write(report.getBytes("UTF-8"));
        } catch (IOException e) {
            // A write failure is only logged, and the crash still goes on to the earlier handler.
            l.e("save crash report failed", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
