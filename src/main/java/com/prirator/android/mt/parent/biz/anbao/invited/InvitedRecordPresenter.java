package com.prirator.android.mt.parent.biz.anbao.invited;

import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.anbao.invited.InvitedRecResp;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.event.ReadStatusEvent;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefUnreadcount;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.function.edge.EdgeFactory;

import java.util.List;

/**
 * Pages the invited (visitor) record list by update time, like the leave list: newTime anchors a
 * refresh (latest=1), oldTime anchors loading older records (latest=0).
 */
public class InvitedRecordPresenter extends BasePresenter<IInvitedRecordView> {

    /**
     * Workbench badge index of the invited module.
     */
    private static final int EDGE_INDEX = 5;

    private List<InvitedRecResp.InvitedRecord> invitedRecords;
    private long newTime = 0, oldTime = 0;
    /**
     * Only one request is in flight; set by the callers after requestInvitedRecord, cleared in
     * onCompleted.
     */
    private boolean isLoading = false;
    // 0: nothing shown yet (or the list is empty), 1: the list holds records
    private int loadTag = 0;
    private int unreadCount;
    private boolean isEndOfFile = false;
    /**
     * False while a full-page load runs, so pull-to-refresh waits for it.
     */
    private boolean isCanDoRefresh = true;

    public InvitedRecordPresenter(boolean isRegisterEventBus) {
        super(isRegisterEventBus);
    }

    /**
     * Loads the first page over the whole screen (loading foreground, empty or failed page).
     */
    public void refreshFromNullPage() {
        if (mvpView == null) {
            return;
        }
        if (!NetworkUtil.isNetworkConnected()) {
            mvpView.setAndShowForeground(Constants.ForegroundType.NETERROR, true);
            return;
        }
        mvpView.setAndShowForeground(Constants.ForegroundType.LOADING, true);
        // A full reload starts from an empty list again.
        loadTag = 0;
        newTime = 0;
        oldTime = 0;
        isCanDoRefresh = false;
        requestInvitedRecord(newTime, 1);
        // After the call: the request returns early while isLoading is already true.
        isLoading = true;
    }

    public void pullToRefresh() {
        if (!NetworkUtil.isNetworkConnected()) {
            if (mvpView != null) {
                mvpView.toastWarning(R.string.common_toast_net_null);
            }
            return;
        }
        requestInvitedRecord(newTime, 1);
        isLoading = true;
    }

    public void load() {
        if (!NetworkUtil.isNetworkConnected()) {
            if (mvpView != null) {
                mvpView.toastWarning(R.string.common_toast_net_null);
            }
            return;
        }
        requestInvitedRecord(oldTime, 0);
        isLoading = true;
    }

    private void requestInvitedRecord(final long fromTime, final int loadType) {
        if (isLoading) {
            return;
        }
        mOkHttpManager.requestAsyncGetByTag(APPConfiguration.getInvitedRecordList(), getName(),
                new ITRequestResult<InvitedRecResp>() {

                    @Override
                    public void onSuccessful(InvitedRecResp resp) {
                        invitedRecords = resp.getMessages();
                        isEndOfFile = resp.isEOF();
                        unreadCount = resp.getUnreadCount();
                        onRequestRecSuccess(loadType);
                    }

                    @Override
                    public void onFailure(String errorMsg, int code, InvitedRecResp resp) {
                        onRequestRecFailed();
                    }

                    @Override
                    public void onCompleted() {
                        isLoading = false;
                        isCanDoRefresh = true;
                        if (mvpView != null) {
                            mvpView.requestInvitedRecComplete();
                        }
                    }
                }, InvitedRecResp.class, new Param("token", mUserSession.getEduToken()),
                new Param("fromTime", fromTime), new Param("latest", loadType));
    }

    /**
     * loadType 1 is a refresh (newer records, to the head), 0 loads older records (to the tail).
     */
    private void onRequestRecSuccess(int loadType) {
        // 更新红点
        EdgeFactory.getInstance().updateEdgeUnreadNum(EDGE_INDEX, unreadCount,
                FTSharedPrefUnreadcount.INVITED_REC_UNREAD_COUNT);
        if (mvpView == null) {
            return;
        }
        if (loadTag == 0) {
            if (GeneralUtils.isNullOrZeroSize(invitedRecords)) {
                mvpView.requestRecNullNoDataShown();
                return;
            }
            loadTag = 1;
            // Newest first: the head gives newTime, the tail oldTime.
            newTime = invitedRecords.get(0).getUpdateTime();
            if (isEndOfFile) {
                mvpView.requestSuccessNoMoreRec(invitedRecords);
            } else {
                oldTime = invitedRecords.get(invitedRecords.size() - 1).getUpdateTime();
                mvpView.requestSuccessHasMoreRec(invitedRecords);
            }
            return;
        }
        if (GeneralUtils.isNullOrZeroSize(invitedRecords)) {
            // An empty refresh changes nothing; an empty older page ends load-more.
            if (loadType == 0) {
                mvpView.requestRecNullHasDataShown();
            }
            return;
        }
        if (loadType == 1) {
            newTime = invitedRecords.get(0).getUpdateTime();
            mvpView.refreshNewRecSuccess(invitedRecords);
        } else if (isEndOfFile) {
            mvpView.loadOldRecSuccessNoMoreRec(invitedRecords);
        } else {
            oldTime = invitedRecords.get(invitedRecords.size() - 1).getUpdateTime();
            mvpView.loadOldRecSuccessHasMoreRec(invitedRecords);
        }
    }

    private void onRequestRecFailed() {
        if (mvpView == null) {
            return;
        }
        // Before any list is shown the failure takes the page; afterwards only a toast.
        if (loadTag == 0) {
            mvpView.setAndShowForeground(Constants.ForegroundType.FAILED, true);
        } else {
            mvpView.toastWarning(R.string.common_toast_load_fail_try_again);
        }
    }

    public boolean checkCanDoRefresh() {
        return isCanDoRefresh;
    }

    public void setNewTime(long newTime) {
        this.newTime = newTime;
    }

    @Override
    public void onEventMainThread(Event event) {
        super.onEventMainThread(event);
        switch (event) {
            // Posted by the invitation page after the parent answered it.
            case INVITED_LIST_CHANGE:
                if (mvpView != null) {
                    mvpView.onInvitedRecordStatusChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * An invitation opened from the list (type 257) has been read.
     */
    public void onEventMainThread(ReadStatusEvent event) {
        if (257 == event.getType()) {
            EdgeFactory.getInstance().updateEdgeUnreadNumByIncreatment(EDGE_INDEX, -1,
                    FTSharedPrefUnreadcount.INVITED_REC_UNREAD_COUNT);
            if (mvpView != null) {
                mvpView.changeItemReadStatus(event.getItemId());
            }
        }
    }
}
