package com.prirator.android.mt.parent.util.downloadManage;

/**
 * 文件下载状态
 */
public enum FileDownloadState {
    /**
     * 下载中
     */
    DOWNLOAD_ING,
    /**
     * 下载成功
     */
    DOWNLOAD_SUCCESS,
    /**
     * 下载失败
     */
    DOWNLOAD_FAIL
}
