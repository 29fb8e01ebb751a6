/*
 * Base fragment for course lists: a ListView sits inside a pull-to-refresh frame and a load-more
 * container, and an SFLoadingView covers it for loading, empty and error states. The presenter of
 * type T fetches the data. Pulling up calls presenter.load(), and the presenter answers through
 * the IBaseCourseView methods. Most of those methods end any running refresh and load-more before
 * changing what is shown. initViews must run before initListeners and initData, because both use
 * the views it finds. Tapping a row opens CourseDetailActivity with a bundle the presenter builds
 * from that row's CourseInfo.
 */
package com.prirator.android.mt.parent.activity.mycourse.list;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseFragment;
import com.prirator.android.mt.parent.activity.mycourse.detail.CourseDetailActivity;
import com.prirator.android.mt.parent.bean.mycourse.CourseInfo;
import com.prirator.android.mt.parent.biz.mycourse.list.BaseCoursePresenter;
import com.prirator.android.mt.parent.biz.mycourse.list.IBaseCourseView;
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

import java.util.List;

/**
 * 课程列表Fragment基类，带下拉刷新与上拉加载更多
 */
public abstract class BaseCourseFragment<T extends BaseCoursePresenter> extends BaseFragment<T> implements AdapterView.OnItemClickListener, IBaseCourseView,
                                                                                                            SFLoadingView.LoadingRefreshListener, LoadMoreHandler, PtrHandler {
    /**
     * Its visibility tells showNoData whether a first page has been shown yet; showData hides it
     * with setGone.
     */
    protected SFLoadingView mSFLoadingView;

    protected ListView mCourseLv;

    protected CustomPtrFooter footer;

    protected PtrFrameLayout mCoursePfl;

    protected LoadMoreListViewContainer mCourseLmLvc;//加载更多View

    protected ChildCourseAdapter mChildCourseAdapter;//孩子课表适配器
    @Override
    public void initViews(Context context, View view, Bundle savedInstanceState) {
        mSFLoadingView = (SFLoadingView) view.findViewById(R.id.sf_loading_view);
        mCourseLv = (ListView) view.findViewById(android.R.id.list);
        mCoursePfl = (PtrFrameLayout) view.findViewById(R.id.course_pfl);
        mCourseLmLvc = (LoadMoreListViewContainer)view.findViewById(R.id.course_lmlvc);

        mSFLoadingView.setContentView(mCourseLv);
    }

    @Override
    public void initListeners() {
        mSFLoadingView.setRefreshListener(this);
        mCourseLv.setOnItemClickListener(this);
        initRefreshListener();
        initLoadMoreListener();
    }

    @Override
    public void initData() {
        mChildCourseAdapter = new ChildCourseAdapter(getActivity());
        mCourseLv.setAdapter(mChildCourseAdapter);
        mCourseLv.setOnItemClickListener(this);
        // The list starts behind the loading state, and only showData clears it.
        mSFLoadingView.showLoading();
    }

    /**
     * 上拉加载更多
     */
    public void initLoadMoreListener() {
        footer = new CustomPtrFooter(getContext());
        footer.setVisibility(View.GONE);
        // The same footer object is both the load-more view and its UI handler, and noMore later
        // relabels it.
        mCourseLmLvc.setLoadMoreView(footer);
        mCourseLmLvc.setLoadMoreUIHandler(footer);
        mCourseLmLvc.setLoadMoreHandler(this);
    }

    /**
     * 下拉刷新
     */
    public void initRefreshListener() {
        CustomPtrHeader header = new CustomPtrHeader(getContext());
        mCoursePfl.setHeaderView(header);
        mCoursePfl.addPtrUIHandler(header);
        mCoursePfl.setPtrHandler(this);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Each pull-up asks the presenter for the next page. The result comes back through
        // showData, loadMoreFinish or one of the empty or error callbacks.
        presenter.load();
    }

    @Override
    public void showData(List<CourseInfo> courseInfoList) {
        // Hides the loading view once the first page arrives, then passes the list to the adapter
        // through clearAndAddCourse.
        mSFLoadingView.setGone();
        mChildCourseAdapter.clearAndAddCourse(courseInfoList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(CourseDetailActivity.class, presenter.getDetailBundle(mChildCourseAdapter.getItem(position)));
    }

    //排除不是下拉刷新的手势滑动
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Tests mCourseLv rather than the content argument, so a pull starts a refresh only when
        // the list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, mCourseLv, header);
    }

    @Override
    public void showToast(int resId) {
        // Ends the refresh and finishes load-more with hasMore true so the user can pull again; a
        // toast is the only sign of the failure.
        mCoursePfl.refreshComplete();
        mCourseLmLvc.loadMoreFinish(true, true);
        ToastUtil.showFocusToast(getContext(), resId);
    }

    @Override
    public void showNoData() {//没有数据时的加载底部样式
        mCoursePfl.refreshComplete();
        // hasMore false stops further load-more triggers.
        mCourseLmLvc.loadMoreFinish(true, false);
        // A visible loading view means no page has been shown yet, so the whole area shows the
        // empty message. Otherwise items are already listed and only the footer reports that there
        // are no more courses.
        if(mSFLoadingView.getVisibility() == View.VISIBLE) {
            mSFLoadingView.showEmpty(R.string.child_no_course_info);
        } else {
            footer.noMore(R.string.no_more_course);
        }
    }

    @Override
    public void showNoNet() {
        mCoursePfl.refreshComplete();
        mCourseLmLvc.loadMoreFinish(true, true);
        // Unlike showToast, the error takes over the list area through the loading view, and the
        // same holds for showLoadFail.
        mSFLoadingView.showErr(R.string.connect_service_fail);
    }

    @Override
    public void showLoadFail() {
        mCoursePfl.refreshComplete();
        mCourseLmLvc.loadMoreFinish(true, true);
        mSFLoadingView.showErr(R.string.common_toast_load_fail_try_again);
    }

    @Override
    public void showLoading() {
        mSFLoadingView.showLoading(R.string.try_loading);
    }

    @Override
    public void loadMoreFinish(boolean hasData, boolean hasMore) {
        mCourseLmLvc.loadMoreFinish(hasData, hasMore);
        // When there are no more pages, the footer is relabelled in addition to the container's
        // own end state.
        if(!hasMore) {
            footer.noMore(R.string.no_more_course);
        }
    }

    @Override
    public void retractHeaderView() {
        // Closes only the pull header and leaves the load-more state as it is.
        mCoursePfl.refreshComplete();
    }
}
