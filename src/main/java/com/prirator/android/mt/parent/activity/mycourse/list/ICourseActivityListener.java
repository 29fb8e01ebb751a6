package com.prirator.android.mt.parent.activity.mycourse.list;

/**
 * 课程列表Fragment回调宿主Activity（ChildCourseActivity）的接口
 */
public interface ICourseActivityListener {

    /**
     * 课程Fragment的界面与数据初始化完成
     */
    void completeInit();

    /**
     * 课程Fragment确定了当前显示的孩子
     *
     * @param currentChildName 孩子姓名
     * @param currentChildId   孩子id
     */
    void setChildName(String currentChildName, String currentChildId);
}
