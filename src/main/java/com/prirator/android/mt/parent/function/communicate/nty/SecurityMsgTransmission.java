package com.prirator.android.mt.parent.function.communicate.nty;

import java.io.Serializable;

/**
 * 安保消息: a visit invitation, a leave record change or an attendance alert.
 * The content of a long-connection message (JSON), see APP_CMD.
 */
public class SecurityMsgTransmission implements Serializable {

    /** the record id */
    private String id;
    /** the text to show */
    private String content;
    /** when it happened, ms */
    private long time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
