/*
 * Describes one reply file to upload: local path, type code, server file id, upload flag, voice
 * length and a source flag. The constructor takes a taskId from a static AtomicLong that is seeded
 * with the current time in milliseconds when the class loads and is incremented once per instance.
 * Ids are therefore distinct within one process, even across threads. Every other field is a plain
 * getter and setter pair whose defaults are an empty path and the image type.
 */
package com.prirator.android.mt.parent.bean.workreply;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 功能描述：待上传(或已上传)的回复文件：图片、语音或日志压缩包
 * <p>
 * 每个实例在创建时得到唯一的 taskId，上传队列以它区分文件。
 */
public class ReplyFile implements Serializable {

    /**
     * Codes kept in fileType; setFileType accepts any int, not only these three.
     */
    public static final int TYPE_IMG = 1;
    public static final int TYPE_VOICE = 2;
    public static final int TYPE_LOG_ZIP = 3;

    /**
     * taskId 的来源，从创建时间开始递增，保证同一进程内不重复
     */
    private static final AtomicLong sTaskIdSeed = new AtomicLong(System.currentTimeMillis());

    /**
     * Final with no setter; deserialization restores the stored value without running this
     * constructor.
     */
    private final long taskId;
    /**
     * 本地路径
     */
    private String filePath = "";
    /**
     * 文件类型，默认图片
     */
    private int fileType = TYPE_IMG;
    /**
     * 上传后服务端的文件id
     */
    private String fileId;
    /**
     * 是否已上传(已有 fileId)
     */
    private boolean hasUploaded;
    /**
     * 语音时长(秒)
     */
    private int second;
    /**
     * 图片来源 0 本地路径 1 服务端文件id(filePath 中)
     */
    private int localFlag;

    public ReplyFile() {
        // Atomic increment: if the seed holds 1000, the first two instances get 1001 and 1002.
        this.taskId = sTaskIdSeed.incrementAndGet();
    }

    /**
     * 上传任务id
     */
    public long taskId() {
        return taskId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public boolean isHasUploaded() {
        return hasUploaded;
    }

    public void setHasUploaded(boolean hasUploaded) {
        this.hasUploaded = hasUploaded;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getLocalFlag() {
        return localFlag;
    }

    public void setLocalFlag(int localFlag) {
        this.localFlag = localFlag;
    }

    @Override
    public String toString() {
        // Leaves out second and localFlag.
        return "ReplyFile{" +
                "taskId=" + taskId +
                ", filePath='" + filePath + '\'' +
                ", fileType=" + fileType +
                ", fileId='" + fileId + '\'' +
                ", hasUploaded=" + hasUploaded +
                '}';
    }
}
