/*
 * Declares the callbacks that InvitedRecordPresenter makes while paging invitation records:
 * whole-page states, first-page results, newer-record refreshes, older-record loads and read
 * changes.
 */
package com.prirator.android.mt.parent.biz.anbao.invited;

import com.prirator.android.mt.parent.bean.anbao.invited.InvitedRecResp;
import com.prirator.android.mt.parent.biz.IMvpView;
import com.prirator.android.mt.parent.constant.Constants;

import java.util.List;

/**
 * The invited (visitor) record list.
 */
public interface IInvitedRecordView extends IMvpView {

    void setAndShowForeground(Constants.ForegroundType foregroundType, boolean isShow);

    void toastWarning(int strId);

    /**
     * Called after each request ends, on success or failure, once the presenter has cleared its
     * loading flag.
     */
    void requestInvitedRecComplete();

    void requestRecNullNoDataShown();

    void requestSuccessNoMoreRec(List<InvitedRecResp.InvitedRecord> records);

    /**
     * First page when the server has not reported end of data, so load-more stays possible.
     */
    void requestSuccessHasMoreRec(List<InvitedRecResp.InvitedRecord> records);

    /**
     * An older page came back empty while records are already shown.
     */
    void requestRecNullHasDataShown();

    void refreshNewRecSuccess(List<InvitedRecResp.InvitedRecord> records);

    void loadOldRecSuccessNoMoreRec(List<InvitedRecResp.InvitedRecord> records);

    void loadOldRecSuccessHasMoreRec(List<InvitedRecResp.InvitedRecord> records);

    /**
     * Receives the item id carried by a read event of type 257.
     */
    void changeItemReadStatus(String accessId);

    /**
     * An invitation was answered on its detail page: the list reloads from the first page.
     */
    void onInvitedRecordStatusChanged();
}
