package com.prirator.android.mt.parent.function.communicate.nty;

import java.io.Serializable;

/**
 * 作业评语提醒: a teacher remarked on a homework the parent received.
 * The content of a long-connection message (JSON), see APP_CMD.
 */
public class WorkRemindTransmission implements Serializable {

    /** the parent's receipt of the homework */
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
