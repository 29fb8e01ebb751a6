package com.prirator.android.mt.parent.activity.anbao.sign;

/**
 * 考勤记录Fragment回调宿主Activity（SignRecordActivity）的接口
 */
public interface SignActivityListener {

    /**
     * 用孩子姓名更新标题，例如从通知进入时
     *
     * @param name 孩子姓名
     */
    void setTitleChildName(String name);
}
