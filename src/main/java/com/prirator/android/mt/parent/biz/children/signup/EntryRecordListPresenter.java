/*
 * Refreshes the entry record list screen when a refresh event arrives, re-rendering the list first
 * and then the sign-up button.
 */
package com.prirator.android.mt.parent.biz.children.signup;

import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.biz.BasePresenter;

/**
 * 收到刷新事件之后 刷新入学申请记录列表
 */
public class EntryRecordListPresenter extends BasePresenter<IEntryRecordListView>{

    public EntryRecordListPresenter(boolean enableEventBus){
        // The flag is passed unchanged to the base presenter.
        super(enableEventBus);
    }

    /**
     * Other events are ignored, and so is the refresh when no view is attached.
     */
    @Override
    public void onEventMainThread(Event event) {
        // 捕获到 ReFresh 之后就开始进行页面的刷新
        if(Event.REFRESH_CHILDREN_SIGNUP_RECORDS.equals(event) && mvpView != null){
            mvpView.renderEntryRecordList();
            // 调整按钮
            mvpView.renderSignUpBtn();
        }
    }
}
