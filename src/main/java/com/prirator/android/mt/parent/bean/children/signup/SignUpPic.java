/*
 * Tracks one picture on the sign-up form by its local path, plus the server file id once it is
 * uploaded.
 */
package com.prirator.android.mt.parent.bean.children.signup;

import java.io.Serializable;

/**
 * 报名表中的一张图片：本地路径和(已上传时的)文件id
 */
public class SignUpPic implements Serializable
{
    /**
     * An empty or null value means the picture still needs uploading. A set id is what goes into a
     * field's ";"-joined value.
     */
    private String fileId;      // 已上传的文件id，未上传为空
    private String filePath;    // 本地路径

    public String getFileId()
    {
        return fileId;
    }

    public void setFileId(String fileId)
    {
        this.fileId = fileId;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }
}
