package com.prirator.android.mt.parent.bridge.cache;

import com.prirator.android.lib.capability.cache.FileUtil;
import com.prirator.android.mt.parent.MTApplication;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Text values kept on disk by type and key: one file per key in the folder named after the type
 * (lower case) under the app's internal path. Also hands out those folders for other files (zips).
 */
public class KeyValueDiskCache {

    public enum CacheType {
        /**
         * Homework details.
         */
        WORKINFO,
        /**
         * Notice details.
         */
        NOTICES,
        /**
         * Practice answers not yet submitted.
         */
        PRACTICE,
        /**
         * Mistake-book index per pupil.
         */
        MISTAKE_PRACTICE,
        /**
         * Login data; kept when the cache is cleared.
         */
        LOGIN_INFO,
        /**
         * Crash reports; kept when the cache is cleared.
         */
        CRASH,
        /**
         * Zipped log files for upload.
         */
        ZIPS,
        /**
         * Photos taken with the camera.
         */
        CAMERA,
        /**
         * Log files.
         */
        LOGS,
        /**
         * Pictures of web pages.
         */
        IMAGES
    }

    /**
     * The folder of the type, created if missing.
     */
    public static File getCacheDir(CacheType type) {
        File dir = new File(FileUtil.getAppInterPath(MTApplication.getContext()), type.name().toLowerCase());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The stored value, or null when there is none.
     */
    public static synchronized String get(CacheType type, String key) {
        File file = file(type, key);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Stores the value (null removes the key).
     */
    public static synchronized void set(CacheType type, String key, String value) {
        File file = file(type, key);
        if (value == null) {
            file.delete();
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
            close(out);
            file.delete();
        } finally {
            close(out);
        }
    }

    /**
     * Deletes everything stored under the type.
     */
    public static synchronized void clear(CacheType type) {
        deleteContents(getCacheDir(type));
    }

    /**
     * Deletes every type except LOGIN_INFO and CRASH.
     */
    public static synchronized void clear() {
        for (CacheType type : CacheType.values()) {
            if (type != CacheType.LOGIN_INFO && type != CacheType.CRASH) {
                clear(type);
            }
        }
    }

    private static File file(CacheType type, String key) {
        String name;
        try {
            name = URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            name = key;
        }
        return new File(getCacheDir(type), name);
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
