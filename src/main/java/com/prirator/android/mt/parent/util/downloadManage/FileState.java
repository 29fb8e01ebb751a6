/*
 * Holds a file's name, download state and save path; after construction, only the state can be
 * read or changed.
 */
package com.prirator.android.mt.parent.util.downloadManage;

public class FileState {
    //文件名称
    private String fileName;
    //文件下载状态
    private FileDownloadState mState;
    //文件存储路径
    private String savePath;

    public FileState(String fileName,FileDownloadState mState,String savePath){
        this.fileName = fileName;
        this.mState = mState;
        this.savePath = savePath;
    }

    public FileDownloadState getState() {
        return mState;
    }

    /**
     * Replaces the state in place, so every holder of this object sees the change.
     */
    public void setState(FileDownloadState mState) {
        this.mState = mState;
    }
}
