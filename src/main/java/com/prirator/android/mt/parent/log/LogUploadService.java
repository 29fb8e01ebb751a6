/*
 * IntentService that compresses the cached log directory and then uploads the zip to a URL taken
 * from the intent's extras. Each intent runs on the service's worker thread. onHandleIntent resets
 * zipSuccess and starts a ZipTask, which reports back synchronously through onZipSuccess or
 * onZipError. The upload starts only when onZipSuccess has set both zipSuccess and zipFile. A
 * failed zip is retried once, and if the log directory holds no non-empty file, nothing is zipped
 * or uploaded.
 */
package com.prirator.android.mt.parent.log;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.prirator.android.components.mt.sdk.support.http.range.RangeUploadTask;
import com.prirator.android.components.mt.sdk.support.task.TaskCallback;
import com.prirator.android.components.mt.sdk.util.TaskUtil;
import com.prirator.android.mt.parent.util.KeyValueDiskCache;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志上传服务
 */
public class LogUploadService extends IntentService implements ZipTask.ZipTaskListener {


    private Logger logger = LoggerFactory.getLogger(LogUploadService.class);
    /**
     * Set true only in onZipSuccess; cleared at the start of each onHandleIntent.
     */
    private boolean zipSuccess = false;//是否压缩成功
    /**
     * Set in onZipSuccess and kept across intents; it is read only when zipSuccess is true for the
     * current intent, so a path from an earlier run is not uploaded.
     */
    private File zipFile;//zip文件
    /**
     * Guards the single retry in onZipError: it is true only while the retry's nested zip runs, so
     * a second failure there does not retry again.
     */
    private boolean zipRetrying = false;

    public LogUploadService() {
        super("LogUploadService");
    }

    public LogUploadService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (logger.isInfoEnabled()) {
            logger.info(L.format(L.LogModule.SERVICE, L.Operation.INVOKE, "bundle:" + LogUploadBundleFormat.toString(bundle)));
        }
        Log.d("test",L.format(L.LogModule.SERVICE, L.Operation.INVOKE, "bundle:" + LogUploadBundleFormat.toString(bundle)));

