/*
 * Shows a paged list of course-selection activities, with pull-to-refresh, an endless-scroll
 * footer and a loading, empty or error overlay. initData creates the presenter, attaches this
 * view, sets up pull-to-refresh and the RecyclerView, then starts the first request. The presenter
 * reports back through refresh, loadComp, refreshComp, showToast, showFailure and showNoMore. The
 * list adapter is built on the presenter's getSelectCourses() list, so refresh only needs to
 * notify the adapters. Tapping a row opens SelectCourseDetailActivity, and updateState applies a
 * ChooseCourseSuccessEvent to the matching row.
 */
package com.prirator.android.mt.parent.activity.selectcourse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.bean.selectcourse.ChooseCourseSuccessEvent;
import com.prirator.android.mt.parent.bean.selectcourse.SelectCourse;
import com.prirator.android.mt.parent.biz.main.FooterWrapRecyclerAdapter;
import com.prirator.android.mt.parent.biz.selectcourse.ISelectCourseView;
import com.prirator.android.mt.parent.biz.selectcourse.SelectCourseListAdapter;
import com.prirator.android.mt.parent.biz.selectcourse.SelectCoursePresenter;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.view.EndlessRecyclerOnScrollListener;
import com.prirator.android.mt.parent.view.loadview.CustomPtrHeader;
import com.prirator.android.mt.parent.view.loadview.RecyclerFooterView;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class SelectCourseActivity extends BaseActivity<SelectCoursePresenter> implements ISelectCourseView,
        SelectCourseListAdapter.OnItemClickListener, SFLoadingView.LoadingRefreshListener, PtrHandler {

    /**
     * Request code that onActivityResult checks before reading any extras from the detail screen.
     */
    private static final int OPEN_DETAIL_ACT = 1;

    private PtrFrameLayout mSelectCoursePtr;
    private RecyclerView mSelectCourseRv;
    private SelectCourseListAdapter mSelectCourseListAdapter;
    private RecyclerFooterView mRecyclerFooterView;
    private FooterWrapRecyclerAdapter mFooterWrapRecyclerAdapter;
    /**
     * Overlay for the first load, the empty list and errors; its retry callback runs doRefresh.
     */
    private SFLoadingView mSFLoadingView;

    @Override
    public void initViews(Context mContext, View rootView, Bundle savedInstanceState) {
        mSelectCoursePtr = (PtrFrameLayout) findViewById(R.id.select_course_ptr);
        mSelectCourseRv = (RecyclerView) findViewById(R.id.select_course_rv);
        mSFLoadingView = (SFLoadingView) findViewById(R.id.sf_loading_view);
    }

    @Override
    public void initListeners() {
        mSFLoadingView.setRefreshListener(this);
    }

    @Override
    public void initData() {
        // The presenter must exist before initRecyclerView, which passes its course list to the
        // adapter, and before loadingData, which calls it.
        presenter = new SelectCoursePresenter(true);
        ((SelectCoursePresenter) presenter).attachView(SelectCourseActivity.this);

        initPtrFrame();
        initRecyclerView();
        loadingData();
        mHeader.setActionTitle(getName());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_course;
    }

    /**
     * The overlay stays up until refresh hides it or replaces it with the empty message, or until
     * showFailure switches it to an error.
     */
    private void loadingData() {
        mSFLoadingView.showLoading(R.string.loading);
        presenter.firstRequestData();
    }

    private void initRecyclerView() {
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SelectCourseActivity.this,
                LinearLayoutManager.VERTICAL, false);
        mSelectCourseRv.setHasFixedSize(false);
        mSelectCourseRv.setLayoutManager(linearLayoutManager);
        // refresh checks this same getSelectCourses() list for emptiness and then notifies the
        // adapter, so the rows follow the presenter's list.
        mSelectCourseListAdapter = new SelectCourseListAdapter(((SelectCoursePresenter) presenter).getSelectCourses(),
                SelectCourseActivity.this);
        // The wrapper appends the footer row, and refresh notifies both adapters.
        mFooterWrapRecyclerAdapter = new FooterWrapRecyclerAdapter(mSelectCourseListAdapter);
        mSelectCourseRv.setAdapter(mFooterWrapRecyclerAdapter);
        mSelectCourseListAdapter.setOnItemClickListener(this);
        initRecyclerViewFooter(linearLayoutManager);
    }

    private void initRecyclerViewFooter(final LinearLayoutManager linearLayoutManager) {
        mRecyclerFooterView = new RecyclerFooterView(SelectCourseActivity.this);
        mFooterWrapRecyclerAdapter.addFooterView(mRecyclerFooterView);
        // The footer stays hidden until showNoMore shows it; loadComplete stops its animation.
        mRecyclerFooterView.setVisibility(View.GONE);
        mSelectCourseRv.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                mRecyclerFooterView.startAnim();
                // Fetches the next page; checkCanLoadMore below lets the listener fire only while
                // bizCanLoad() is true.
                presenter.load();
            }

            @Override
            public boolean checkCanLoadMore() {
                return presenter.bizCanLoad();
            }
        });
    }

    private void initPtrFrame() {
        final CustomPtrHeader headerView = new CustomPtrHeader(this);
        mSelectCoursePtr.setHeaderView(headerView);
        // The header is both the drawn view and a UI handler, so it receives pull-state changes.
        mSelectCoursePtr.addPtrUIHandler(headerView);
        mSelectCoursePtr.setPtrHandler(this);
    }

    @Override
    public String getName() {
        return getString(R.string.select_course_list);
    }

    @Override
    public void doRefresh() {
        mSFLoadingView.showLoading(R.string.loading);
        presenter.pullDownRefresh();
    }

    @Override
    public void onItemClick(View v, int position, SelectCourse course) {// 跳转详情界面
        Bundle bundle = new Bundle();
        // These keys must match the ones SelectCourseDetailActivity reads; if either value is
        // empty, that screen finishes at once.
        bundle.putString("COURSE_CHOICE_ID", course.getCourseChoiceId());
        bundle.putString("studentId", course.getStudentId());
        startActivity(SelectCourseDetailActivity.class, bundle);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        // While the list is visible, pulling depends on the RecyclerView's scroll position;
        // otherwise on the given content view. In both cases pulling is blocked while isSyncing()
        // is true.
        if (mSelectCourseRv.getVisibility() == View.VISIBLE) {
            return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, mSelectCourseRv, header)
                    && !presenter.isSyncing();
        } else {
            return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, content, header)
                    && !presenter.isSyncing();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Extras are read only for a matching request code with RESULT_OK; hasChoose defaults to
        // true when its extra is absent.
        if (requestCode == OPEN_DETAIL_ACT && resultCode == RESULT_OK) {
            String actId = data.getStringExtra(SelectCourseDetailActivity.SELECT_ACT_ID);// 活动ID
            String studentId = data.getStringExtra(SelectCourseDetailActivity.STUDENT_ID);// 学生ID
            boolean hasChoose = data.getBooleanExtra(SelectCourseDetailActivity.SELECT_ACT_IS_HAVE_CHOOSE, true);// 学生已选择课程
        }
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // The header spinner is stopped by refreshComplete in refresh, refreshComp or showToast.
        presenter.pullDownRefresh();
    }

    @Override
    public void refresh() {
        // For example, if a refresh leaves zero courses, the no_select_course message is shown;
        // with one or more, the overlay is hidden.
        if (((SelectCoursePresenter) presenter).getSelectCourses().size() == 0) {
            mSFLoadingView.showEmpty(R.string.no_select_course);
        } else {
            mSFLoadingView.setGone();
        }
        mSelectCoursePtr.refreshComplete();
        mSelectCourseListAdapter.notifyDataSetChanged();
        mFooterWrapRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void loadComp() {
        mRecyclerFooterView.loadComplete();
    }

    @Override
    public void refreshComp() {
        mSelectCoursePtr.refreshComplete();
    }

    @Override
    public void showToast(int msgId) {
        ToastUtil.showFocusToast(SelectCourseActivity.this, msgId);
        mRecyclerFooterView.loadComplete();
        // Ends both the footer animation and the pull header, so neither keeps spinning after the
        // toast.
        mSelectCoursePtr.refreshComplete();
    }

    @Override
    public void showFailure(int msgId) {
        mSFLoadingView.showErr(msgId);
    }

    @Override
    public void showNoMore() {
        // The footer is made visible here because initRecyclerViewFooter hid it.
        mRecyclerFooterView.setVisibility(View.VISIBLE);
        mRecyclerFooterView.noMore(R.string.no_more_select_course);
    }

    @Override
    public void updateState(ChooseCourseSuccessEvent chooseCourseSuccessEvent) {
        // Passes the event's type, course-choice id and student id to the adapter; the detail
        // screen posts these events with type codes 1 to 4.
        mSelectCourseListAdapter.updateState(chooseCourseSuccessEvent.getType(),
                chooseCourseSuccessEvent.getCourseChoiceId(), chooseCourseSuccessEvent.getStudentId());
    }
}
