package com.prirator.android.mt.parent.biz.mycourse.list;



/**
 * The child's timetable: the course list plus the child it belongs to.
 */
public interface ICourseView extends IBaseCourseView {

    void showChild(String childId, String childName);
}
