package com.prirator.android.mt.parent.function.communicate.nty;

import java.io.Serializable;

/**
 * 优秀作业: a child's homework was chosen as excellent.
 * The content of a long-connection message (JSON), see APP_CMD.
 */
public class ExcellWorkTransmission implements Serializable {

    /** the homework receipt id */
    private String n;
    /** the text to show */
    private String m;
    /** the child whose work it is */
    private String childId;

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

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }
}
