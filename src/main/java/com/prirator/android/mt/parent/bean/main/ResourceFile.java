/*
 * Describes one file already uploaded: its server id, type code, the local path it came from, a
 * voice length in seconds and the upload task id. Each is a plain value that is set and read
 * unchanged.
 */
package com.prirator.android.mt.parent.bean.main;

import java.io.Serializable;

/**
 * 功能描述：已上传到服务端的文件(作业回复、评语、反馈中的图片和语音)
 */
public class ResourceFile implements Serializable {

    /**
     * 服务端文件id
     */
    private String fileId;
    /**
     * 文件类型 1 图片 2 语音 3 日志压缩包
     */
    private int fileType;
    /**
     * 上传前的本地路径
     */
    private String path;
    /**
     * 语音时长(秒)
     */
    private int second;
    /**
     * 上传任务id
     */
    private long taskId;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Returns 0 when never set; nothing here ties it to fileType.
     */
    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    /**
     * The task id is a long, 0 until set, and is independent of fileId, so one may be present
     * without the other.
     */
    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }
}
