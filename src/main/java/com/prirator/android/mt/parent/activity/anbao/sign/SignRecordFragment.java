/*
 * Shows a child's attendance records in a pull-to-refresh list that loads further pages as the
 * user scrolls, with SignRecFragPresenter doing the fetching. User actions (pull down, scroll to
 * the end, retry, switching child, choosing a calendar date) become presenter requests. The
 * presenter answers through the view callbacks, which replace or append adapter data, set the
 * load-more footer state, end the pull-to-refresh and switch the loading, error or empty
 * foreground. Each request uses the studentId field, which is set from the fragment arguments or
 * by requestSignRecByStuId. initViews must create the views before initListeners and initData use
 * them.
 */
package com.prirator.android.mt.parent.activity.anbao.sign;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseFragment;
import com.prirator.android.mt.parent.bean.anbao.sign.SignInfo;
import com.prirator.android.mt.parent.biz.anbao.sign.ISignRecFragmentView;
import com.prirator.android.mt.parent.biz.anbao.sign.SignRecFragPresenter;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.view.loadview.CustomPtrFooter;
import com.prirator.android.mt.parent.view.loadview.CustomPtrHeader;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.Date;
import java.util.List;

/**
 *
 * 考勤信息Fragment
 */
public class SignRecordFragment extends BaseFragment<SignRecFragPresenter> implements ISignRecFragmentView, SFLoadingView.LoadingRefreshListener, LoadMoreHandler, PtrHandler{
    /**
     * A new instance is created on each calendar-button click and shown as a dialog through the
     * child fragment manager.
     */
    private SignCalendarFragment signCalendarFragment;
    private PtrFrameLayout pflSign;
    private LoadMoreListViewContainer signContainer;
    private ListView lvSign;
    private ImageView calFab;
    private String studentId;
    private SignActivityListener listener;
    /**
     * Read from the "isFromNotification" argument and handed to presenter.checkIsFromNtfy together
     * with studentId.
     */
    private boolean ntfTag;
    private SignRecordAdapter mSignRecordAdapter;
    /**
     * Kept as a field so the success callbacks can switch it to the "no more attendance" text.
     */
    private CustomPtrFooter mFooterView;

    @Override
    public void initViews(Context context, View view, Bundle teacherview) {
        pflSign = (PtrFrameLayout) view.findViewById(R.id.sign_pfl);
        signContainer = (LoadMoreListViewContainer) view.findViewById(R.id.list_container);
        lvSign = (ListView) view.findViewById(android.R.id.list);
        calFab = (ImageView) view.findViewById(R.id.cal_fab);
        createRefreshView();
        createLoadView();
    }

    @Override
    public void initListeners() {
        calFab.setOnClickListener(this);
        mLoadView.setRefreshListener(this);
    }

    @Override
    public void initData() {
        // The presenter is created and attached before any request, so its callbacks can reach
        // this view.
        presenter = new SignRecFragPresenter(true);
        presenter.attachView(this);
        // The cast throws ClassCastException if the hosting activity does not implement
        // SignActivityListener.
        listener = (SignActivityListener) getActivity();
        mSignRecordAdapter = new SignRecordAdapter(getContext());
        lvSign.setAdapter(mSignRecordAdapter);
        // 获取到当前修改的孩子ID
        Bundle arguments = getArguments();
        // Without arguments, studentId stays null and ntfTag stays false, and both are still
        // passed to the presenter.
        if (arguments != null) {
            studentId = arguments.getString("accessId");
            ntfTag = arguments.getBoolean("isFromNotification");
        }
        presenter.checkIsFromNtfy(ntfTag, studentId);
    }

    @Override
    public String getName() {
        return getString(R.string.sign_record);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull-down is allowed only when the presenter permits it and lvSign is scrolled to its
        // top. The list is checked directly instead of the content view that is passed in.
        return presenter.canDoRefresh() && PtrDefaultHandler.checkContentCanBePulledDown(frame, lvSign, header);
    }

