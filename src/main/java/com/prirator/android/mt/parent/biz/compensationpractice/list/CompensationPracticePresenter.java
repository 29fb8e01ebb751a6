/*
 * Drives a child's history list of compensation practices. It picks the shown child from a launch
 * Bundle or from the session's first child, fetches records with refresh, and fetches older pages
 * with load. The records are kept in mPracticeList in the order the server returns them. Both
 * requests send mCurrentChildId, and a successful response is dropped unless its userId still
 * matches it, so switching child during a request does not mix the two lists. isLoading is set
 * when a request starts and cleared in onCompleted, and a CPFinishEvent marks matching records of
 * the current child as joined.
 */
package com.prirator.android.mt.parent.biz.compensationpractice.list;

import android.os.Bundle;

import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.compensationpractice.PracticeItemBean;
import com.prirator.android.mt.parent.bean.compensationpractice.PracticeListBean;
import com.prirator.android.mt.parent.bean.event.CPFinishEvent;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.bridge.notification.NotificationManager;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.function.edge.EdgeFactory;
import com.prirator.android.mt.parent.util.taskmanage.FTWorkbenchManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史练习
 */
public class CompensationPracticePresenter extends BasePresenter<ICompensationPracticeView> {

    /**
     * Either null, "" or a child id; selectChild calls equals on it, which is why
     * initChildShowInfo sets it to "" before the first selection.
     */
    private String mCurrentChildId;

    private String mCurrentChildName;

    /**
     * Records in display order: refresh replaces them, load appends to them, and the cplTime of
     * the last entry drives paging.
     */
    private List<PracticeItemBean> mPracticeList;

    /**
     * True from the start of a request until its onCompleted callback; selectChild also resets it.
     */
    private boolean isLoading;

    public CompensationPracticePresenter(boolean isParentSide) {
        super(isParentSide);
        mPracticeList = new ArrayList<PracticeItemBean>();
    }

    @Override
    public void onEventMainThread(Event event) {
        // Only forwards to the base class handler.
        super.onEventMainThread(event);
    }

    /**
     *
     * 接受练习完成的消息，更新条目状态
     *
     * @param event
     */
    public void onEventMainThread(final CPFinishEvent event) {
        String childId = event.getChildId();
        String cPId = event.getCpId();
        // Events for another child are ignored; every record with the matching cpId is set joined,
        // and the view is updated by that id.
        if (childId.equals(mCurrentChildId)) {
            for (PracticeItemBean bean : mPracticeList) {
                // 更新完成
                if (bean.getCpId().equals(cPId)) {
                    bean.setJoin(true);
                    mvpView.updateCpItemFinishById(cPId);
                }
            }
        }
    }

    /**
     * 判断是否正在刷新中
     *
     * @return
     */
    public boolean isLoading() {
        return isLoading;
    }

    public void setCurrentChildId(final String childId) {
        mCurrentChildId = childId;
    }

    public void setCurrentChildName(final String childName) {
        mCurrentChildName = childName;
    }

    public String getCurrentChildId() {
        return mCurrentChildId;
    }

    public String getCurrentChildName() {
        return mCurrentChildName;
    }

    /**
     * 获取对应的孩子列表
     *
     * @return
     */
    public List<UserExt.Child> getChildList() {
        // Read from the session on each call, so it reflects the current user's children.
        return mUserSession.getUserExt().getChildren();
    }

    private String getChildNameById(final String childUserId) {
        List<UserExt.Child> childList = getChildList();
        // Stays "" when no child matches or the list is empty; otherwise the first matching
        // child's name wins.
        String name = "";
        if (GeneralUtils.isNotNullOrZeroSize(childList)) {
            for (UserExt.Child child : childList) {
                if (childUserId.equals(child.getId())) {
                    name = child.getName();
                    break;
                }
            }
        }
        return name;
    }

    /**
     *
     * 获取是否可以多孩子切换
     *
     * @return true 多个学生可以切换 false 不能多个学生切换
     */
    public boolean isCanChoose() {
        List<UserExt.Child> childList = getChildList();
        // Exactly one child or no children gives false.
        if (!GeneralUtils.isNullOrZeroSize(childList) && childList.size() > 1) {
            return true;
        }
        return false;
    }

