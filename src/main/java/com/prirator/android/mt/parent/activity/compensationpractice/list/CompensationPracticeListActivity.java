/*
 * Lists a child's compensation practices. initData creates the presenter, attaches this view and
 * passes it the intent extras; the presenter then drives the screen through the
 * ICompensationPracticeView callbacks. Pull-to-refresh and load-more both call into the presenter.
 * Refreshed items are prepended and loaded pages appended, and a page shorter than 15 ends
 * loading. Tapping a row opens either the achievement screen or the answer screen. The header's
 * choose icon opens a child picker, and the right button opens settings for the current child.
 */
package com.prirator.android.mt.parent.activity.compensationpractice.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.activity.compensationpractice.detail.AnswerPracticeActivity;
import com.prirator.android.mt.parent.activity.compensationpractice.detail.PracticeAchievementActivity;
import com.prirator.android.mt.parent.activity.compensationpractice.setting.PracticeSettingActivity;
import com.prirator.android.mt.parent.activity.mycourse.list.ChildChoosePopupWindow;
import com.prirator.android.mt.parent.bean.compensationpractice.PracticeItemBean;
import com.prirator.android.mt.parent.biz.compensationpractice.list.CompensationPracticePresenter;
import com.prirator.android.mt.parent.biz.compensationpractice.list.ICompensationPracticeView;
import com.prirator.android.mt.parent.function.edge.EdgeFactory;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.view.loadview.CustomPtrFooter;
import com.prirator.android.mt.parent.view.loadview.CustomPtrHeader;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

/**
 * 练习列表页
 */

