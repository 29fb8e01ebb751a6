/*
 * Declares the leave-record list callbacks, with the same names and parameter shapes as
 * IInvitedRecordView's paging callbacks but taking LeaveRecResp.LeaveRecord lists.
 */
package com.prirator.android.mt.parent.biz.anbao.leave;

import com.prirator.android.mt.parent.bean.anbao.leave.LeaveRecResp;
import com.prirator.android.mt.parent.biz.IMvpView;
import com.prirator.android.mt.parent.constant.Constants;

import java.util.List;

/**
 * What the presenter calls back on LeaveRecordActivity.
 */
public interface ILeaveView extends IMvpView {

    void setAndShowForeground(Constants.ForegroundType type, boolean show);

    void toastWarning(int stringResId);

    void requestLeaveRecComplete();

    void requestRecNullNoDataShown();

    void requestSuccessNoMoreRec(List<LeaveRecResp.LeaveRecord> records);

    void requestSuccessHasMoreRec(List<LeaveRecResp.LeaveRecord> records);

    void requestRecNullHasDataShown();

    void refreshNewRecSuccess(List<LeaveRecResp.LeaveRecord> records);

    void loadOldRecSuccessNoMoreRec(List<LeaveRecResp.LeaveRecord> records);

    void loadOldRecSuccessHasMoreRec(List<LeaveRecResp.LeaveRecord> records);

    /**
     * Takes the id of a record to mark as read; unlike IInvitedRecordView, there is no callback
     * here for reloading the list.
     */
    void changeItemReadStatus(String id);
}
