package com.prirator.android.mt.parent.bridge.cache.localstorage;

import android.content.Context;
import android.content.pm.PackageManager;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bridge.BridgeLifeCycleListener;

import java.io.File;

/**
 * Folders of the app's own files (logs, HTML pages, voice, images). The root is the app's external
 * files folder, or its internal files folder when there is no external storage. Folder paths end
 * with a separator and are created when asked for.
 */
public class LocalFileStorageManager implements BridgeLifeCycleListener {

    private static final LocalFileStorageManager INSTANCE = new LocalFileStorageManager();

    private Context mContext;
    private String mRootPath;

    private LocalFileStorageManager() {
    }

    public static LocalFileStorageManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void initOnApplicationCreate(Context context) {
        mContext = context.getApplicationContext();
        mRootPath = null;
        getRootPath();
    }

    @Override
    public void clearOnApplicationQuit() {
        mContext = null;
        mRootPath = null;
    }

    /**
     * Logs of this app version: root/log/versionName/.
     */
    public String getVersionLogPath() {
        return getFolderPath("log" + File.separator + getVersionName());
    }

    /**
     * Saved practice pages; the same folder as FileProperty.HTML.
     */
    public String getFolderHtmlCache() {
        return FileProperty.HTML.getPath();
    }

    /**
     * root/folder/, created if missing.
     */
    public String getFolderPath(String folder) {
        File dir = new File(getRootPath(), folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    private synchronized String getRootPath() {
        if (mRootPath == null) {
            Context context = context();
            File root = context.getExternalFilesDir(null);
            if (root == null) {
                root = context.getFilesDir();
            }
            mRootPath = root.getAbsolutePath();
        }
        return mRootPath;
    }

    private String getVersionName() {
        Context context = context();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (name != null && name.length() > 0) {
                return name;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // fall through
        }
        return "unknown";
    }

    /**
     * The context given at set-up, or the application when used before set-up.
     */
    private Context context() {
        return mContext != null ? mContext : MTApplication.getContext();
    }
}
