package com.prirator.android.mt.parent.util.downloadManage;

/**
 * 文件下载的结果监听，在主线程回调。所有监听者都会收到每个文件的结果，按 url 自行过滤。
 */
public interface DownloadListener {

    /**
     * 下载成功，文件已保存
     *
     * @param url 下载地址
     */
    void downloadSuccess(String url);

    /**
     * 下载失败
     *
     * @param url 下载地址
     */
    void downloadFail(String url);

    /**
     * 下载进度
     *
     * @param process 0-100
     */
    void process(int process);
}
