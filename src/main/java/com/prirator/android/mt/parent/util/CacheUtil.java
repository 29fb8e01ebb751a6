/*
 * Reports and clears the app's on-device storage: the cache directory, the files directory, an
 * HTML cache folder supplied by the local-file-storage bridge, the key-value disk cache and the
 * database. getAllFilesSize adds up the size readers, and the clean methods empty the matching
 * locations. Both deleteFilesByDirectory and getKeyValueCacheSize leave the login-info folder out,
 * and getKeyValueCacheSize also leaves out the crash folder. getUserId picks the id whose rows
 * cleanDatabase clears, trying four sources in turn.
 */
package com.prirator.android.mt.parent.util;

import android.content.Context;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.cache.KeyValueDiskCache;
import com.prirator.android.mt.parent.bridge.cache.localstorage.LocalFileStorageManager;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefManager;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefUser;
import com.prirator.android.mt.parent.bridge.db.DBManager;
import com.prirator.android.mt.parent.bridge.session.UserSession;

import java.io.File;

public class CacheUtil {


    public static void cleanInternalCache(Context context) {
        deleteFilesByDirectory(context.getCacheDir());
    }

    public static void cleanFiles(Context context) {
        deleteFilesByDirectory(context.getFilesDir());
    }

    /**
     * The HTML cache folder path comes from the storage manager looked up through BridgeFactory on
     * each call, so it follows whatever that manager currently reports.
     */
    public static void cleanCustomHtmlDir() {
        LocalFileStorageManager lcstgMgr = (LocalFileStorageManager)BridgeFactory.getBridge("com.prirator.android.mt.parent.LOCAL_FILE_STORAGE",MTApplication.getContext()); 
        deleteFilesByDirectory(new File(lcstgMgr.getFolderHtmlCache()));
    }
    


    public static void cleanKeyValueCache(Context context){
        KeyValueDiskCache.clear();
    }

    /**
     * The total is the sum of five independent measurements. The key-value part already excludes
     * the login-info and crash folders, so those folders never count toward the total.
     */
    public static long getAllFilesSize(Context context) {
        long size = getInternalCacheSize(context);
        size += getFiles(context);
        size += getKeyValueCacheSize(context);
        size += getDatabaseSize(context);
        size +=getHtmlFileDir();
        return size;
    }

    /**
     * 获取数据库大小
     * @param context
     * @return
     */
    public static long getDatabaseSize(Context context) {
        // Only the main database file is measured. File.length returns 0 when the file does not
        // exist.
        File file = context.getDatabasePath("focusedu-p.db");
        return file.length();
    }

    public static long getInternalCacheSize(Context context) {
        return getFolderSize(context.getCacheDir());
    }

    public static long getFiles(Context context) {
        return getFolderSize(context.getFilesDir());
    }

    public static long getHtmlFileDir(){
        LocalFileStorageManager lcstgMgr = (LocalFileStorageManager)BridgeFactory.getBridge("com.prirator.android.mt.parent.LOCAL_FILE_STORAGE",MTApplication.getContext());
        return getFolderSize(new File(lcstgMgr.getFolderHtmlCache()));
    }

    public static long getKeyValueCacheSize(Context context) {

        File loginInfoFile = new File(com.prirator.android.lib.capability.cache.FileUtil.getAppInterPath(context) + File.separator + KeyValueDiskCache.CacheType.LOGIN_INFO.name().toLowerCase());
        File crashFiles = new File(com.prirator.android.lib.capability.cache.FileUtil.getAppInterPath(context) + File.separator + KeyValueDiskCache.CacheType.CRASH.name().toLowerCase());
        // The whole internal folder is measured, then the two kept folders are subtracted. For
        // example, 10240 bytes total, 2048 in login info and 1024 in crash gives 7168.
        return getFolderSize(new File(com.prirator.android.lib.capability.cache.FileUtil.getAppInterPath(context))) - getFolderSize(loginInfoFile) - getFolderSize(crashFiles);
    }


    /**
     * 清除数据库
     */
    public static void cleanDatabase(){
        // Rows are cleared only for this user id, resolved once before any service is touched.
        String userId = getUserId();
        DBManager dbManager = (DBManager)BridgeFactory.getBridge("com.prirator.android.mt.parent.DATABASE",MTApplication.getContext());
        dbManager.getHomeworkService();
        dbManager.getNoticeService().clear(userId);
        dbManager.getHomeworkService().clear(userId);
        dbManager.getKeyValueInfoService().clear(userId);
        dbManager.getDynamicService().clear(userId);  
    }

    /**
     * 获取用户Id
     */
    public static String getUserId(){
        // Sources are tried in order: the live session, the user stored in shared preferences, the
        // application model, then the stored preference id. A later source is used only while the
        // id is still null or empty, and "" is returned if all four fail.
        String userid = "";
        UserSession userSession = UserSession.getInstance();
        FTSharedPrefManager smgr = (FTSharedPrefManager)BridgeFactory.getBridge("com.prirator.android.mt.parent.SHARED_PREFERENCE",MTApplication.getContext());
        FTSharedPrefUser mUser = smgr.getKDPreferenceUserInfo();
        if(GeneralUtils.isNotNull(userSession) && GeneralUtils.isNotNull(userSession.getUserBase())) {
            userid = userSession.getUserBase().getUserId();
        }
        if (GeneralUtils.isNullOrEmpty(userid) && GeneralUtils.isNotNull(mUser.getUserBase())) {
            userid = mUser.getUserBase().getUserId();
        }
        if (GeneralUtils.isNullOrEmpty(userid)) {
            userid = MTApplication.getModel().getUserId();
        }
        if (GeneralUtils.isNullOrEmpty(userid)) {
            userid = mUser.getUserId();
        }
        return userid;
    }

    /**
     * File.delete fails on a non-empty directory, so a failed delete recurses to empty that
     * directory. The emptied directory itself is not deleted again afterwards. A directory whose
     * path equals the login-info cache folder is skipped entirely, so login data survives every
     * clean that walks through it.
     */
    private static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                if (!(item.isDirectory() && item.getPath().toString()
                              .equals(com.prirator.android.lib.capability.cache.FileUtil.getAppInterPath(MTApplication.getContext()) + File.separator + KeyValueDiskCache.CacheType.LOGIN_INFO.name().toLowerCase()))) {
                    if (!item.delete() && item.exists() && item.isDirectory()) {
                        deleteFilesByDirectory(item);
                    }
                }
            }
        }
    }

    /**
     * Sizes are summed recursively over regular files only. If listFiles returns null (missing
     * path or not a directory), the exception is caught and the size counted so far is returned,
     * which is 0 at the top level.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (File aFileList : fileList) {
                if (aFileList.isDirectory()) {
                    size = size + getFolderSize(aFileList);
                } else {
                    size = size + aFileList.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }
}
