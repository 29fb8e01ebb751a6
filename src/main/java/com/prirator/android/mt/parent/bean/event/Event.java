package com.prirator.android.mt.parent.bean.event;

/**
 * 功能描述：事件标志类
 */
public enum Event {

    /**
     * 登录注册部分
     */

    LOGIN_FAIL,
    /**
     * These constants carry no payload, so receivers react to the constant alone. Reordering
     * changes ordinal() values, and renaming changes name(), which valueOf relies on.
     */
    LOGIN_SUCCESS,
    LOGOUT_SUCCESS,
    KICKOUT,

    /**
     * 用户信息部分
     */
    GET_PERSON_INFO_SUCCESS,

    /**
     * 个人信息部分
     */
    UPDATE_AUTOGRAPH_SUCCESS,

    /**
     * homeFragment部分
     */
    UPDATE_MORE_FRAGMENT_HEAD_PIC,
    UPDATE_PHONE_NUMBER_SUCCESS,

    LOAD_PHOTO_DIRECTORIES_SUCCESS, //加载相册列表成功

    LOAD_CHILDREN_SIGNUP_RECORDS_SUCCESS,//加载报名课程成功

    /**
     * 通过eventBus发消息通知activity响应从fragment中点击actionBar右边按钮
     */
    ON_CLICK_ACTIONBAR_RIGHT_BUTTON,

    /**
     * windowDialog
     */
    ON_CLICK_DIALOG_OK,

    /**
     * 单button的windowDialog
     */
    ON_CLICK_DIALOG_SINGLE_OK,

    /**
     * 我的托管详情
     */
    REFRESH_ENTRY_RECORD_DETAIL,

    BIND_FIRST_CHILD_SUCCESSFUL,

    BIND_CHILD_SUCCESSFUL,

    UNBIND_CHILD_SUCCESSFUL,

    NOTICE_INDEX_AUTO_REFRESH,

    WORK_INDEX_AUTO_REFRESH,

    /**
     * 版本升级部分
     */
    NEED_UPGRADE,

    UN_NEED_UPGRADE,

    CHECK_UPGRADE_FAIL,

    CHECK_UPGRADE_COMPLETE,

    /**
     * token是否有效
     */
    TOKEN_IS_VALID,

    /**
     *本地用户或密码为空
     */
    LOCAL_USER_AND_PSD_EMPTY,

    /**
     *自动登录失败
     */
    AUTO_LOGIN_FAIL,

    /**
     *学生信息变化
     */
    STUDENT_INFO_CHANGE,

    /**
     *学生信息变化弹出欢迎弹框成功
     */
    SHOW_WELCOME_DIALOG_WHEN_INFO_CHANGE,

    /**
     *新的家访
     */
    NEW_VISIT,

    /**
     *新的异常考勤提醒
     */
    NEW_ATTENDANCE_ERROR,

    /**
     * 邀请内容改变
     */
    INVITED_LIST_CHANGE,

    /**
     *更新Icon中相关信息的未读状态
     */
    REFRESH_UN_READ,

    /**
     *需要刷新学生列表的时候调用
     */
    REFRESH_CHILD_LIST,

    /**
     *当前班级学生有删除状态的时候
     */
    STUDENT_HAS_DELETED,

    /**
     * 错题集学生切换后刷新
     */
    REFRESH_MISTAKE_COLL,

    /**
     * The comma after the last constant is legal Java, so new constants can be added after it.
     */
    REQUEST_STUDENT,

    REFRESH_CHILDREN_SIGNUP_RECORDS,//刷新报名记录


}
