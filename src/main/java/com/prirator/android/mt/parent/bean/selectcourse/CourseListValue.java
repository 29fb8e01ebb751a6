/*
 * Holds one page of course choices as SelectCourse messages plus a flag that marks the end of the
 * list.
 */
package com.prirator.android.mt.parent.bean.selectcourse;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：选课列表的一页
 */
public class CourseListValue implements Serializable {

    /**
     * 是否已到末尾
     */
    private boolean EOF;
    private List<SelectCourse> messages;

    /**
     * A true value marks this page as the last one; an object that was never set reads false, the
     * boolean default.
     */
    public boolean isEOF() {
        return EOF;
    }

    public void setEOF(boolean EOF) {
        this.EOF = EOF;
    }

    public List<SelectCourse> getMessages() {
        return messages;
    }

    public void setMessages(List<SelectCourse> messages) {
        this.messages = messages;
    }
}