    /**
     *
     * 刷新孩子信息，默认选中
     *
     * @param bundle
     */
    public void initChildShowInfo(Bundle bundle) {
        if (bundle != null) {
            // A missing childId becomes "", which matches no child, so the name is also "".
            String childUserId = bundle.getString("childId", "");
            bundle.getBoolean("isFromNotification", false);
            String childName = getChildNameById(childUserId);
            List<UserExt.Child> childList = getChildList();

            if (GeneralUtils.isNotNullOrZeroSize(childList) && childList.size() > 1) {
                mvpView.setTitleCanChoose();
            }
            // With a child already current, a different id switches to it, while the same id only
            // refreshes the list.
            if (GeneralUtils.isNotNullOrEmpty(mCurrentChildId)) {
                if (!mCurrentChildId.equals(childUserId)) {
                    selectChild(childUserId, childName);
                } else {
                    refresh();
                }
            } else {
                // Gives selectChild a non-null id to compare; if childUserId is also "", the ids
                // match and selectChild returns without loading.
                mCurrentChildId = "";
                selectChild(childUserId, childName);
            }
            // 消除对应的系统通知
            NotificationManager.getInstance(mAppContext).cancelAllNotifications();
        } else {
        	List<UserExt.Child> childList = getChildList();
            if (GeneralUtils.isNotNullOrZeroSize(childList)) {
                if (childList.size() > 1) {
                    mvpView.setTitleCanChoose();
                }
                // 默认选中第一个
                mCurrentChildId = childList.get(0).getId();
                mCurrentChildName = childList.get(0).getName();
                // Shows the first child's name and then loads that child's records.
                mvpView.setPracticeChildName(mCurrentChildName);
                refresh();
            } else {
                mvpView.showDataEmpty();
            }

            //清除通知
            if (mCurrentChildId != null) {
                NotificationManager.getInstance(mAppContext).cancelNotificaitonById(mCurrentChildId.hashCode());
            }
        }
    }

    /**
     *
     * 刷新当前选择的孩子
     *
     * @param childId
     * @param childName
     */
    public void selectChild(final String childId, final String childName) {
        // Reselecting the current child does nothing, and mCurrentChildId must be non-null at this
        // point.
        if (mCurrentChildId.equals(childId)) {
            return;
        }
        setCurrentChildId(childId);
        setCurrentChildName(childName);

        mvpView.setPracticeChildName(mCurrentChildName);// 刷新选中的孩子的名字

        // 刷新适配器
        mvpView.showRefreshComplete();
        mvpView.showLoadComplete();
        // The old child's records are cleared before refresh, so the loading view appears and
        // getLoadTime falls back to 0.
        mPracticeList.clear();
        mvpView.clearAdapterList();

        isLoading = false;// 刷新的时候重置加载更多状态

        // 切换孩子
        refresh();

    }

    /**
     * Returns 0 for an empty list, otherwise the last record's cplTime.
     */
    private long getLoadTime() {
        return mPracticeList.isEmpty() ? 0 : mPracticeList.get(mPracticeList.size() - 1).getCplTime();
    }

