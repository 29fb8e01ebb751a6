/*
 * Holds one education level of the mistake book home page: the level's id and name, plus a list of
 * MistakeSubject entries with one per subject, each carrying its own mistake count.
 */
package com.prirator.android.mt.parent.bean.mistakecollection;

import java.io.Serializable;
import java.util.List;

/**
 * Title:MistakeIndex
 * Description 错题本首页：一个学段及其各科错题
 */
public class MistakeIndex implements Serializable {

    /**
     * 学段id
     */
    private String eduLevelId;
    /**
     * 学段名称
     */
    private String eduLevelName;
    /**
     * 各科错题
     */
    private List<MistakeSubject> subjects;

    public String getEduLevelId() {
        return eduLevelId;
    }

    public void setEduLevelId(String eduLevelId) {
        this.eduLevelId = eduLevelId;
    }

    public String getEduLevelName() {
        return eduLevelName;
    }

    public void setEduLevelName(String eduLevelName) {
        this.eduLevelName = eduLevelName;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that edits it changes this object;
     * it is null until set.
     */
    public List<MistakeSubject> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<MistakeSubject> subjects) {
        this.subjects = subjects;
    }
}
