/*
 * Carries one subject's id, display name and mistake count, as listed inside a MistakeIndex.
 */
package com.prirator.android.mt.parent.bean.mistakecollection;

import java.io.Serializable;

/**
 * Title:MistakeSubject
 * Description 一个科目的错题数
 */
public class MistakeSubject implements Serializable {

    private String subjectId;
    private String subjectName;
    /**
     * 错题数
     */
    private int mistakeCount;

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    /**
     * Returns 0 when no count was set, since an int field defaults to zero, so zero cannot tell an
     * unset count from a subject with no mistakes.
     */
    public int getMistakeCount() {
        return mistakeCount;
    }

    public void setMistakeCount(int mistakeCount) {
        this.mistakeCount = mistakeCount;
    }
}