    /**
     * 刷新历史练习记录
     */
    public void refresh() {
        // 网络是否可用
        if (!NetworkUtil.isNetworkConnected()) {
            // 列表数据不为空，提示刷新完毕
            if (!GeneralUtils.isNullOrZeroSize(mPracticeList)) {
                // Offline with records already present, the records are kept and a toast is shown
                // instead of the no-network screen.
                mvpView.showRefreshComplete();
                mvpView.showErrorToast(R.string.common_toast_net_null);
                return;
            } else {
                mvpView.showRefreshComplete();
                // 显示无网络界面
                mvpView.showNetNull();
                return;
            }
        }

        // 列表数据为空时显示加载界面
        if (GeneralUtils.isNullOrZeroSize(mPracticeList)) {
            // The full-screen loading view appears only when there is nothing to show; a pull
            // refresh over existing records keeps them visible.
            mvpView.showLoading();
        }

        isLoading = true;

        // 执行网络请求
        Param token = new Param("token", mUserSession.getEduToken());
        Param childId = new Param("userId", mCurrentChildId);
        // getRefreshTime returns 0, so every refresh sends the same fromTime value.
        Param refreshTime = new Param("fromTime", getRefreshTime());

        mOkHttpManager.requestAsyncGet(APPConfiguration.getCompenstatePracticeListUrl(),
                new ITRequestResult<PracticeListBean>() {
                    @Override
                    public void onSuccessful(final PracticeListBean practiceLists) {
                        // A positive unread practice count triggers updateEdgeUnreadNum with the
                        // arguments shown, and this happens before the child check.
                        if (FTWorkbenchManager.getInstance(mAppContext).getUnReadCP() > 0) {
                            EdgeFactory.getInstance().updateEdgeUnreadNum(12, 0, "");
                        }
                        // A response for a child who is no longer current is dropped, e.g. one for
                        // child A arriving after switching to child B.
                        if (!practiceLists.getUserId().equals(mCurrentChildId)) {
                            return;
                        }
                        if (mvpView != null) {
                            // Refresh replaces rather than merges: the list and the adapter are
                            // cleared, and then the new records are inserted at the front.
                            mPracticeList.clear();
                            mvpView.clearAdapterList();
                            mPracticeList.addAll(0, practiceLists.getCps());
                            if (GeneralUtils.isNullOrZeroSize(mPracticeList)) {
                                mvpView.showRefreshComplete();
                                // 加载成功,但是下面为空
                                mvpView.showDataEmpty();
                            } else {
                                mvpView.showRefreshComplete();
                                mvpView.showRefreshSuccess(practiceLists.getCps());
                            }
                        }
                    }

                    @Override
                    public void onFailure(String message, int errorCode, PracticeListBean practiceLists) {
                        if (practiceLists != null) {
                            if (practiceLists.getUserId().equals(mCurrentChildId)) {
                                // Code 40061 shows the no-service view; every other code goes
                                // through showError.
                                if (errorCode != 40061) {
                                    showError();
                                } else if (mvpView != null) {
                                    mvpView.showNoService();
                                }
                            }
                        } else {
                            // A null failure body carries no userId, so it is treated as belonging
                            // to the current child.
                            if (errorCode != 40061) {
                                showError();
                            } else if (mvpView != null) {
                                mvpView.showNoService();
                            }
                        }
                    }

                    // With no records, the full error view is shown; with records, they stay
                    // visible and a retry toast appears.
                    public void showError() {
                        if (mvpView != null) {
                            if (GeneralUtils.isNullOrZeroSize(mPracticeList)) {
                                mvpView.showDataError();
                            } else {
                                mvpView.showRefreshComplete();
                                mvpView.showErrorToast(R.string.common_toast_load_fail_try_again);
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // isLoading is cleared here, not in onSuccessful or onFailure.
                        isLoading = false;
                    }
                }, PracticeListBean.class, token, childId, refreshTime);
    }

    /**
     * The value sent as fromTime on every refresh.
     */
    private long getRefreshTime() {
        return 0;
    }


    /**
     *
     * 加载更多历史练习
     *
     */

    public void load() {
        // 网络是否可用
        if (!NetworkUtil.isNetworkConnected()) {
            // Offline paging ends the load-more indicator and shows a toast, and the existing
            // records are left untouched.
            mvpView.showLoadComplete();
            mvpView.showErrorToast(R.string.common_toast_net_null);
            return;
        }

        isLoading = true;

        // 执行网络请求
        Param token = new Param("token", mUserSession.getEduToken());
        Param childId = new Param("userId", mCurrentChildId);
        // toTime is the last record's cplTime, e.g. records ending at 1700 ask for items up to
        // 1700; with no records it is 0.
        Param LoadTime = new Param("toTime", getLoadTime());

        mOkHttpManager.requestAsyncGet(APPConfiguration.getCompenstatePracticeListUrl(),
                new ITRequestResult<PracticeListBean>() {
                    @Override
                    public void onSuccessful(final PracticeListBean practiceLists) {
                        // Stale responses for a child who is no longer current are dropped, as in
                        // refresh.
                        if (!practiceLists.getUserId().equals(mCurrentChildId)) {
                            return;
                        }
                        if (mvpView != null) {
                            // Appends after the existing records, while the view receives only the
                            // new page.
                            mPracticeList.addAll(practiceLists.getCps());
                            // The list is empty here only when it was empty before and the page is
                            // empty too.
                            if (GeneralUtils.isNullOrZeroSize(mPracticeList)) {
                                mvpView.showDataEmpty();
                            } else {
                                mvpView.showLoadSuccess(practiceLists.getCps());
                            }
                        }
                    }

                    @Override
                    public void onFailure(String message, int errorCode, PracticeListBean practiceLists) {
                        // 仅处理当前孩子的失败结果
                        if ((practiceLists == null || practiceLists.getUserId().equals(mCurrentChildId))
                                && mvpView != null) {
                            // A null failure body is handled as the current child, as in refresh.
                            if (GeneralUtils.isNullOrZeroSize(mPracticeList)) {
                                mvpView.showDataError();
                            } else {
                                mvpView.showLoadComplete();
                                mvpView.showErrorToast(R.string.common_toast_load_fail_try_again);
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // Clears the flag that load set when it started.
                        isLoading = false;
                    }
                }, PracticeListBean.class, token, childId, LoadTime);
    }

}
