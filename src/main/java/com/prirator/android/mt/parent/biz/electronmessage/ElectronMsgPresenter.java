package com.prirator.android.mt.parent.biz.electronmessage;

import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.electronmessage.ElectronMsgResp;
import com.prirator.android.mt.parent.bean.event.ElectronMsgEvent;
import com.prirator.android.mt.parent.bean.event.ReadStatusEvent;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefUnreadcount;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.function.edge.EdgeFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged message list. fromId holds the rownum of the first record of the latest newer page and is
 * sent with latest = 1. endId holds the rownum of the last record of an older page and is sent
 * with latest = 0. loadTag stays 0 until a non-empty page has arrived.
 */
public class ElectronMsgPresenter extends BasePresenter<IElectronMsgView> {

    private List<ElectronMsgResp.ElectronMessage> mElectronMessages;
    /** 请求电子消息记录的参数 - latest = 1 时传的参数 */
    private String fromId;
    /** 请求电子消息记录的参数 - latest = 0 时传的参数 */
    private String endId;
    /** 0: 尚未拿到电子消息记录，1: 已拿到电子消息记录 */
    private int loadTag;
    /** 是否正在请求电子消息记录 */
    private boolean isLoading = false;
    /** 是否已是最后一页 */
    private boolean isEndOfFile = false;
    /** 未读消息条数 */
    private int unreadCount;
    /** 是否可以刷新 */
    private boolean isCanDoRefresh = true;
    /** 是否有品牌班级权限 */
    private boolean hasElectronMsgPerm = false;


    public ElectronMsgPresenter(boolean register) {
        super(register);
        loadTag = 0;
    }

    public void checkHasElectronMsgPer() {
        if (hasElectronMsgPerm) {
            mvpView.startToAddElectronMsg();
        } else {
            mvpView.childClassNotUseBrand();
        }
    }

    /**
     * 从初始页刷新
     */
    public void refreshFromNullPage() {
        if (!NetworkUtil.isNetworkConnected()) {
            if (mvpView != null) {
                mvpView.setAndShowForeground(Constants.ForegroundType.NETERROR, true);
            }
            return;
        }
        if (mvpView != null) {
            mvpView.setAndShowForeground(Constants.ForegroundType.LOADING, true);
        }
        // Stays false from here until onCompleted, so checkCanDoRefresh() blocks a second
        // full-page refresh meanwhile.
        isCanDoRefresh = false;
        requestElectronMsgRecord(fromId, 1);
        // Must come after the request call. The request returns early while isLoading is true, so
        // setting it first would cancel this request. onCompleted resets it.
        isLoading = true;
    }

    /**
     * 下拉刷新
     */
    public void pullToRefresh() {
        // Until data exists, a pull refresh reloads the whole page with the loading foreground
        // instead of a toast.
        if (loadTag == 0) {
            refreshFromNullPage();
        } else {
            if (!NetworkUtil.isNetworkConnected()) {
                if (mvpView != null) {
                    mvpView.toastWarning(R.string.common_toast_net_null);
                }
                return;
            }
            requestElectronMsgRecord(fromId, 1);
            isLoading = true;
        }
    }

    /**
     * 上拉加载更多
     */
    public void load() {
        if (!NetworkUtil.isNetworkConnected()) {
            if (mvpView != null) {
                mvpView.toastWarning(R.string.common_toast_net_null);
            }
            return;
        }
        requestElectronMsgRecord(endId, 0);
        isLoading = true;
    }

    /**
     * @param from   起始id
     * @param latest 0: 请求旧消息，1: 请求新消息
     */
    private void requestElectronMsgRecord(String from, final int latest) {
        // Drops a request while one is still running, so pull-to-refresh and load-more never
        // overlap.
        if (isLoading) {
            return;
        }

        mOkHttpManager.requestAsyncGet(APPConfiguration.getElectronMessageList(), new ITRequestResult<ElectronMsgResp>() {
            @Override
            public void onSuccessful(ElectronMsgResp resp) {
                if (resp != null) {
                    unreadCount = resp.getUnreadCount();
                    isEndOfFile = resp.isEOF();
                    mElectronMessages = resp.getMessages();
                    //拿到是否有品牌班级权限
                    hasElectronMsgPerm = resp.getExtendDto().isCheckBrandClass();
                } else {
                    // A null response is treated as an empty last page with no brand permission,
                    // so the list cannot request more.
                    unreadCount = 0;
                    isEndOfFile = true;
                    mElectronMessages = new ArrayList<>();
                    hasElectronMsgPerm = false;
                }

                if (mvpView != null) {
                    mvpView.onHasBrandMsgPerm(hasElectronMsgPerm);
                }

                onRequestRecSuccess(latest);
            }

            @Override
            public void onFailure(String message, int errorCode, ElectronMsgResp resp) {
                onRequestRecFailed();
            }

            @Override
            public void onCompleted() {
                isLoading = false;
                isCanDoRefresh = true;
                if (mvpView != null) {
                    mvpView.requestElectronMsgRecComplete();
                }
            }
        }, ElectronMsgResp.class, new Param("token", mUserSession.getEduToken()), new Param("fromId", from), new Param("latest", latest));
    }