    /**
     * Passes 0L as the time, as doRefresh and requestSignRecByStuId do, unlike the calendar path,
     * which passes the last millisecond of the chosen day.
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // 重新刷新第一页
        presenter.firstRefresh(studentId, 0L);
    }

    /**
     * Only the student id is passed, so which page comes next is left to the presenter.
     */
    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // 加载更多
        presenter.loadSignRec(studentId);
    }

    /**
     * 创建刷新机制
     * */
    private void createRefreshView() {
        // The header is both shown and registered as a UI handler, so it follows the pull and
        // refresh state.
        CustomPtrHeader header = new CustomPtrHeader(getContext());
        pflSign.setHeaderView(header);
        pflSign.addPtrUIHandler(header);
        pflSign.setPtrHandler(this);
    }

    /**
     * 创建加载机制
     * */
    private void createLoadView() {
        mFooterView = new CustomPtrFooter(getContext());
        // Starts hidden; the load-more container drives it afterwards and noMore sets its final
        // text.
        mFooterView.setVisibility(View.GONE);
        signContainer.setLoadMoreView(mFooterView);
        signContainer.setLoadMoreHandler(this);
        signContainer.setLoadMoreUIHandler(mFooterView);
    }

    @Override
    public void onSignRecFromNotification(String childName) {
        // Null if initData has not run yet or getActivity() returned null.
        if (listener != null) {
            listener.setTitleChildName(childName);
        }
    }

    @Override
    public void onSignRecFromMore() {
        // 孩子切换后 请求考勤记录第一页
        presenter.firstRefresh(studentId, 0L);
    }

    /**
     * Ends any refresh in progress before showing the toast, so the header does not keep spinning
     * after a failed request.
     */
    @Override
    public void toastWarning(int resId) {
        // 提示方法
        pflSign.refreshComplete();
        ToastUtil.showFocusToast(getContext(), resId);
    }

    @Override
    public void setAndShowForeground(Constants.ForegroundType foregroundType, boolean isShow) {
        // Showing a foreground hides the list, except for EMPTY, which clears the adapter and
        // shows the list again under the empty message. Hiding only removes the loading view and
        // leaves list visibility to the caller.
        if (isShow) {
            // 设置加载界面
            lvSign.setVisibility(View.GONE);
            mLoadView.setVisibility(View.VISIBLE);
            switch (foregroundType) {
            case LOADING: // 正在加载
                mLoadView.showLoading(R.string.try_loading);
                break;
            case NETERROR: // 网络异常
                mLoadView.showErr(R.string.connect_service_fail);
                break;
            case EMPTY: // 暂无数据
                mSignRecordAdapter.clear();
                lvSign.setVisibility(View.VISIBLE);
                mLoadView.showEmpty(R.string.sign_no_record);
                break;
            case FAILED: // 加载失败
                mLoadView.showErr(R.string.common_toast_load_fail_try_again);
                break;
            case RESET: // 正在重置
                mLoadView.showLoading();
                break;
            default:
                break;
            }
        }else{
            // Callers that hide pass null as the type, which is harmless because the switch runs
            // only on the show path.
            mLoadView.setVisibility(View.GONE);
        }
    }

    @Override
    public void requestRecNullNoDataShown() {
        // 显示暂无数据 提示信息
        setAndShowForeground(Constants.ForegroundType.EMPTY, true);
    }

    @Override
    public void requestSignRecComplete() {
        pflSign.refreshComplete();
    }

    @Override
    public void firstRequestSuccessNoMoreRec(List<SignInfo> signInfos) {
        // In cube-views, loadMoreFinish(emptyResult, hasMore) takes two flags. Here the result is
        // not empty and there are no more pages, so load-more stops.
        signContainer.loadMoreFinish(false, false);
        mSignRecordAdapter.setData(signInfos);
        lvSign.setVisibility(View.VISIBLE);
        // Called after the list is made visible, so the loading overlay is removed with the data
        // already in place.
        setAndShowForeground(null, false);
        mFooterView.noMore(R.string.no_more_attendance);
    }

    @Override
    public void firstRequestSuccessHasMoreRec(List<SignInfo> signInfos) {
        signContainer.loadMoreFinish(false, true);
        mSignRecordAdapter.setData(signInfos);
        lvSign.setVisibility(View.VISIBLE);
        setAndShowForeground(null, false);
    }

    @Override
    public void requestSuccessNoMoreRec(List<SignInfo> signInfos) {
        // 请求成功没有更多数据（切换时刷新返回没有更多数据）
        signContainer.loadMoreFinish(false, false);
        // Replaces the list like the firstRequest pair does, but leaves the visibility of the list
        // and the loading view unchanged.
        mSignRecordAdapter.setData(signInfos);
        mFooterView.noMore(R.string.no_more_attendance);
    }

    @Override
    public void requestSuccessHasMoreRec(List<SignInfo> signInfos) {
        // 切换时刷新返回还有更多数据
        signContainer.loadMoreFinish(false, true);
        mSignRecordAdapter.setData(signInfos);
    }

    @Override
    public void loadSuccessNoMoreRec(List<SignInfo> signInfos) {
        // 加载更多成功 并且没有更多数据
        signContainer.loadMoreFinish(false, false);
        // Appends, unlike the set/replace callbacks above, so earlier pages stay in the list.
        mSignRecordAdapter.addToTail(signInfos);
        mFooterView.noMore(R.string.no_more_attendance);
    }

    @Override
    public void loadSuccessHasMoreRec(List<SignInfo> signInfos) {
        // 加载更多成功 并且还有更多数据
        signContainer.loadMoreFinish(false, true);
        mSignRecordAdapter.addToTail(signInfos);
    }

    @Override
    public void onClick(View v) {
        // 跳转到日历界面
        if (v.getId() == R.id.cal_fab) {
            signCalendarFragment =  new SignCalendarFragment();
            FragmentManager fm = getChildFragmentManager();
            Bundle dataBundle = new Bundle();
            // The calendar receives the id under "studentId", while this fragment reads its own id
            // from "accessId".
            dataBundle.putString("studentId", studentId);
            signCalendarFragment.setArguments(dataBundle);
            signCalendarFragment.show(fm, SignCalendarFragment.TAG);
        }
    }

    /**
     * 日历界面跳转方法
     * */
    public void requestSignRecByDate(String accessId, Date date) {
        // 加载标志
        presenter.setLoadTag(0);
        // 日期为所选时间+一天-1毫秒 （展示所有选择日期的数据）
        presenter.firstRefresh(accessId, date.getTime()+86400000L-1);
    }

    /**
     * Stores the new child id so later pulls, load-more calls, retries and calendar openings use
     * it. The date path leaves studentId unchanged.
     */
    public void requestSignRecByStuId(String accessId) {
        this.studentId = accessId;
        // 加载标志
        presenter.setLoadTag(0);
        presenter.firstRefresh(accessId, 0L);
    }

    /**
     * Retry from the loading view reloads the first page for the current studentId.
     */
    @Override
    public void doRefresh() {
        // 重新刷新第一页
        presenter.firstRefresh(studentId, 0L);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sign_record;
    }
}
