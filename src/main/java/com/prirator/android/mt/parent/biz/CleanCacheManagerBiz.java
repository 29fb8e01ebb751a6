/*
 * Cleans the app's cache, files, image cache and per-user database tables while showing a
 * percentage on a progress bar and label. startBiz runs the runnable on a new worker thread. The
 * worker measures the total size, asks the main thread to delete everything through message 10,
 * then polls the size every 100 ms and posts progress, success or cancel messages. Every message
 * goes through a new MyHandler bound to the activity's main looper, so view updates and deletion
 * run on the UI thread. The shared state is the static percentage, the static cancel flag and the
 * per-instance inClean flag.
 */
package com.prirator.android.mt.parent.biz;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.db.DBHelper;
import com.prirator.android.mt.parent.bridge.cache.KeyValueDiskCache;
import com.prirator.android.mt.parent.util.PreferencesUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class CleanCacheManagerBiz{


    private Activity activity;
    /**
     * These statics are shared by all instances and reset by each constructor.
     */
    private static long clearCacheSize = 0;
    /**
     * Cancel flag polled by the worker loop; when it is set from outside, the loop stops and
     * message 3 closes the activity instead of reporting success.
     */
    public static boolean cacleClearCache = false;
    private ProgressBar settingClearCachePbar ;
    private TextView settingClearCachePtxt ;
    private boolean inClean = false ;	// 已经进入正式清理缓存阶段标识

    /**
     * Resets the shared statics, so a new instance starts from 0% and not cancelled even if an
     * earlier run left them changed.
     */
    public CleanCacheManagerBiz(Activity activity, ProgressBar settingClearCachePbar, TextView settingClearCachePtxt){
        this.activity = activity ;
        clearCacheSize = 0 ;
        cacleClearCache = false ;
        this.settingClearCachePbar = settingClearCachePbar ;
        this.settingClearCachePtxt = settingClearCachePtxt ;
        inClean = false ;
    }

      /**
       * Worker body started by startBiz; it blocks on sleeps and file walks, so it must not run on
       * the UI thread.
       */
      Runnable  runnable = new Runnable()	{

        @Override
        public void run()	{
            if(!cacleClearCache)	{
                // Starting total size; later samples are compared against it to derive the
                // percentage.
                long cacleCount = getAllFilesSize(activity) ;
                if(cacleCount > 0)	{
                    // Ends once the percentage reaches 100 or the cancel flag is set, and
                    // re-checks both after each 100 ms pause.
                    while(clearCacheSize < 100 && !cacleClearCache)	{
                        // inClean makes the delete request (message 10) go out only once per run,
                        // even though the loop repeats.
                        if(!inClean)	{
                            sendMsg(10) ;
                            inClean = true ;
                        }
                        // 整数除法：只要大小比初始值小就为100
                        clearCacheSize = (1 - getAllFilesSize(activity) / cacleCount) * 100 ;
                        try {
                            Thread.sleep(100);
                            sendMsg(1) ;
                            // If the total still equals the starting size after the pause, the run
                            // is reported at 100% and completed (progress, then success) without
                            // waiting any further.
                            if(getAllFilesSize(activity) == cacleCount)	{
                                clearCacheSize = 100 ;
                                sendMsg(1) ;
                                sendMsg(2) ;
                                return;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The loop has ended, so either the cancel flag was set (message 3) or the
                    // percentage hit 100 (message 2).
                    if(cacleClearCache)	{
                        sendMsg(3) ;
                    }	else {
                        clearCacheSize = 100 ;
                        sendMsg(2) ;
                    }
                }	else {
                    // When there is nothing to clean at the start, the run jumps straight to 100%
                    // and success; no deletion message is sent.
                    clearCacheSize = 100 ;
                    sendMsg(1) ;
                    sendMsg(2) ;
                }
            }
        }
    };

    /**
     * 清除缓存 内部缓存和 外部缓存
     */

    public static void cleanInternalCache(Context context) {
        deleteFilesByDirectory(context.getCacheDir());
    }

    /**
     * Clears the notice, homework and key-value tables for the current user. If the model has no
     * user id, the id is read through PreferencesUtils instead.
     */
    public static void cleanDatabase() {
        String userId = MTApplication.getModel().getUserId();
        if(userId == null)	{
            userId =PreferencesUtils.getString(PreferencesUtils.LOGIN_ACCOUNT,"userId");
        }
        DBHelper.getNoticeService().clear(userId);
        DBHelper.getHomeworkService().clear(userId);
        DBHelper.getKeyValueInfoService().clear(userId);
    }

    public static void cleanFiles(Context context) {
        deleteFilesByDirectory(context.getFilesDir());
    }

    /**
     * The context is not used; only the KeyValueDiskCache store is cleared.
     */
    public static void cleanImageLoader(Context context) {
        KeyValueDiskCache.clear();
    }


    /**
     * Sums the four measured areas; the runnable samples this both as the starting size and as the
     * remaining size.
     */
    public long getAllFilesSize(Context context) {
        return getInternalCacheSize(context)
                + getFiles(context)
                + getImageLoaderSize(context)
                + getDatabaseSize(context);
    }

    public long getDatabaseSize(Context context) {
        return getFolderSize(context.getDatabasePath("focusedu-p.db"));
    }

    public long getInternalCacheSize(Context context) {
        return getFolderSize(context.getCacheDir());
    }

    public long getFiles(Context context) {
        return getFolderSize(context.getFilesDir());
    }

    /**
     * Measures the image-loader cache directory, then subtracts its login-info and crash
     * subfolders, because the delete pass leaves the login-info folder in place.
     */
    public long getImageLoaderSize(Context context) {
        String loginHeadImageLoadPath = StorageUtils.getCacheDirectory(MTApplication.getContext()).getPath()
                + File.separator
                + KeyValueDiskCache.CacheType.LOGIN_INFO.name().toLowerCase();
        File pathlogin = new File(loginHeadImageLoadPath);
        String crashImageLoadPath = StorageUtils.getCacheDirectory(MTApplication.getContext()).getPath()
                + File.separator
                + KeyValueDiskCache.CacheType.CRASH.name().toLowerCase();
        File pathcrash = new File(crashImageLoadPath);
        return getFolderSize(StorageUtils.getCacheDirectory(context)) - getFolderSize(pathlogin) - getFolderSize(pathcrash);
    }

    /**
     * Walks a directory tree and sums file lengths. If listFiles returns null (not a directory or
     * unreadable), the exception from the loop is caught and the size counted so far is returned.
     */
    public long getFolderSize(File file) {
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (File item : fileList) {
                if (item.isDirectory()) {
                    size += getFolderSize(item);
                } else {
                    size += item.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }


    /**
     * Deletes the entries under a directory. An entry that fails to delete and is still a
     * directory is emptied by recursion, but that directory is not deleted again afterwards.
     */
    private static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                // Skips a subdirectory whose path equals the image-loader login-info folder, so
                // that folder survives whenever it sits inside the directory being cleared.
                if(!(item.isDirectory()&&item.getPath().toString().equals(StorageUtils.getCacheDirectory(MTApplication.getContext()).getPath()
                        + File.separator
                        + KeyValueDiskCache.CacheType.LOGIN_INFO.name().toLowerCase()))){
                    boolean deleteResult = item.delete();
                    if (!deleteResult && item.exists()&&item.isDirectory()) {
                        deleteFilesByDirectory(item);
                    }
                }
            }
        }
    }

    /**
     * Each call starts a separate thread on the same runnable and shared statics.
     */
    public void startBiz(){
        Thread mThread = new Thread(runnable);
        mThread.start();
    }


    private void showToast(Activity activity)	{
        Toast toast = Toast.makeText(activity, R.string.setting_clear_result_true, Toast.LENGTH_SHORT);
        View layout = activity.getLayoutInflater().inflate(R.layout.view_toast_clean_cache, null);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.show();
    }

    private void sendMsg(int flag) {
        Message msg = new Message();
        msg.what = flag;
        // A new handler is bound to the main looper on every send, so handleMessage runs on the UI
        // thread even though the worker calls this method.
        MyHandler myHandler = new MyHandler(activity.getMainLooper());
        myHandler.setDatas(activity);
        myHandler.sendMessage(msg);
    }

     private class MyHandler extends Handler{
        WeakReference<Activity> mActivity;
        public void setDatas(Activity activity){
            mActivity = new WeakReference<Activity>(activity);
        }

        public MyHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
             /*判断该线程是否已经被中断*/
            Activity hActivity=mActivity.get();
            // When the current thread is interrupted, the message is ignored and no view or
            // activity is touched.
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case 0: {
                        int clearCountSize = 100 ;
                        settingClearCachePbar.setMax(clearCountSize);
                        settingClearCachePbar.setProgress((int)clearCacheSize);
                        settingClearCachePtxt.setText(clearCacheSize + "%");
                    }
                    break;
                    case 1: { // 已经清除占比
                        settingClearCachePbar.setProgress((int)clearCacheSize);
                        settingClearCachePtxt.setText(clearCacheSize + "%");
                    }
                    break;
                    case 2: { // 成功清理事件
                        try {
                            // Also removes the locally stored notice and work messages through the
                            // SDK service and clears the in-memory work list. Any failure here is
                            // swallowed, so the toast and finish still happen.
                            MtSdkServiceManager.getSdkService().asyncDeleteLocalExtMessage(JSONObject.toJSONString(Messages.MessageType.NOTICE));
                            MtSdkServiceManager.getSdkService().asyncDeleteLocalExtMessage(JSONObject.toJSONString(Messages.MessageType.WORK));
                            MTApplication.getModel().setWorkMessagesList(null);
                        } catch (RemoteException e) {
                        } catch (Exception e) {
                        }
                        CleanCacheManagerBiz.this.showToast(hActivity);
                        // Result code 106 tells the calling activity that cleaning succeeded.
                        hActivity.setResult(106);
                        hActivity.finish();
                    }
                    break;
                    case 3: { // 手动取消正在清理缓存
                        hActivity.finish();
                    }
                    break;
                    case 10: {// 实际删除缓存
                        // The actual deletion runs here on the main thread while the worker keeps
                        // sampling sizes.
                        CleanCacheManagerBiz.cleanInternalCache(hActivity);
                        CleanCacheManagerBiz.cleanFiles(hActivity);
                        CleanCacheManagerBiz.cleanImageLoader(hActivity);
                        CleanCacheManagerBiz.cleanDatabase();
                    }
                    break;
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }
    } ;



}