    private void onRequestRecSuccess(int latest) {
        // The unread badge is updated on every success, even when no view is attached.
        EdgeFactory.getInstance().updateEdgeUnreadNum(7, unreadCount, FTSharedPrefUnreadcount.ELECTRON_MSG_UNREAD_COUNT);
        if (mvpView == null) {
            return;
        }
        // First page: empty shows the no-data page. Otherwise the first record sets fromId, and
        // endId is set only when more pages exist.
        if (loadTag == 0) {
            if (GeneralUtils.isNullOrZeroSize(mElectronMessages)) {
                mvpView.requestRecNullNoDataShown();
            } else {
                loadTag = 1;
                //设置下次请求新记录时可传的参数：fromId
                fromId = mElectronMessages.get(0).getRownum();

                if (isEndOfFile) {
                    mvpView.requestSuccessNoMoreRec(mElectronMessages);
                } else {
                    mvpView.requestSuccessHasMoreRec(mElectronMessages);
                    //设置下次请求旧记录时可传的参数：endId
                    endId = mElectronMessages.get(mElectronMessages.size() - 1).getRownum();
                }
            }
        } else if (loadTag == 1) {
            // With data already shown, an empty newer page changes nothing, and an empty older
            // page shows that there is no more.
            if (GeneralUtils.isNullOrZeroSize(mElectronMessages)) {
                if (latest == 0) {
                    mvpView.requestRecNullHasDataShown();
                }
            } else if (latest == 1) {
                //设置下次请求新记录时可传的参数：fromId
                fromId = mElectronMessages.get(0).getRownum();
                mvpView.refreshNewRecSuccess(mElectronMessages);
            } else if (latest == 0) {
                if (isEndOfFile) {
                    mvpView.loadOldRecSuccessNoMoreRec(mElectronMessages);
                } else {
                    //设置下次请求旧记录时可传的参数：endId
                    endId = mElectronMessages.get(mElectronMessages.size() - 1).getRownum();
                    mvpView.loadOldRecSuccessHasMoreRec(mElectronMessages);
                }
            }
        }
    }

    private void onRequestRecFailed() {
        if (mvpView == null) {
            return;
        }
        // Before any data, a failure replaces the page with the failure foreground. After data
        // exists, only a toast is shown and the list stays.
        if (loadTag == 0) {
            mvpView.setAndShowForeground(Constants.ForegroundType.FAILED, true);
        } else {
            mvpView.toastWarning(R.string.common_toast_load_fail_try_again);
        }
    }

    /**
     * 获取是否可以刷新
     */
    public boolean checkCanDoRefresh() {
        return isCanDoRefresh;
    }

    /**
     * Type 259 marks one message read: the badge drops by exactly 1 and that item is redrawn.
     */
    public void onEventMainThread(ReadStatusEvent event) {
        // 设置消息已读
        if (259 == event.getType()) {
            EdgeFactory.getInstance().updateEdgeUnreadNumByIncreatment(7,
                    -1,
                    FTSharedPrefUnreadcount.ELECTRON_MSG_UNREAD_COUNT);
            if (mvpView != null) {
                mvpView.changeItemReadStatus(event.getItemId());
            }
        }
    }

    /**
     * 电子消息状态改变重新拉取数据
     *
     * @param event 事件
     */
    public void onEventMainThread(ElectronMsgEvent event) {
        // Clearing fromId and loadTag makes the next pull-to-refresh go through
        // refreshFromNullPage and start again from the first page.
        fromId = null;
        loadTag = 0;
        mvpView.onMessageRecordStatusChanged();
    }
}
