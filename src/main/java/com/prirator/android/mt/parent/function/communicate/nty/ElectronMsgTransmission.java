package com.prirator.android.mt.parent.function.communicate.nty;

import java.io.Serializable;

/**
 * 电子回执短信: a new school-home message.
 * The content of a long-connection message (JSON), see APP_CMD.
 */
public class ElectronMsgTransmission implements Serializable {

    /** the message id */
    private String id;
    /** the text to show */
    private String msgContent;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }
}
