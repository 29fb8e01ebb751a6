/*
 * Shows a paged, pull-to-refreshable list of invitation records and acts as the view for
 * InvitedRecordPresenter. initData builds the presenter and an empty adapter, then asks for the
 * first page. The presenter answers through the IInvitedRecordView callbacks, which prepend or
 * append records, finish the refresh and load-more indicators, and swap between the list and the
 * foreground load view. Pull-down, scroll-to-bottom and the load view's retry each start a
 * presenter request. Tapping a row opens CommHtmlActivity for a result, and an OK result on
 * request code 28 triggers a fresh pull.
 */
package com.prirator.android.mt.parent.activity.anbao.invited;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.activity.commhtml.CommHtmlActivity;
import com.prirator.android.mt.parent.bean.anbao.invited.InvitedRecResp;
import com.prirator.android.mt.parent.biz.anbao.invited.IInvitedRecordView;
import com.prirator.android.mt.parent.biz.anbao.invited.InvitedRecordPresenter;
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
 * 邀请记录
 */
public class InvitedRecordActivity extends BaseActivity<InvitedRecordPresenter> implements View.OnClickListener,
                                                                           AdapterView.OnItemClickListener,
                                                                           IInvitedRecordView, SFLoadingView.LoadingRefreshListener, LoadMoreHandler, PtrHandler {

    /**
     * Pull-to-refresh frame around the list. Every finishing path calls refreshComplete on it to
     * collapse the header: requestInvitedRecComplete, toastWarning and setAndShowForeground.
     */
    private PtrFrameLayout           pflInvited;
    private ListView                 lvInvitedRecord;

    /**
     * Load-more wrapper around the list. Each loadMoreFinish call passes (empty result, has more)
     * to stop the footer spinner and decide whether scrolling can load again.
     */
    private LoadMoreListViewContainer invitedRecContainer;
    private InvitedRecordAdapter     invitedRecordAdapter;
    /**
     * Serves as both the load-more view and its UI handler. noMore switches it to the end-of-list
     * text once the last page has arrived.
     */
    private CustomPtrFooter          mFooterView;

    @Override
    public void initViews(Context context, View containerView, Bundle savedInstanceState) {
        pflInvited = (PtrFrameLayout) findViewById(R.id.invited_pfl);
        invitedRecContainer = (LoadMoreListViewContainer) findViewById(R.id.list_container);
        lvInvitedRecord = (ListView) findViewById(android.R.id.list);
        // Both helpers attach to pflInvited and invitedRecContainer, so they must run after the
        // findViewById calls above.
        createRefreshView();
        createLoadView();
    }

    @Override
    public void initListeners() {
        mLoadView.setRefreshListener(this);
        lvInvitedRecord.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        presenter = new InvitedRecordPresenter(true);
        presenter.attachView(this);
        // The adapter starts on a new mutable ArrayList because addToHead, addToTail and
        // removeAllRecord change that list in place.
        invitedRecordAdapter = new InvitedRecordAdapter(this, new ArrayList<InvitedRecResp.InvitedRecord>());
        lvInvitedRecord.setAdapter(invitedRecordAdapter);
        //第一次从第一页开始刷新
        presenter.refreshFromNullPage();
    }

    @Override
    public void setHeader() {
        mHeader.setActionTitle(getString(R.string.invite_record));
    }

    @Override
    public void onClick(View v) {
    }

    // 点击某一条，跳转到邀请函 html 页面，“0”为未读，“1”是已读
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The detail page gets the record's accessId, its 0/1 read flag, the row position and a
        // fixed "from" value.
        Bundle bundle = new Bundle();
        bundle.putString("accessId", invitedRecordAdapter.getItem(position).getAccessId());
        bundle.putInt("from", 257);
        bundle.putInt("position", position);
        bundle.putInt("read", invitedRecordAdapter.getItem(position).getIsRead());
        // onActivityResult matches request code 28 to refresh the list when this page returns.
        startActivityForResult(CommHtmlActivity.class, 28, bundle);
    }

    /**
     * LoadMoreHandler
     */
    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Asks for older records. The answer arrives through loadOldRecSuccessHasMoreRec,
        // loadOldRecSuccessNoMoreRec or toastWarning.
        presenter.load();
    }

    /**
     * PtrHandler
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // 判断是否可刷新，标题栏是否下滑，ListView中首项可见
        return presenter.checkCanDoRefresh()
               && PtrDefaultHandler.checkContentCanBePulledDown(frame, lvInvitedRecord, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // The same reset-then-pull pair runs in onActivityResult, so a manual pull and a return
        // from the detail page request data the same way.
        presenter.setNewTime(0L);
        presenter.pullToRefresh();
    }

    @Override
    public void requestRecNullNoDataShown() {
        // An empty first page hides the list and shows the no-record message in the load view.
        setAndShowForeground(Constants.ForegroundType.EMPTY, true);
    }

    @Override
    public void requestSuccessNoMoreRec(List<InvitedRecResp.InvitedRecord> records) {
        // A non-empty result with no further pages stops load-more for good, and the footer then
        // shows the no-more text.
        invitedRecContainer.loadMoreFinish(false, false);
        invitedRecordAdapter.addToHead(records);
        setAndShowForeground(null, false);
        mFooterView.noMore(R.string.no_more_visit);
    }

    @Override
    public void requestSuccessHasMoreRec(List<InvitedRecResp.InvitedRecord> records) {
        // A first page with more behind it leaves load-more enabled, so scrolling to the bottom
        // calls onLoadMore.
        invitedRecContainer.loadMoreFinish(false, true);
        invitedRecordAdapter.addToHead(records);
        setAndShowForeground(null, false);
    }

    @Override
    public void requestRecNullHasDataShown() {
        // Nothing new came back while rows are already showing, so the list is left as it is and
        // load-more is marked empty with no more pages.
        invitedRecContainer.loadMoreFinish(true, false);
    }

    @Override
    public void refreshNewRecSuccess(List<InvitedRecResp.InvitedRecord> records) {
        // Newer records go to the top. addToHead first removes local copies with the same
        // accessId, so refreshed rows are not listed twice.
        invitedRecordAdapter.addToHead(records);
    }

    @Override
    public void loadOldRecSuccessHasMoreRec(List<InvitedRecResp.InvitedRecord> records) {
        invitedRecContainer.loadMoreFinish(false, true);
        // Older pages are appended without any duplicate check.
        invitedRecordAdapter.addToTail(records);
    }

    @Override
    public void loadOldRecSuccessNoMoreRec(List<InvitedRecResp.InvitedRecord> records) {
        invitedRecContainer.loadMoreFinish(false, false);
        invitedRecordAdapter.addToTail(records);
        mFooterView.noMore(R.string.no_more_visit);
    }

    @Override
    public void requestInvitedRecComplete() {
        pflInvited.refreshComplete();
    }

    @Override
    public void toastWarning(int strId) {
        // A warning stops both indicators. loadMoreFinish(true, true) reports an empty result but
        // keeps hasMore, so a later scroll can retry.
        pflInvited.refreshComplete();
        invitedRecContainer.loadMoreFinish(true, true);
        ToastUtil.showFocusToast(this, strId);
    }

    @Override
    public void setAndShowForeground(Constants.ForegroundType foregroundType, boolean isShow) {
        pflInvited.refreshComplete();
        // When isShow is true, foregroundType must be non-null, because a switch on a null enum
        // throws NullPointerException. Callers in this class pass null only together with false.
        if (isShow) {
            lvInvitedRecord.setVisibility(View.GONE);
            mLoadView.setVisibility(View.VISIBLE);
            switch (foregroundType){
                case LOADING:
                    mLoadView.showLoading(R.string.refresh);
                    break;
                case EMPTY:
                    mLoadView.showEmpty(R.string.invite_no_record);
                    break;
                case FAILED:
                    mLoadView.showErr(R.string.common_toast_load_fail_try_again);
                    break;
                case NETERROR:
                    mLoadView.showErr(R.string.connect_service_fail);
                    break;
                // RESET is logged and then shows the same loading text as LOADING.
                case RESET:
                    l.d("foreground reset ");
                    mLoadView.showLoading(R.string.refresh);
                    break;
            }
        } else {
            lvInvitedRecord.setVisibility(View.VISIBLE);
            mLoadView.setVisibility(View.GONE);
        }
    }

    @Override
    public void changeItemReadStatus(String accessId) {
        // Flips only the local read flag. The adapter redraws the row with the read background.
        invitedRecordAdapter.changeToRead(accessId);
    }

    /**
     * Clears every row before reloading from the first page, so addToHead does not merge the new
     * page into stale rows.
     */
    public void onInvitedRecordStatusChanged() {
        invitedRecordAdapter.removeAllRecord();
        presenter.refreshFromNullPage();
    }

    private void createRefreshView(){
        CustomPtrHeader frame = new CustomPtrHeader(this);
        pflInvited.setHeaderView(frame);
        pflInvited.addPtrUIHandler(frame);
        pflInvited.setPtrHandler(this);
    }

    private void createLoadView(){
        mFooterView = new CustomPtrFooter(this);
        mFooterView.setVisibility(View.GONE);
        invitedRecContainer.setLoadMoreView(mFooterView);
        invitedRecContainer.setLoadMoreHandler(this);
        invitedRecContainer.setLoadMoreUIHandler(mFooterView);
    }

    @Override
    public void doRefresh() {
        presenter.refreshFromNullPage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Only request code 28, the detail page opened from onItemClick,
        // leads to a refresh.
        if(-1 == resultCode){
            switch (requestCode){
                case 28:
                    presenter.setNewTime(0L);
                    presenter.pullToRefresh();
                    break;
            }
        }
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_invited_record;
    }

}
