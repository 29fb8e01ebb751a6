package com.prirator.android.lib.capability.cache;

import android.content.Context;

import java.io.File;

/**
 * File path helpers.
 */
public class FileUtil {

    /**
     * The app's internal files folder; the key-value caches live in sub-folders of it.
     */
    public static String getAppInterPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * The last path segment: "/a/b/c.jpg" gives "c.jpg". Null gives null.
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        return new File(path).getName();
    }
}