        // 启动zip任务,zip结束会有回调
        zipSuccess = false;
        // ZipTask.start calls back on this thread before returning, so zipSuccess is settled when
        // checked below; resetting it first keeps a previous intent's success from triggering an
        // upload.
        startZipTask();
        // 如果zip文件压缩成功
        if (zipSuccess) {
            // 上传日志文件
            startUploadTask(bundle);
        }

    }

    private void startZipTask() {
        // 待压缩的日志目录
        File srcLogFileDir = KeyValueDiskCache.getCacheDir(KeyValueDiskCache.CacheType.LOGS);
        // 压缩结果文件存放路径
        File targetLogFileDir = KeyValueDiskCache.getCacheDir(KeyValueDiskCache.CacheType.ZIPS);
        // 若目录不存在则创建目录
        if (!srcLogFileDir.exists()) {
            // Creating the directory lets hasFile run on a first launch; a freshly created
            // directory holds no files, so no zip starts.
            srcLogFileDir.mkdirs();
        }
        // 如果包内文件存在
        if (hasFile(srcLogFileDir)) {
            if (logger.isInfoEnabled()) {
                logger.info(L.format(L.LogModule.TASK, L.Operation.START, "zipLogTask start"));
            }
            Log.d("test",L.format(L.LogModule.TASK, L.Operation.START, "zipLogTask start"));
            // The zip is written into the ZIPS cache directory and named after the source
            // directory.
            ZipTask zipTask = new ZipTask(srcLogFileDir, targetLogFileDir);
            zipTask.setZipTaskListener(this);
            zipTask.start();
        }
    }

    private void startUploadTask(Bundle bundle) {
        if (logger.isInfoEnabled()) {
            logger.info(L.format(L.LogModule.TASK, L.Operation.START, "uploadLogTask start" + LogUploadBundleFormat.toString(bundle)));
        }
        Log.d("test",L.format(L.LogModule.TASK, L.Operation.START, "uploadLogTask start" + LogUploadBundleFormat.toString(bundle)));
        RangeUploadTask task = null;
        try {
            // The current time becomes the task id that each callback receives; extras other than
            // url become request parameters, or null if there are none.
            task = new RangeUploadTask(System.currentTimeMillis(),
                    bundle.getString(LogUploadBundleFormat.url),
                    zipFile.getPath(),
                    "file",
                    LogUploadBundleFormat.bundleToKeyValue(bundle), new TaskCallback() {
                @Override
                public void onSuccessful(long taskId, String data) {//成功
                    if (logger.isInfoEnabled()) {
                        logger.info(L.format(L.LogModule.TASK, L.Operation.COMPLETE, "uploadLogTask success"));
                    }
                    Log.d("test",L.format(L.LogModule.TASK, L.Operation.COMPLETE, "uploadLogTask success"));
                }

                @Override
                public void onFailure(long taskId, Throwable cause) {//失败
                    if (logger.isInfoEnabled()) {
                        logger.info(L.format(L.LogModule.TASK, L.Operation.COMPLETE, "uploadLogTask failure"));
                    }
                    Log.d("test",L.format(L.LogModule.TASK, L.Operation.COMPLETE, "uploadLogTask failure"));
                }

                @Override
                public void onProcess(long taskId, long total, long complete) {//进度
                    if (logger.isInfoEnabled()) {
                        logger.info(L.format(L.LogModule.TASK, L.Operation.ONPROCESS, "uploadLogTask onProcess taskId=" + taskId + "total=" + total + "complete=" + complete));
                    }
                    Log.d("test",L.format(L.LogModule.TASK, L.Operation.ONPROCESS, "uploadLogTask onProcess taskId=" + taskId + "total=" + total + "complete=" + complete));
                }

                @Override
                public void onCanceled(long taskId) {
                    if (logger.isInfoEnabled()) {
                        logger.info(L.format(L.LogModule.TASK, L.Operation.ONPROCESS, "uploadLogTask canceled"));
                    }
                    Log.d("test",L.format(L.LogModule.TASK, L.Operation.ONPROCESS, "uploadLogTask canceled"));
                }
            });

            TaskUtil.execute(task);
        } catch (IOException e) {
            // If building the task throws IOException, the upload is skipped and only the stack
            // trace is printed.
            e.printStackTrace();
        }
    }

    private boolean hasFile(File dir) {
        // A non-directory, an empty directory, or one holding only zero-length files counts as
        // having nothing to upload.
        if (dir.isDirectory()) {
            File[] fileList = dir.listFiles();
            for (File f : fileList) {
                if (f.isFile() && f.length() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onZipSuccess(File zipFile) {
        this.zipFile = zipFile;
        zipSuccess = true;
        if (logger.isInfoEnabled()) {
            logger.info(L.format(L.LogModule.TASK, L.Operation.COMPLETE, "zipLogTask success " + zipFile.getPath()));
        }
        Log.d("test",L.format(L.LogModule.TASK, L.Operation.COMPLETE, "zipLogTask success" + zipFile.getPath()));
    }

    @Override
    public void onZipError() {
        if (logger.isInfoEnabled()) {
            logger.info(L.format(L.LogModule.TASK, L.Operation.ERROR, "zipLogTask failed"));
        }
        Log.d("test",L.format(L.LogModule.TASK, L.Operation.ERROR, "zipLogTask failed"));
        // Without this guard a persistent failure would recurse through startZipTask and
        // onZipError repeatedly; with it the retry runs once and a second error only logs. A
        // successful retry still sets zipSuccess before onHandleIntent checks it.
        if (!zipRetrying) {
            zipRetrying = true;
            startZipTask(); //如果压缩失败则重新压缩
            zipRetrying = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (logger.isInfoEnabled()) {
            logger.info(L.format(L.LogModule.SERVICE, L.Operation.DESTORY, ""));
        }
        Log.d("test",L.format(L.LogModule.SERVICE, L.Operation.DESTORY, ""));
    }
}
