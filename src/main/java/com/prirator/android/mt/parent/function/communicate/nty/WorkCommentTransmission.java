package com.prirator.android.mt.parent.function.communicate.nty;

import java.io.Serializable;

/**
 * 作业评语: a teacher commented a child's homework answer.
 * The content of a long-connection message (JSON), see APP_CMD.
 */
public class WorkCommentTransmission implements Serializable {

    /** the homework receipt id */
    private String n;
    /** the text to show */
    private String m;

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }
}
