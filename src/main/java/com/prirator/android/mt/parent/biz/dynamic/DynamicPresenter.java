/*
 * Fetches pages of dynamic feed items from the server and keeps the list in DynamicDataManager and
 * the view in step. pullToRefresh asks for items after the manager's from-time and then either
 * replaces the stored list or adds to its head. pullToLoadMore asks for items before its to-time
 * and appends them to the tail. Both send the user token and report an empty result, a success or
 * a failure to the view.
 */
package com.prirator.android.mt.parent.biz.dynamic;

import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.mt.parent.bean.dynamic.DynamicBean;
import com.prirator.android.mt.parent.bean.dynamic.DynamicValueBean;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.function.edge.EdgeFactory;
import com.prirator.android.mt.parent.function.edge.EdgeNum;
import com.prirator.android.mt.parent.util.taskmanage.DynamicDataManager;

import java.util.List;

/**
 * 动态Presenter
 */
public class DynamicPresenter extends BasePresenter<IDynamicView> {
    /**
     * Holds the stored list and the time bounds used for paging; it is supplied by whoever builds
     * the presenter.
     */
    private DynamicDataManager mFTmgr;

    public DynamicPresenter(boolean isCache, DynamicDataManager dynamicDataManager) {
        super(isCache);
        mFTmgr = dynamicDataManager;
    }

    @Override
    public void onEventMainThread(Event event) {
        super.onEventMainThread(event);
    }

    public void onEventMainThread(EdgeNum event) {
        if (mvpView == null) {
            return;
        }
    }

    public void pullToRefresh() {
        Param token = new Param("token", mUserSession.getEduToken());

        // A from-time of 0 or less sends an empty fromTime; a positive value is sent as its
        // decimal text.
        String fromTime = "";
        if (mFTmgr.getDynamicFromTime() > 0) {
            fromTime = "" + mFTmgr.getDynamicFromTime();
        }
        Param time = new Param("fromTime", fromTime);

        mOkHttpManager.requestAsyncGet(APPConfiguration.getDynamicListUrl(), new ITRequestResult<DynamicValueBean>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onSuccessful(DynamicValueBean dynamicValueBean) {
                // The unread count goes to EdgeFactory under id 11 before the view check, so it is
                // updated even when the view is detached.
                if (dynamicValueBean != null) {
                    EdgeFactory.getInstance().updateEdgeUnreadNum(11, dynamicValueBean.getUnreadCount(), "");
                }

                if (mvpView == null) {
                    return;
                }

                if (dynamicValueBean == null) {
                    // false tells the view this empty result came from a refresh, not from loading
                    // more.
                    mvpView.getDynamicListDataNull(false);
                    return;
                }

                boolean existMore = dynamicValueBean.isExistMore();

                List<DynamicBean> dynamicBeanList = dynamicValueBean.getLists();

                if (dynamicBeanList == null || dynamicBeanList.isEmpty()) {
                    mvpView.getDynamicListDataNull(false);
                    return;
                }

                // 还有更多新数据时，清空本地旧数据并替换为新数据
                if (existMore) {
                    mFTmgr.updateLocalDynamicListData(dynamicBeanList);
                    mvpView.clearLocalRefreshNewData(dynamicBeanList);

                } else {
                    // Without more pending data, the new items are put at the head of the stored
                    // list and added to the view.
                    mFTmgr.addToDynamicListHead(dynamicBeanList);
                    mvpView.refreshDynamicListSuccess(dynamicBeanList);
                }

            }

            @Override
            public void onFailure(String errMsg, int errCode, DynamicValueBean response) {
                if (mvpView == null) {
                    return;
                }
                // A failed refresh leaves the stored list unchanged.
                mvpView.refreshDynamicListFail();

            }
        }, DynamicValueBean.class, token, time);
    }

    public void pullToLoadMore() {

        Param token = new Param("token", mUserSession.getEduToken());

        // As with the refresh, a to-time of 0 or less sends an empty toTime.
        String toTime = "";
        if (mFTmgr.getDynamicToTime() > 0) {
            toTime = "" + mFTmgr.getDynamicToTime();
        }
        Param time = new Param("toTime", toTime);

        mOkHttpManager.requestAsyncGet(APPConfiguration.getDynamicListUrl(), new ITRequestResult<DynamicValueBean>() {

            @Override
            public void onCompleted() {

            }
            @Override
            public void onSuccessful(DynamicValueBean dynamicValueBean) {

                if (mvpView == null) {
                    return;
                }

                if (dynamicValueBean == null) {
                    // true tells the view this empty result came from loading more.
                    mvpView.getDynamicListDataNull(true);
                    return;
                }

                List<DynamicBean> dynamicBeanList = dynamicValueBean.getLists();

                if (dynamicBeanList == null || dynamicBeanList.isEmpty()) {
                    mvpView.getDynamicListDataNull(true);
                    return;
                }

                // Older items go to the tail of the stored list and are then appended in the view.
                mFTmgr.addToDynamicListTail(dynamicBeanList);
                mvpView.loadDynamicListSuccess(dynamicBeanList);

            }

            @Override
            public void onFailure(String errMsg, int errCode, DynamicValueBean response) {
                if (mvpView == null) {
                    return;
                }
                mvpView.loadDynamicListFail();

            }
        }, DynamicValueBean.class, token, time);
    }
}
