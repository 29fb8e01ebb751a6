/*
 * Shows the user's leave records in a pull-to-refresh list that loads more pages at the bottom,
 * and opens either the create screen or a record's detail page. The presenter drives loading:
 * initData and retry call refreshFromNullPage, pulling down calls pullToRefresh, and reaching the
 * end calls load. The view callbacks below carry its replies, placing new records at the adapter's
 * head and older ones at its tail. Returning with RESULT_OK from the create screen (request 257)
 * or the detail page (32) sets the presenter's newest time to 0 and pulls again, so changes show
 * up.
 */
package com.prirator.android.mt.parent.activity.anbao.leave;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.activity.commhtml.CommHtmlActivity;
import com.prirator.android.mt.parent.bean.anbao.leave.LeaveRecResp;
import com.prirator.android.mt.parent.biz.anbao.leave.ILeaveView;
import com.prirator.android.mt.parent.biz.anbao.leave.LeaveRecordPresenter;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 销假
 */
public class LeaveRecordActivity extends BaseActivity<LeaveRecordPresenter> implements AdapterView.OnItemClickListener,
        ILeaveView, SFLoadingView.LoadingRefreshListener, LoadMoreHandler, PtrHandler {
    private PtrFrameLayout pflLeave;
    /**
     * Footer managed by the load-more container. It starts hidden and switches to the no-more text
     * once the last page arrives.
     */
    private CustomPtrFooter mFooterView;
    private LoadMoreListViewContainer leaveRecContainer;
    private ListView lvLeaveRecord;
    private LeaveRecordAdapter leaveRecordAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_leave_record;
    }

    @Override
    public void initViews(Context context, View viewRoot, Bundle savedInstanceState) {
        pflLeave = (PtrFrameLayout) findViewById(R.id.leave_pfl);
        leaveRecContainer = (LoadMoreListViewContainer) findViewById(R.id.list_container);
        // The list uses the platform id android.R.id.list and sits inside the load-more container,
        // which sits inside the pull frame.
        lvLeaveRecord = (ListView) findViewById(android.R.id.list);
        //加载刷新head, foot
        createRefreshView();
        // The header and footer are wired here, so they exist before initData starts the first
        // load.
        createLoadView();
    }

    @Override
    public void initListeners() {
        //load view
        mLoadView.setRefreshListener(this);
        //list
        lvLeaveRecord.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        // 1. 参数配置
        mHeader.setActionTitle(getString(R.string.off_work));
        mHeader.setActionRightDrawable(R.drawable.selector_common_nav_edt_btn);

        // 2. presenter初始化
        presenter = new LeaveRecordPresenter(true);
        presenter.attachView(this);


        // 3. 初始化adapter
        leaveRecordAdapter = new LeaveRecordAdapter(this, new ArrayList<LeaveRecResp.LeaveRecord>());
        // The adapter starts empty; records only enter through addToHead and addToTail.
        lvLeaveRecord.setAdapter(leaveRecordAdapter);
        // 4. 初始化刷新请职假记录
        presenter.refreshFromNullPage();
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        presenter.load();
    }

    @Override
    public void doRefresh() {
        presenter.refreshFromNullPage();
    }

    @Override
    public void rightBtnClick() {
        // Request code 257 is matched in onActivityResult.
        startActivityForResult(LeaveRecCreateActivity.class, 257, null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Bundle bundle = new Bundle();
        // Passes the detail page the record's leaveId as accessId, along with its row position,
        // its read flag and a from value of 258. Request code 32 is matched in onActivityResult.
        bundle.putString("accessId", leaveRecordAdapter.getItem(position).getLeaveId());
        bundle.putInt("from", 258);
        bundle.putInt("position", position);
        bundle.putInt("read", leaveRecordAdapter.getItem(position).getIsRead());
        startActivityForResult(CommHtmlActivity.class, 32, bundle);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull starts only when the presenter allows it and the list is scrolled to its top.
        return presenter.checkCanDoRefresh() && PtrDefaultHandler.checkContentCanBePulledDown(frame, lvLeaveRecord,
                header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        presenter.pullToRefresh();
    }

    @Override
    public void requestRecNullNoDataShown() {
        setAndShowForeground(Constants.ForegroundType.EMPTY, true);
    }

    @Override
    public void requestSuccessNoMoreRec(List<LeaveRecResp.LeaveRecord> records) {
        // In loadMoreFinish, the first argument marks the result as empty and the second says
        // whether more pages remain. Here there is no more, so the footer then shows the no-more
        // text.
        leaveRecContainer.loadMoreFinish(false, false);
        // add 无更多旧记录
        leaveRecordAdapter.addToHead(records);
        setAndShowForeground(null, false);
        mFooterView.noMore(R.string.no_more_leave);
    }

    @Override
    public void requestSuccessHasMoreRec(List<LeaveRecResp.LeaveRecord> records) {
        // More pages remain, so the footer stays ready for the next load and is not switched to
        // no-more.
        leaveRecContainer.loadMoreFinish(false, true);
        // add 有更多旧记录
        leaveRecordAdapter.addToHead(records);
        setAndShowForeground(null, false);
    }

    @Override
    public void requestRecNullHasDataShown() {
        // 显示已加载全部
        leaveRecContainer.loadMoreFinish(true, false);
    }

    @Override
    public void refreshNewRecSuccess(List<LeaveRecResp.LeaveRecord> records) {
        // Only adds to the head; the footer and the foreground stay as they are.
        leaveRecordAdapter.addToHead(records);
    }

    @Override
    public void loadOldRecSuccessHasMoreRec(List<LeaveRecResp.LeaveRecord> records) {
        // add 旧记录，且有更多
        leaveRecContainer.loadMoreFinish(false, true);
        // Older records go to the tail without removing duplicates.
        leaveRecordAdapter.addToTail(records);
    }

    @Override
    public void loadOldRecSuccessNoMoreRec(List<LeaveRecResp.LeaveRecord> records) {
        // add 无更多旧记录
        leaveRecContainer.loadMoreFinish(false, false);
        leaveRecordAdapter.addToTail(records);
        mFooterView.noMore(R.string.no_more_leave);
    }

    @Override
    public void requestLeaveRecComplete() {
        // ptr frame handler 完成刷新
        pflLeave.refreshComplete();
    }

    @Override
    public void toastWarning(int stringResId) {
        // Ends both the pull and the paging. Passing true for hasMore leaves paging able to try
        // again, then the warning is toasted.
        pflLeave.refreshComplete();
        leaveRecContainer.loadMoreFinish(true, true);
        ToastUtil.showFocusToast(LeaveRecordActivity.this, stringResId);
    }

    @Override
    public void setAndShowForeground(Constants.ForegroundType type, boolean show) {
        // Every foreground change ends any pull animation. Showing swaps the list out for the load
        // view, and hiding does the reverse. Unlike the create screen, EMPTY is handled here.
        pflLeave.refreshComplete();
        if (show) {
            lvLeaveRecord.setVisibility(View.GONE);
            mLoadView.setVisibility(View.VISIBLE);
            switch (type) {
                case LOADING:
                    mLoadView.showLoading();
                    break;
                case NETERROR:
                    mLoadView.showErr(R.string.connect_service_fail);
                    break;
                case EMPTY:
                    mLoadView.showEmpty(R.string.leave_no_record);
                    break;
                case FAILED:
                    mLoadView.showErr(R.string.common_toast_load_fail_try_again);
                    break;
                case RESET:
                    mLoadView.showLoading();
                    break;
                default:
                    break;
            }
        } else {
            lvLeaveRecord.setVisibility(View.VISIBLE);
            mLoadView.setVisibility(View.GONE);
        }
    }

    @Override
    public void changeItemReadStatus(String id) {
        // 1. 更改对应id 的item read 状态
        leaveRecordAdapter.changeToRead(id);
    }

    /**
     * init refresh header
     */
    private void createRefreshView() {
        CustomPtrHeader headerView = new CustomPtrHeader(this);
        pflLeave.setHeaderView(headerView);
        pflLeave.addPtrUIHandler(headerView);
        pflLeave.setPtrHandler(this);
    }

    private void createLoadView() {
        mFooterView = new CustomPtrFooter(this);
        // Stays hidden until the container's load-more UI callbacks drive it.
        mFooterView.setVisibility(View.GONE);
        leaveRecContainer.setLoadMoreView(mFooterView);
        leaveRecContainer.setLoadMoreHandler(this);
        leaveRecContainer.setLoadMoreUIHandler(mFooterView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK triggers anything, and both request codes act alike. The newest time is
        // reset before the pull, so the pull runs with the reset value.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 32:
                    // 1.1 刷新更新当前所在item
                    presenter.setNewTime(0L);
                    presenter.pullToRefresh();
                    break;
                case 257:
                    // 1.1 刷新更新当前所在item
                    presenter.setNewTime(0L);
                    presenter.pullToRefresh();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public String getName() {
        // Returns null; the header title is set in initData instead.
        return null;
    }

}
