/*
 * Callbacks a DownloadTask makes, passing itself, from its main-thread AsyncTask hooks.
 */
package com.prirator.android.mt.parent.download;

/**
 * 下载任务的进度回调（主线程）
 */
public interface DownloadTaskListener {

  void preDownload(DownloadTask task);

  void updateProcess(DownloadTask task);

  void finishDownload(DownloadTask task);

  void errorDownload(DownloadTask task, Throwable error);
}
