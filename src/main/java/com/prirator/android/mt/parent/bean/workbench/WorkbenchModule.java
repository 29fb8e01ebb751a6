package com.prirator.android.mt.parent.bean.workbench;

/**
 * 功能描述：工作台中打开原生界面的模块，名称与服务端下发的 typeId 相同
 */
public enum WorkbenchModule {
    /**
     * 作业
     */
    PARENT_WORK_LIST,
    /**
     * 通知
     */
    PARENT_NOTICE_LIST,
    /**
     * 课程
     */
    PARENT_COURSE,
    /**
     * 访客邀请
     */
    INVITED,
    /**
     * 请假
     */
    LEAVE,
    /**
     * 考勤异常
     */
    ATTENDANCEERROR,
    /**
     * 家校消息
     */
    ELECTRONMESSAGE,
    /**
     * 选课
     */
    COURSE_CHOICE_TEN,
    /**
     * 班级动态
     */
    DYNAMIC,
    /**
     * 课后补练
     */
    CP_EXERCISE,
    /**
     * 错题集
     */
    MISTAKES
}
