package com.prirator.android.mt.parent.biz.anbao.leave;

import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.anbao.leave.LeaveRecResp;
import com.prirator.android.mt.parent.bean.event.LeaveEvent;
import com.prirator.android.mt.parent.bean.event.ReadStatusEvent;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefUnreadcount;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.function.edge.EdgeFactory;

import java.util.List;

/**
 * Pages the leave record list by update time. newTime anchors a refresh (latest=1) and oldTime
 * anchors loading older records (latest=0).
 */
public class LeaveRecordPresenter extends BasePresenter<ILeaveView> {
    private List<LeaveRecResp.LeaveRecord> leaveRecords;
    private long newTime = 0, oldTime = 0;
    /**
     * Set by the callers after requestLeaveRecord and cleared in onCompleted, so only one request
     * is in flight.
     */
    private boolean isLoading = false;
    //0表示列表为空或是第一次请求 1表示列表有值
    private int loadTag = 0;
    private int unreadCount;
    private boolean isEndOfFile = false;
    /**
     * False while the full-page load from refreshFromNullPage runs, which blocks pull-to-refresh
     * until onCompleted.
     */
    private boolean isCanDoRefresh = true;

    public LeaveRecordPresenter(boolean needReqContext) {
        super(needReqContext);
    }

    public void refreshFromNullPage() {
        if(mvpView == null) {
            return;
        }
        if(!NetworkUtil.isNetworkConnected()) {
            mvpView.setAndShowForeground(Constants.ForegroundType.NETERROR, true);
        } else {
            mvpView.setAndShowForeground(Constants.ForegroundType.LOADING, true);
            isCanDoRefresh = false;
            requestLeaveRecord(newTime, 1);
            // Set after the call, because requestLeaveRecord returns early when isLoading is
            // already true.
            isLoading =true;
        }
    }

    public void pullToRefresh() {
        if(!NetworkUtil.isNetworkConnected()) {
            if(mvpView != null) {
                mvpView.toastWarning(R.string.common_toast_net_null);
            }
            return;
        }
        requestLeaveRecord(newTime, 1);
        isLoading =true;
    }

    public void load() {
        if(!NetworkUtil.isNetworkConnected()) {
            if(mvpView != null) {
                mvpView.toastWarning(R.string.common_toast_net_null);
            }
            return;
        }
        requestLeaveRecord(oldTime, 0);
        isLoading =true;
    }

    /**
     * Sends nothing while a request is in flight; the caller's later isLoading=true then changes
     * nothing.
     */
    private void requestLeaveRecord(final long fromTime, final int loadType) {
        if(isLoading) {
            return;
        }
        mOkHttpManager.requestAsyncGetByTag(APPConfiguration.getLeaveRecordList(), getName(), new ITRequestResult<LeaveRecResp>() {

            @Override
            public void onSuccessful(LeaveRecResp resp) {
                // The response is kept in fields first because onRequestRecSuccess reads them, not
                // the response.
                leaveRecords = resp.getMessages();
                isEndOfFile = resp.isEOF();
                unreadCount = resp.getUnreadCount();
                onRequestRecSuccess(loadType);
            }

            @Override
            public void onFailure(String errorMsg, int code, LeaveRecResp respBean) {
                onRequestRecFailed();
            }

            @Override
            public void onCompleted() {
                // Clears both flags set by the callers, so the next refresh or load can be sent.
                isLoading = false;
                isCanDoRefresh = true;
                if(mvpView != null) {
                    mvpView.requestLeaveRecComplete();
                }

            }
        }, LeaveRecResp.class, new Param("token", mUserSession.getEduToken()), new Param("fromTime",
                fromTime), new Param("latest", loadType), new Param("version" , "0.0.1"));
    }

    /**
     * loadTag 0 means no list is shown yet, and the first non-empty result moves it to 1. loadType
     * 1 is a refresh and 0 is loading older.
     */
    private void onRequestRecSuccess(int loadType) {
        //更新红点
        EdgeFactory.getInstance().updateEdgeUnreadNum(6, unreadCount,FTSharedPrefUnreadcount.LEAVE_REC_UNREAD_COUNT);

        if(loadTag == 0) {
            //请求列表为空的数据
            if(GeneralUtils.isNullOrZeroSize(leaveRecords)) {
                if(mvpView != null) {
                    mvpView.requestRecNullNoDataShown();
                }
            } else {
                //请求到数据后
                loadTag = 1;
                // Records are taken as newest first: the first gives newTime and the last gives
                // oldTime.
                newTime = leaveRecords.get(0).getUpdateTime();
                if(isEndOfFile) {
                    if(mvpView != null) {
                        mvpView.requestSuccessNoMoreRec(leaveRecords);
                    }
                } else {
                    if(mvpView != null) {
                        mvpView.requestSuccessHasMoreRec(leaveRecords);
                    }
                    // oldTime moves only while more pages remain, so at end of list a later load
                    // repeats the same anchor.
                    oldTime = leaveRecords.get(leaveRecords.size() - 1).getUpdateTime();
                }
            }
        } else if(loadTag == 1) {
            // With a list shown, an empty refresh result shows nothing and only an empty older
            // page tells the view.
            if(GeneralUtils.isNullOrZeroSize(leaveRecords)) {
                if(loadType == 0) {
                    if(mvpView != null) {
                        mvpView.requestRecNullHasDataShown();
                    }
                }
            } else {
                //刷新数据
                if(loadType == 1) {
                    newTime = leaveRecords.get(0).getUpdateTime();
                    if(mvpView != null) {
                        mvpView.refreshNewRecSuccess(leaveRecords);
                    }
                } else if(loadType == 0) {
                    if(isEndOfFile) {
                        if(mvpView != null) {
                            mvpView.loadOldRecSuccessNoMoreRec(leaveRecords);
                        }
                    } else {
                        oldTime = leaveRecords.get(leaveRecords.size() - 1).getUpdateTime();
                        if(mvpView != null) {
                            mvpView.loadOldRecSuccessHasMoreRec(leaveRecords);
                        }
                    }
                }
            }
        }
    }

    private void onRequestRecFailed() {
        // Before any list is shown, a failure replaces the page with the failed foreground;
        // afterwards only a toast is shown and the list stays.
        if(loadTag == 0) {
            if(mvpView != null) {
                mvpView.setAndShowForeground(Constants.ForegroundType.FAILED, true);
            }
        } else {
            if(mvpView != null) {
                mvpView.toastWarning(R.string.common_toast_load_fail_try_again);
            }
        }
    }

    public boolean checkCanDoRefresh() {
        return isCanDoRefresh;
    }

    public void setNewTime(long newTime) {
        this.newTime = newTime;
    }


    public void onEventMainThread(ReadStatusEvent event) {
        if(258 == event.getType()) {
            EdgeFactory.getInstance().updateEdgeUnreadNumByIncreatment(6, -1, FTSharedPrefUnreadcount.LEAVE_REC_UNREAD_COUNT);
            if(mvpView != null) {
                mvpView.changeItemReadStatus(event.getItemId());
            }
        }
    }

    /**
     * Any LeaveEvent triggers a refresh from newTime.
     */
    public void onEventMainThread(LeaveEvent event) {
        pullToRefresh();
    }
}
