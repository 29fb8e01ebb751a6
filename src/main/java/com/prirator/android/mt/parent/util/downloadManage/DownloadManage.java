/*
 * Downloads files by URL into the folder of a FileProperty, named id plus suffix, and tracks each
 * URL's state in a bounded map. download() marks the URL as in progress under the object lock. It
 * then queues an OkHttp call whose callback streams the body to a temporary file, posts progress
 * percentages and renames the file on completion. finish() records success or failure under the
 * same lock and posts the result to every registered listener on the main thread. A single
 * instance is shared through getInstance().
 */
package com.prirator.android.mt.parent.util.downloadManage;

import android.os.Handler;
import android.os.Looper;

import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.capability.request.OkHttpClientHelper;
import com.prirator.android.lib.capability.request.http.OkHttpUtil;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.mt.parent.bridge.cache.localstorage.FileProperty;
import com.prirator.android.mt.parent.bridge.session.UserSession;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 文件（语音等）下载管理：按地址下载到 {@link FileProperty} 对应的目录（文件名为 id + 后缀），
 * 记录每个地址的下载状态，并把结果通知给所有监听者（主线程）。
 */
public class DownloadManage {

    private static final L l = new L(DownloadManage.class);

    /**
     * 下载语音文件时的 type 参数；其他文件按图片下载（type=1）
     */
    private static final int TYPE_VOICE = 4;
    private static final int TYPE_IMAGE = 1;

    /**
     * volatile lets the double-checked locking in getInstance() publish a fully built instance to
     * other threads.
     */
    private static volatile DownloadManage INSTANCE;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write list: main-thread callbacks iterate a snapshot, so adding or removing
     * listeners during a callback does not throw.
     */
    private final List<DownloadListener> mListeners = new CopyOnWriteArrayList<DownloadListener>();
    /**
     * url -> 状态，只保留最近的 100 个
     */
    private final LimitLinkedHashMap<String, FileState> mStates = new LimitLinkedHashMap<String, FileState>(100);

    private DownloadManage() {
    }

