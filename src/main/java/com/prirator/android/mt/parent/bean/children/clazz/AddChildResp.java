/*
 * Carries the result of binding a child. On success it holds a student id. Depending on the codes
 * noted on each field, it may instead hold a list of same-name students to choose from, or the
 * parents already bound plus a tip. Fields that a given result does not use stay null.
 */
package com.prirator.android.mt.parent.bean.children.clazz;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：绑定孩子的返回结果
 */
public class AddChildResp implements Serializable {

    /**
     * 绑定成功的学生id
     */
    private String studentId;
    /**
     * 班级中同名的学生(20017)
     */
    private List<Child> children;
    /**
     * 已绑定该学生的其他家长(20018)
     */
    private List<ParentPhone> parents;
    /**
     * 提示内容(20018)
     */
    private String tip;

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    /**
     * This is null unless the response included same-name students, so check before showing a
     * choice list.
     */
    public List<Child> getChildren() {
        return children;
    }

    public void setChildren(List<Child> children) {
        this.children = children;
    }

    public List<ParentPhone> getParents() {
        return parents;
    }

    public void setParents(List<ParentPhone> parents) {
        this.parents = parents;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
