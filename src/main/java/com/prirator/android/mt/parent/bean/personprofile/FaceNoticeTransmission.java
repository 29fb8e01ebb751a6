/*
 * Carries a pushed face-photo review result: the message content and the id of the child it
 * concerns, both plain strings filled by setters.
 */
package com.prirator.android.mt.parent.bean.personprofile;

import java.io.Serializable;

/**
 * 功能描述：人脸照片审核结果推送
 */
public class FaceNoticeTransmission implements Serializable {

    /**
     * 推送内容
     */
    private String content;
    /**
     * 接收人(孩子)id
     */
    private String recipientId;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }
}
