/*
 * Declares the ElectronMsg list callbacks. The paging set matches IInvitedRecordView in names and
 * shapes but takes ElectronMsgResp.ElectronMessage lists, and it adds callbacks made before adding
 * a message.
 */
package com.prirator.android.mt.parent.biz.electronmessage;

import com.prirator.android.mt.parent.bean.electronmessage.ElectronMsgResp;
import com.prirator.android.mt.parent.biz.IMvpView;
import com.prirator.android.mt.parent.constant.Constants;

import java.util.List;

/**
 * What the presenter calls back on ElectronMsgActivity.
 */
public interface IElectronMsgView extends IMvpView {

    /**
     * One of the two outcomes before composing: go to the add screen, or, through the next
     * callback, the child's class does not use a brand.
     */
    void startToAddElectronMsg();

    void childClassNotUseBrand();

    void setAndShowForeground(Constants.ForegroundType type, boolean isShow);

    void toastWarning(int msgId);

    /**
     * Passes the result of the brand-message permission check.
     */
    void onHasBrandMsgPerm(boolean result);

    void requestElectronMsgRecComplete();

    void requestRecNullNoDataShown();

    void requestSuccessNoMoreRec(List<ElectronMsgResp.ElectronMessage> electronMsgList);

    void requestSuccessHasMoreRec(List<ElectronMsgResp.ElectronMessage> electronMsgList);

    void requestRecNullHasDataShown();

    void refreshNewRecSuccess(List<ElectronMsgResp.ElectronMessage> electronMsgList);

    void loadOldRecSuccessNoMoreRec(List<ElectronMsgResp.ElectronMessage> electronMsgList);

    void loadOldRecSuccessHasMoreRec(List<ElectronMsgResp.ElectronMessage> electronMsgList);

    void changeItemReadStatus(String itemId);

    /**
     * Tells the list its records changed, in the same way as onInvitedRecordStatusChanged.
     */
    void onMessageRecordStatusChanged();
}
