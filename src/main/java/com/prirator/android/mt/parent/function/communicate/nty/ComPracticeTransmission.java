package com.prirator.android.mt.parent.function.communicate.nty;

import java.io.Serializable;

/**
 * 补偿练习: a new compensation practice for a child.
 * The content of a long-connection message (JSON), see APP_CMD.
 */
public class ComPracticeTransmission implements Serializable {

    /** the child */
    private String childId;
    /** the text to show */
    private String msg;

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
