/*
 * Describes one printable sign-up form file. The size is already formatted text, unlike
 * AnnexFile's raw byte count, so it is shown as is, for example "12K".
 */
package com.prirator.android.mt.parent.bean.children.signup;

import java.io.Serializable;

/**
 * 可打印的报名表文件
 */
public class FileDto implements Serializable
{
    private String fileName;        // 文件名
    private String fileSizeName;    // 文件大小(已格式化，如 "12K")
    private String fileUrl;         // 文件地址
    /**
     * This is an opaque string passed along for printing. It is not parsed here.
     */
    private String extra;           // 打印附加信息

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getFileSizeName()
    {
        return fileSizeName;
    }

    public void setFileSizeName(String fileSizeName)
    {
        this.fileSizeName = fileSizeName;
    }

    public String getFileUrl()
    {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl)
    {
        this.fileUrl = fileUrl;
    }

    public String getExtra()
    {
        return extra;
    }

    public void setExtra(String extra)
    {
        this.extra = extra;
    }
}