public class CompensationPracticeListActivity extends BaseActivity<CompensationPracticePresenter> implements
        AdapterView.OnItemClickListener,
        ChildChoosePopupWindow.ChildChooseListener,
        ICompensationPracticeView,
        LoadMoreHandler,
        PtrHandler {

    protected ListView mPracticeLv;
    protected CompensationPracticeAdapter mAdapter;
    /**
     * Load-more footer, created in initLoadMoreListener and used unguarded in clearAdapterList and
     * showLoadSuccess, so it must exist before those run.
     */
    protected CustomPtrFooter footer;

    protected LoadMoreListViewContainer mPracticeLmLvc;
    protected PtrFrameLayout mPracticePfl;

    private ChildChoosePopupWindow mPopupWindow;

    @Override
    public int getLayoutId() {
        return R.layout.activity_compensation_practice;
    }

    @Override
    public void initViews(Context context, View rootView, Bundle savedInstanceState) {
        mPracticeLv = (ListView) findViewById(android.R.id.list);
        mPracticePfl = (PtrFrameLayout) findViewById(R.id.practice_pfl);
        mPracticeLmLvc = (LoadMoreListViewContainer) findViewById(R.id.practice_lmlvc);
    }

    @Override
    public void initData() {
        mHeader.setActionTitle(getName());
        mHeader.setActionRightVisible(View.VISIBLE);
        mHeader.setActionRightDrawable(R.drawable.nav_bt_setting_selector);
        // The adapter is created only after the presenter is attached, which is why
        // clearAdapterList null-checks it.
        presenter = new CompensationPracticePresenter(true);
        presenter.attachView(this);
        presenter.initChildShowInfo(getIntent().getExtras());
        mAdapter = new CompensationPracticeAdapter(this);
        mPracticeLv.setAdapter(mAdapter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new extras, and the presenter re-reads
        // the child info from them.
        setIntent(intent);
        presenter.initChildShowInfo(intent.getExtras());
    }


    @Override
    public void initListeners() {
        mPracticeLv.setOnItemClickListener(this);
        initLoadMoreListener();
        initRefreshListener();
    }

    @Override
    protected void onDestroy() {
        EdgeFactory.getInstance().updateEdgeUnreadNum(12, 0, "");
        super.onDestroy();
    }

    /**
     * 初始化加载更多监听
     */
    public void initLoadMoreListener() {
        footer = new CustomPtrFooter(this);
        // Hidden until loading needs it; clearAdapterList hides it again on each reset.
        footer.setVisibility(View.GONE);
        mPracticeLmLvc.setLoadMoreView(footer);
        mPracticeLmLvc.setLoadMoreUIHandler(footer);
        mPracticeLmLvc.setLoadMoreHandler(this);
    }

    /***
     * ptr下拉刷新监听
     */
    public void initRefreshListener() {
        CustomPtrHeader header = new CustomPtrHeader(this);
        mPracticePfl.setHeaderView(header);
        mPracticePfl.addPtrUIHandler(header);
        mPracticePfl.setPtrHandler(this);
    }


    @Override
    public void rightBtnClick() {
        // With no current child there is nothing to configure, so the click is ignored.
        if (GeneralUtils.isNullOrEmpty(presenter.getCurrentChildId())) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("childId", presenter.getCurrentChildId());
        startActivity(PracticeSettingActivity.class, bundle);
    }

    @Override
    public String getName() {
        return getString(R.string.compensation_practice);
    }

    @Override
    public void doRefresh() {
        presenter.refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PracticeItemBean item = mAdapter.getItem(position);
        Intent practiceIntent;
        // Joined practices open the achievement screen and unjoined ones open the answer screen;
        // both receive the same four extras.
        if (item.isJoin()) {
            practiceIntent = new Intent(CompensationPracticeListActivity.this, PracticeAchievementActivity.class);
        } else {
            practiceIntent = new Intent(CompensationPracticeListActivity.this, AnswerPracticeActivity.class);
        }
        practiceIntent.putExtra("childId", presenter.getCurrentChildId());
        practiceIntent.putExtra("childName", presenter.getCurrentChildName());
        practiceIntent.putExtra("SUBJECT_NAME", item.getSubjectName());
        practiceIntent.putExtra("COMPONSTATE_PRACTICE_ID", item.getCpId());
        startActivity(practiceIntent);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        presenter.load();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull-down is allowed only when the presenter is not already loading and the list is
        // scrolled to its top.
        return !presenter.isLoading() && PtrDefaultHandler.checkContentCanBePulledDown(frame, mPracticeLv, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        presenter.refresh();
    }

    @Override
    public void chooseIvClick(View view) {
        // The presenter decides whether a child can be picked; if not, no popup is built.
        if (!presenter.isCanChoose()) {
            return;
        }

        mPopupWindow = new ChildChoosePopupWindow(this, view, mHeader.getAction_container(),
                presenter.getCurrentChildId(), presenter.getCurrentChildName(),
                this, presenter.getChildList());
        // Showing a popup on a finishing activity would attach a window to a dying activity, so it
        // is skipped.
        if (!isFinishing()) {
            mPopupWindow.show();
        }
    }

    @Override
    public void chooseChild(String childId, String childName) {
        presenter.selectChild(childId, childName);
    }

    @Override
    public void setTitleCanChoose() {
        mHeader.setChooseIvStatus(true);
    }

    @Override
    public void setPracticeChildName(String childName) {
        mHeader.setActionTitle(childName + getString(R.string.compensation_practice));
    }

    @Override
    public void clearAdapterList() {
        if (mAdapter != null) {
            mAdapter.clearAll();
        }
        // Resets load-more along with the list so that the next page request can trigger again.
        footer.setVisibility(View.GONE);
        mPracticeLmLvc.loadMoreFinish(false, true);
    }

    @Override
    public void showLoading() {
        mLoadView.setVisibility(View.VISIBLE);
        mLoadView.showLoading(R.string.try_loading);
    }

    @Override
    public void showNetNull() {
        mLoadView.setVisibility(View.VISIBLE);
        mLoadView.showErr(R.string.connect_service_fail);
    }

    @Override
    public void showDataError() {
        mLoadView.setVisibility(View.VISIBLE);
        mLoadView.showErr(R.string.common_toast_load_fail_try_again);
    }

    @Override
    public void showDataEmpty() {
        mLoadView.setVisibility(View.VISIBLE);
        mLoadView.showEmpty(R.string.child_no_practice);
    }

    @Override
    public void showRefreshSuccess(List<PracticeItemBean> mList) {
        mLoadView.setGone();
        // Refreshed items go on top; existing rows stay below them.
        mAdapter.addToHead(mList);
    }

    @Override
    public void showRefreshComplete() {
        mPracticePfl.refreshComplete();
    }

    @Override
    public void showLoadSuccess(List<PracticeItemBean> mList) {
        mAdapter.addToTail(mList);
        // The presenter's page is treated as 15 items: 15 results leave load-more open, while 9
        // mark the end and show the no-more text in the footer.
        if (mList.size() < 15) {
            // 已经完全加载完毕了
            mPracticeLmLvc.loadMoreFinish(true, false);
            footer.noMore(R.string.no_more_practice);
        } else {
            mPracticeLmLvc.loadMoreFinish(false, true);
        }
    }

    @Override
    public void showLoadComplete() {
        // Called when a load ends without a page to append; closes the current load-more round.
        mPracticeLmLvc.loadMoreFinish(true, true);
    }

    @Override
    public void showErrorToast(int resId) {
        ToastUtil.showFocusToast(this, resId);
    }

    @Override
    public void updateCpItemFinishById(String cpId) {
        // The adapter redraws its rows so an updated finished state becomes visible.
        mAdapter.updateFinishById(cpId);
    }

    @Override
    public void showNoService() {
        mLoadView.setVisibility(View.VISIBLE);
        mLoadView.showEmpty(R.string.you_no_service);
    }
}