    public static DownloadManage getInstance() {
        if (INSTANCE == null) {
            synchronized (DownloadManage.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DownloadManage();
                }
            }
        }
        return INSTANCE;
    }

    public void addListener(DownloadListener listener) {
        // The same listener is registered only once, so it never receives a result twice.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        mListeners.remove(listener);
    }

    /**
     * 文件的下载地址：/services/files/{id}?token=..&type=4（语音），其他类型 type=1
     */
    public String constructDownloadUrl(String id, FileProperty property) {
        // Example: id "abc" with FileProperty.VOICE gives the download base URL plus "/abc", with
        // the current token and type=4. Any other property gives type=1.
        String url = APPConfiguration.getDownloadFilesURL() + "/" + id;
        int type = property == FileProperty.VOICE ? TYPE_VOICE : TYPE_IMAGE;
        return OkHttpUtil.getInstance().constructUrl(url,
                new Param("token", UserSession.getInstance().getEduToken()),
                new Param("type", type));
    }

    /**
     * 本地是否已有该文件
     */
    public boolean fileHasDowload(String id, FileProperty property) {
        // Checks only the final file on disk, not the recorded state. A download in progress still
        // writes to the .tmp file, so it returns false until the rename.
        return id != null && new File(savePath(id, property)).exists();
    }

    /**
     * 是否记录过该地址的下载
     */
    public synchronized boolean fileIsIn(String url) {
        // Synchronized like every other access to mStates, because network callbacks update it
        // from OkHttp threads.
        return mStates.containsKey(url);
    }

    /**
     * 该地址的下载状态，没有记录时为 null
     */
    public synchronized FileDownloadState getFileState(String url) {
        FileState state = mStates.get(url);
        return state == null ? null : state.getState();
    }

    /**
     * 文件的下载状态，没有记录时为 null
     */
    public FileDownloadState getFileState(String id, FileProperty property) {
        // The URL contains the current session token, so a lookup only matches a state recorded
        // while the same token was in use.
        return getFileState(constructDownloadUrl(id, property));
    }

    /**
     * 下载文件，保存为 id + 后缀
     */
    public void download(String id, FileProperty property) {
        download(constructDownloadUrl(id, property), property, id);
    }

    /**
     * 从给定地址下载文件，保存到该类型的目录下，文件名为 id + 后缀。正在下载的地址不重复下载。
     */
    public void download(final String url, FileProperty property, String id) {
        if (url == null || id == null) {
            return;
        }
        // property must not be null here, because savePath calls its getters.
        final String path = savePath(id, property);
        // The check and the put share one lock, so two callers asking for the same URL at once
        // start only one request. A URL that previously failed or succeeded is downloaded again.
        synchronized (this) {
            FileState state = mStates.get(url);
            if (state != null && state.getState() == FileDownloadState.DOWNLOAD_ING) {
                return;
            }
            // The state is recorded before the request is queued, so fileIsIn and getFileState
            // report DOWNLOAD_ING right away.
            mStates.put(url, new FileState(id + property.getSuffix(), FileDownloadState.DOWNLOAD_ING, path));
        }
        l.i("download " + url + " -> " + path);
        Request request = new Request.Builder().url(url).get().build();
        try {
            OkHttpClientHelper.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    l.e("download failed: " + url + ", " + e.getMessage());
                    finish(url, false);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // A non-2xx response is never saved and counts as a failure. save() runs on
                    // the OkHttp callback thread.
                    boolean ok = response.isSuccessful() && save(response, url, path);
                    closeQuietly(response.body());
                    finish(url, ok);
                }
            });
        } catch (Exception e) {
            l.e("download not started: " + url + ", " + e.getMessage());
            finish(url, false);
        }
    }

    /**
     * 写入临时文件，完成后改名，避免中途失败留下不完整的文件
     */
    private boolean save(Response response, String url, String path) {
        File target = new File(path);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Data goes to path + ".tmp" and is renamed at the end, so the target never holds a partly
        // written file.
        File temp = new File(path + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        try {
            // contentLength() is -1 when the length is unknown, and then no progress is reported.
            long total = response.body().contentLength();
            in = response.body().byteStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                if (total > 0) {
                    // Example: total 2000 and done 500 gives 25. A percent is posted only when it
                    // changes, so there are at most 101 progress posts per file, carrying no URL.
                    int percent = (int) (done * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        notifyProcess(percent);
                    }
                }
            }
            out.flush();
        } catch (IOException e) {
            l.e("download save failed: " + url + ", " + e.getMessage());
            // On a read or write error the partial temporary file is removed, and the caller
            // reports failure.
            temp.delete();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        // An older file at the target path is deleted first, so renameTo can replace it. The
        // result of renameTo becomes the download result.
        if (target.exists()) {
            target.delete();
        }
        return temp.renameTo(target);
    }

    private void finish(final String url, final boolean success) {
        synchronized (this) {
            FileState state = mStates.get(url);
            // The entry can be missing if it was pushed out of the 100-entry map during the
            // download; listeners are still notified.
            if (state != null) {
                state.setState(success ? FileDownloadState.DOWNLOAD_SUCCESS : FileDownloadState.DOWNLOAD_FAIL);
            }
        }
        // Callbacks always run on the main thread, and every listener receives every URL's result.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : mListeners) {
                    if (success) {
                        listener.downloadSuccess(url);
                    } else {
                        listener.downloadFail(url);
                    }
                }
            }
        });
    }

    private void notifyProcess(final int percent) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : mListeners) {
                    listener.process(percent);
                }
            }
        });
    }

    private String savePath(String id, FileProperty property) {
        // The folder path is concatenated directly with the id, so getPath() must already end with
        // a separator.
        return property.getPath() + id + property.getSuffix();
    }

    /**
     * Close errors are swallowed, so cleanup in finally or after a response can never throw over
     * the real result.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
