/*
 * Groups one child's teaching snapshot courses under that child's id and name, with the courses
 * held as CourseInfo entries.
 */
package com.prirator.android.mt.parent.bean.mycourse;

import java.io.Serializable;
import java.util.List;

/**
 * Description : 孩子的教学快照(课程)列表
 */
public class CourseSnapshotValueEntity implements Serializable {

    private String childId;     // 孩子id
    private String childName;   // 孩子姓名
    /**
     * Serializing this object also serializes every CourseInfo in the list, so an element that is
     * not Serializable fails with NotSerializableException when it is written.
     */
    private List<CourseInfo> list;  // 课程

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public List<CourseInfo> getList() {
        return list;
    }

    public void setList(List<CourseInfo> list) {
        this.list = list;
    }
}
