/*
 * Serves practice-exam HTML by file id from a local cache folder, downloads it when it is absent,
 * and tracks each id's state in an in-memory map. loadWebFileByFileId checks whether the id's file
 * exists and reads its status (0 none, 1 downloading, 3 failed, 2 treated as done). One of two
 * switches then either answers the callback at once or starts a download. A download marks the id
 * 1, and its result callback either clears the entry or marks it 3 before posting the outcome to
 * MTApplication.mHandler. The one instance holds the map, so every caller of getInstance shares
 * this state.
 */
package com.prirator.android.mt.parent.util.loadhtml;

import com.prirator.android.lib.capability.request.file.IFileRequestResult;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.cache.localstorage.FileProperty;
import com.prirator.android.mt.parent.bridge.cache.localstorage.LocalFileStorageManager;
import com.prirator.android.mt.parent.bridge.http.OkHttpManager;
import com.prirator.android.mt.parent.constant.APPConfiguration;

import java.io.File;
import java.util.HashMap;

public class PracticeExamLoadManager {

    private static PracticeExamLoadManager INSTANCE;
    private HashMap<String, Integer>       mStatusMap   = new HashMap<>();
    private OkHttpManager                  mOkHttpManager;
    private String                         mDirPath     = "";

    private PracticeExamLoadManager() {
        // getFilePath appends the id straight onto this folder path and adds no separator.
        mDirPath = LocalFileStorageManager.getInstance().getFolderHtmlCache();
        mOkHttpManager = (OkHttpManager) BridgeFactory.getBridge("com.prirator.android.mt.parent.HTTP", MTApplication.getContext());

    }

    /**
     * Created lazily on first call, and the constructor reads the cache folder and HTTP bridge
     * only then.
     */
    public static PracticeExamLoadManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PracticeExamLoadManager();
        }
        return INSTANCE;
    }

    private String getFilePath(String fieldId) {
        // For id abc this is the cache folder, then abc, then the HTML suffix, with nothing in
        // between.
        return mDirPath + fieldId + FileProperty.HTML.getSuffix();
    }

    private boolean isFileExist(String fieldId) {
        String filePath = getFilePath(fieldId);
        return new File(filePath).exists();
    }

    /**
     * An id with no entry reads as 0, the same as a removed entry, so never-downloaded and
     * finished-and-cleared ids are handled alike.
     */
    private int getStatusById(String fieldId) {
        if (mStatusMap.containsKey(fieldId)) {
            return mStatusMap.get(fieldId);
        }
        return 0;
    }

    private void removeStatusById(String fieldId) {
        if (mStatusMap.containsKey(fieldId)) {
            mStatusMap.remove(fieldId);
        }
    }

    private int updateStausById(String fieldId, int status) {
        mStatusMap.put(fieldId, status);
        return status;
    }

    public void loadWebFileByFileId(String fieldId, LoadPractiseCallBack callBack) {

        int stauts = getStatusById(fieldId);
        // The outcome depends on both the file's presence and the status: an existing file still
        // reports downloading under status 1 and an error under status 3.
        if (isFileExist(fieldId)) { // 本地文件存在
            checkStatusMapWhenLocalExists(fieldId, stauts, callBack);
        } else {
            checkStatusMapWhenFileNotExists(fieldId, stauts, callBack);
        }
    }

    private void checkStatusMapWhenLocalExists(String fieldId, int stauts, LoadPractiseCallBack callBack) {
        switch (stauts) {
            case 1: // 下载中的状态
                callBack.dealPractiseDownloading(fieldId);
                return;
            case 3: // 下载出错了
                callBack.dealPractiseDetailError(fieldId);
                return;
            case 0: // 下载成功状态
                callBack.dealPractiseDetailSuccess(fieldId, getFilePath(fieldId));
                return;
            case 2: // 下载完成状态
                callBack.dealPractiseDetailSuccess(fieldId, getFilePath(fieldId));
                return;
            default:
                break;
        }

    }

    private void checkStatusMapWhenFileNotExists(String fieldId, int stauts, LoadPractiseCallBack callBack) {
        switch (stauts) {
            case 0:
            case 3:
                downLoadPractiseDetailById(fieldId, callBack);
                break;
            case 1:// 下载中的状态
                callBack.dealPractiseDownloading(fieldId);
                return;
            // The entry is dropped and no callback fires on this call, so the next call sees 0 and
            // downloads.
            case 2: // 下载完成状态，缓存被清，状态置为没有下载的状态
                removeStatusById(fieldId);
                break;
            default:
                break;
        }

    }

    /**
     * Status becomes 1 and the caller hears downloading before the request starts, so a repeat
     * call for the same id meanwhile gets only the downloading callback and does not start a
     * second download.
     */
    private synchronized void downLoadPractiseDetailById(final String fieldId, final LoadPractiseCallBack callBack) {
        updateStausById(fieldId, 1);
        callBack.dealPractiseDownloading(fieldId);
        // 本地没有，而且也没有在下载中，直接去下载
        String httpUrl = APPConfiguration.getCourseResourceDetailHtmlUrl(fieldId);
        mOkHttpManager.downloadFile(FileProperty.HTML, "", httpUrl, new IFileRequestResult() {

            @Override
            public void onSuccessful(Object data) {
                // 下载成功后，从map中删除
                removeStatusById(fieldId);
                // Results are posted to mHandler, while the downloading notice above arrives on
                // the caller's own thread.
                MTApplication.mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.dealPractiseDetailSuccess(fieldId, getFilePath(fieldId));
                        }
                    }
                });

            }

            @Override
            public void onFailure(String response, int code, Object data) {
                // Status 3 makes the next call retry when no file exists, but report an error when
                // one does.
                updateStausById(fieldId, 3);
                MTApplication.mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.dealPractiseDetailError(fieldId);
                        }
                    }
                });
            }

            @Override
            public void update(long bytesRead, long contentLength, boolean done) {

            }

            @Override
            public void onCompleted() {
            }
        }, fieldId);
    }

}
