package com.prirator.android.mt.parent.function.communicate.nty;

import java.io.Serializable;

/**
 * 新通知/新作业: a notice or homework was published to the parent.
 * The content of a long-connection message (JSON), see APP_CMD.
 */
public class NewTask implements Serializable {

    /** the text to show */
    private String m;
    /** the parent's receipt id */
    private String n;
    /** the sender's name */
    private String sn;
    /** the badge count */
    private int t;

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getT() {
        return t;
    }

    public void setT(int t) {
        this.t = t;
    }
}
