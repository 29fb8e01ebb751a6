package com.prirator.android.mt.parent.function.communicate.nty;

import java.io.Serializable;

/**
 * 通知评论提醒: someone remarked on a notice the parent received.
 * The content of a long-connection message (JSON), see APP_CMD.
 */
public class NoticeRemindTransmission implements Serializable {

    /** the parent's receipt of the notice */
    private String recId;
    /** the text to show */
    private String remindTxt;

    public String getRecId() {
        return recId;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public String getRemindTxt() {
        return remindTxt;
    }

    public void setRemindTxt(String remindTxt) {
        this.remindTxt = remindTxt;
    }
}
