/*
 * Describes one homework attachment: id, name, byte size, kind, address, suffix and extra print
 * data. Every field is a plain value with no checks. An unset attachment has size 0, kind 0
 * (neither of the two listed kinds) and null strings.
 */
package com.prirator.android.mt.parent.bean.annex;

import java.io.Serializable;

/**
 * 功能描述：作业附件
 */
public class AnnexFile implements Serializable {

    /**
     * 文件id
     */
    private String fileId;
    /**
     * 文件名称
     */
    private String fileName;
    /**
     * 文件大小(字节)
     */
    private long fileSize;
    /**
     * 文件种类 1 普通文件 2 专用文件(使用专用图标)
     */
    private int fileSpecies;
    /**
     * 文件地址，打印时使用
     */
    private String fileUrl;
    /**
     * 文件后缀
     */
    private String suffix;
    /**
     * 打印附加信息
     */
    private String extra;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * This is a raw byte count in a long, not a formatted string. For display, a caller converts
     * it, for example 12288 bytes into 12 KB.
     */
    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Only 1 and 2 are listed, and 2 selects the dedicated icon. A default 0 matches neither.
     */
    public int getFileSpecies() {
        return fileSpecies;
    }

    public void setFileSpecies(int fileSpecies) {
        this.fileSpecies = fileSpecies;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
