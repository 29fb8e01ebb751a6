/*
 * Shows the paged list of dynamic entries, with pull-to-refresh at the top and load-more at the
 * bottom, and opens an entry's detail screen when it is tapped. initData shows any cached list
 * from DynamicDataManager first and then asks DynamicPresenter for fresh data. refresh and load
 * start presenter requests only when no request is running and the network is up. The IDynamicView
 * callbacks update the adapter, end the pull and load-more animations and clear mIsLoading. The
 * mIsLoading flag is the only guard against overlapping requests, so every presenter callback must
 * reset it.
 */
package com.prirator.android.mt.parent.activity.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseFragment;
import com.prirator.android.mt.parent.activity.main.work.GoodWorkDetailActivity;
import com.prirator.android.mt.parent.activity.myalbum.NetPhotoBrowserActivity;
import com.prirator.android.mt.parent.activity.mycourse.detail.CourseDetailActivity;
import com.prirator.android.mt.parent.bean.dynamic.DynamicBean;
import com.prirator.android.mt.parent.bean.dynamic.DynamicExcellentWorkBean;
import com.prirator.android.mt.parent.bean.dynamic.DynamicMyCourseBean;
import com.prirator.android.mt.parent.biz.dynamic.DynamicPresenter;
import com.prirator.android.mt.parent.biz.dynamic.IDynamicView;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.util.taskmanage.DynamicDataManager;
import com.prirator.android.mt.parent.view.dynamicphotogridview.DynamicPhotoGridView;
import com.prirator.android.mt.parent.view.loadview.CustomPtrFooter;
import com.prirator.android.mt.parent.view.loadview.CustomPtrHeader;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class DynamicFragment extends BaseFragment<DynamicPresenter> implements View.OnClickListener, DynamicAdapter.ActionCallBack, IDynamicView, DynamicPhotoGridView.OnPhotoItemClickListener, LoadMoreHandler, PtrHandler {

    private final String TAG = DynamicFragment.class.getSimpleName();

    private ListView mDynamicLv;
    private DynamicAdapter mAdapter;
    /**
     * Set to true just before each pullToRefresh or pullToLoadMore call, and reset to false in
     * every presenter callback. While it is true, new refreshes, load-mores and pull gestures are
     * refused.
     */
    private boolean mIsLoading = false;
    private DynamicDataManager mFTmgr;
    private LoadMoreListViewContainer mDynamicLmLvc;
    private CustomPtrFooter footer;
    private PtrFrameLayout mDynamicPfl;// 下拉刷新布局

    public static DynamicFragment newInstance() {
        DynamicFragment fragment = new DynamicFragment();
        return fragment;
    }

    @Override
    public void initViews(Context context, View contentView, Bundle savedInstanceState) {
        mDynamicLv = (ListView) contentView.findViewById(android.R.id.list);
        mDynamicPfl = (PtrFrameLayout) contentView.findViewById(R.id.ptrFrame);
        mDynamicLmLvc = (LoadMoreListViewContainer) contentView.findViewById(R.id.loadmore_container);
    }

    @Override
    public void initListeners() {
        initRefreshListener();
        initLoadMoreListener();
    }

    @Override
    public void initData() {
        mFTmgr = DynamicDataManager.getInstance();
        // The presenter is given the same DynamicDataManager singleton that supplies the cached
        // list below. It must be attached before pullToRefresh is called.
        presenter = new DynamicPresenter(true, mFTmgr);
        ((DynamicPresenter) presenter).attachView(this);
        mHeader.setActionLeftVisible(View.VISIBLE);
        mHeader.setActionTitle(getString(R.string.task_dynamic));
        mAdapter = new DynamicAdapter(getContext(), this, this, this);
        // Tripling the scroll friction makes a fling stop sooner than the platform default.
        mDynamicLv.setFriction(ViewConfiguration.getScrollFriction() * 3);
        mDynamicLv.setAdapter(mAdapter);
        List<DynamicBean> cacheList = mFTmgr.getDynamicList();
        // Cached entries are shown at once, without the loading overlay, and a background refresh
        // then updates them. Offline, the cache stays visible and only a toast is shown.
        if (cacheList != null && !cacheList.isEmpty()) {
            loadLocalCacheData(cacheList);
            if (NetworkUtil.isNetworkConnected(getContext())) {
                mIsLoading = true;
                presenter.pullToRefresh();
            }else {
                ToastUtil.showFocusToast(getContext(), R.string.common_toast_net_null);
            }
        } else {
            // With no cache, the full-screen loading overlay appears while the first request runs.
            // Offline, the no-network layout is shown instead.
            if (NetworkUtil.isNetworkConnected(getContext())) {
                showLoadingAni();
                mIsLoading = true;
                presenter.pullToRefresh();
            } else {
                //当前没网
                showNetNullLayout();
            }
        }
    }

    @Override
    public void leftBtnClick() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }


    private void initRefreshListener() {
        CustomPtrHeader mFtph = new CustomPtrHeader(getContext());
        mDynamicPfl.setHeaderView(mFtph);
        mDynamicPfl.addPtrUIHandler(mFtph);
        mDynamicPfl.setPtrHandler(this);
    }

    private void initLoadMoreListener() {
        footer = new CustomPtrFooter(getContext());
        // The footer starts hidden; finishLoadAni later updates it through loadMoreFinish and
        // noMore.
        footer.setVisibility(View.GONE);
        mDynamicLmLvc.setLoadMoreView(footer);
        mDynamicLmLvc.setLoadMoreUIHandler(footer);
        mDynamicLmLvc.setLoadMoreHandler(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getName() {
        return getString(R.string.task_dynamic);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dynamic;
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        load();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Blocking the pull gesture while a request runs keeps a second refresh from starting.
        // Otherwise the list can be pulled only when it is scrolled to the top.
        if (mIsLoading) {
            return false;
        }
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, mDynamicLv, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        refresh();
    }

    private void refresh() {

        // When a refresh is refused or fails offline, finishRefreshAni is still called, so the
        // pull header does not stay open.
        if (mIsLoading) {
            l.i(" refresh, mIsLoading is true  , so return .");
            return;
        }
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            // With an empty list, the whole screen switches to the no-network layout; with data,
            // only a toast is shown and the list stays.
            if (mAdapter.getCount() == 0) {
                l.i(" refresh, net work is not available, adapter is empty");
                showNetNullLayout();
                finishRefreshAni();
                return;
            } else {
                l.i(" refresh, net work is not available");
                finishRefreshAni();
                ToastUtil.showFocusToast(getContext(), R.string.common_toast_net_null);
                return;
            }
        }
        mIsLoading = true;
        presenter.pullToRefresh();
    }

    private void load() {
        // A load-more is ignored while any request runs; the container's own state is left as it
        // is.
        if (mIsLoading) {
            return;
        }
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            if (mAdapter.getCount() == 0) {
                showNetNullLayout();
                // Offline, the load-more ends with hasMore still true, so scrolling to the end can
                // trigger another try.
                finishLoadAni(false);
                return;
            } else {
                finishLoadAni(false);
                ToastUtil.showFocusToast(getContext(), R.string.common_toast_net_null);
                return;
            }
        }
        mIsLoading = true;
        presenter.pullToLoadMore();
    }

    // 网络请求成功后判断是否显示数据为空的布局
    private void showNoDataLayout() {
        // Each layout switch returns early when the fragment is detached, because presenter
        // callbacks can arrive after the activity is gone.
        if (getActivity() == null) {
            return;
        }
        mLoadView.showEmpty(R.string.teacher_no_dynamic);
    }

    // 网络不可用的布局
    private void showNetNullLayout() {
        if (getActivity() == null) {
            return;
        }
        mLoadView.showErr(R.string.connect_service_fail);
    }

    // 网络请求错误的布局
    private void showLoadDataFail() {
        if (getActivity() == null) {
            return;
        }
        mLoadView.showErr(R.string.common_toast_load_fail_try_again);
    }

    @Override
    public void doRefresh() {
        // Retry from an error layout shows the loading overlay and then goes through the same
        // guarded refresh path.
        showLoadingAni();
        refresh();
    }

    private void hideLayoutContainer() {
        mLoadView.setGone();
    }


    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.tv_more_detail) {//点击动态列表中查看更多
            // The adapter stores the DynamicBean in the clicked view's tag; a view with no tag is
            // ignored.
            if (v.getTag() != null) {
                gotoDetail((DynamicBean) v.getTag());
            }
        }
    }

    /**
     * 跳转动态详情
     */
    private void gotoDetail(DynamicBean bean) {
        if (bean != null) {
            // The entry type picks the screen. 14 opens a good-work detail, 15 opens a course
            // detail, and every other type opens DynamicDetailActivity. For types 14 and 15 the
            // bean content is parsed as JSON, and navigation is skipped if parsing yields null.
            switch (bean.getType()) {
                case 14:
                    DynamicExcellentWorkBean excellentWorkBean = GsonHelper.toType(bean.getContent(), DynamicExcellentWorkBean.class);
                    if (excellentWorkBean != null) {
                        Intent toGoodWorkDetailIntent = new Intent();
                        toGoodWorkDetailIntent.putExtra("recId", excellentWorkBean.getBusinessId());
                        toGoodWorkDetailIntent.setClass(getActivity(), GoodWorkDetailActivity.class);
                        startActivity(toGoodWorkDetailIntent);
                    }
                    break;
                case 15:
                    DynamicMyCourseBean studyTheCourseBean = GsonHelper.toType(bean.getContent(), DynamicMyCourseBean.class);
                    if (studyTheCourseBean != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("childId", studyTheCourseBean.getChildId());
                        bundle.putString("teachingSnapshotId", studyTheCourseBean.getTeachingSnapshotId());
                        bundle.putString("subjectName", studyTheCourseBean.getSubjectName());
                        bundle.putString("courseName", studyTheCourseBean.getCourseName());
                        bundle.putString("teacherName", studyTheCourseBean.getTeacherName());
                        bundle.putLong("startTime", studyTheCourseBean.getStartTime());
                        bundle.putLong("endTime", studyTheCourseBean.getEndTime());
                        startActivity(CourseDetailActivity.class, bundle);
                    }
                    break;
                default:
                    String dynamicId = bean.getDynamicId();
                    // These keys are the ones DynamicDetailActivity reads in initData and
                    // onNewIntent. The share flag is true only when shareWeixin equals 1.
                    Bundle b = new Bundle();// 跳转动态详情 传递动态ID
                    b.putString("dynamic_detail_id", dynamicId);
                    b.putInt("dynamic_detail_type", bean.getType());
                    b.putString("dynamic_detail_title", bean.getTitle());
                    b.putString("dynamic_detail_content", bean.getContent());
                    b.putBoolean("dynamic_show_share_entrance", bean.getShareWeixin() == 1);
                    startActivity(DynamicDetailActivity.class, b);
                    break;
            }
        }
    }

    @Override
    public void onPhotoItemClick(int position, String currentFile, ArrayList<String> allFiles) {
        Bundle bundle = new Bundle();
        bundle.putString(Constants.NET_PHOTO_CURRENT_FILE_KEY, currentFile);
        bundle.putStringArrayList(Constants.NET_PHOTO_FILES_KEY, allFiles);
        bundle.putInt(Constants.NET_PHOTO_SOURCE, 2);
        startActivity(NetPhotoBrowserActivity.class, bundle);
    }

    public void showLoadingAni(){
        if(getActivity() == null){
            return;
        }
        mLoadView.showLoading(R.string.loading);
    }

    public void loadLocalCacheData(List<DynamicBean> dynamicBeans) {
        // The cached list replaces the adapter contents and hides any overlay; no network state
        // changes here.
        hideLayoutContainer();
        mAdapter.setData(dynamicBeans);
    }

    @Override
    public void getDynamicListDataNull(boolean removeFooterView) {
        mIsLoading = false;
        finishRefreshAni();
        // removeFooterView marks the list as having no more pages. The empty layout is shown only
        // when the adapter has nothing at all, so an empty response after cached data keeps the
        // list.
        if (removeFooterView) {
            finishLoadAni(true);
        }
        if(mAdapter.getCount() == 0){
            showNoDataLayout();
        }
    }

    @Override
    public void clearLocalRefreshNewData(List<DynamicBean> dynamicBeans) {
        mIsLoading = false;
        finishRefreshAni();
        // The whole adapter list is replaced, unlike refreshDynamicListSuccess, which prepends to
        // it.
        mAdapter.setData(dynamicBeans);
    }

    @Override
    public void refreshDynamicListSuccess(List<DynamicBean> dynamicBeans) {
        mIsLoading = false;
        finishRefreshAni();
        if(mAdapter.getCount() == 0){
            hideLayoutContainer();
        }
        // New entries go to the head of the list. Whether more pages exist is judged from the
        // total count: with 12 entries in all, 12 < 15 shows "no more", while 20 entries keep
        // load-more enabled.
        mAdapter.addToHead(dynamicBeans);
        finishLoadAni(mAdapter.getCount() < 15);
        //如果不够一页,就不能再加载了
        //刷新成功,如果为空的界面隐藏
    }

    @Override
    public void refreshDynamicListFail() {
        mIsLoading = false;
        finishRefreshAni();
        // A failed refresh keeps existing entries and only shows a toast; with an empty list the
        // error layout takes the screen.
        if (mAdapter.getCount() > 0) {
            ToastUtil.showFocusToast(getContext(), R.string.common_toast_load_fail_try_again);
        } else {
            showLoadDataFail();
        }
        //  如果有数据,给个Toast的提示
        //  如果失败,并且List为空, 界面切换到网络出错.
    }

    private void finishRefreshAni() {
        mDynamicPfl.refreshComplete();
    }

    private void finishLoadAni(boolean noMore) {
        if (noMore) {
            // loadMoreFinish's first argument marks an empty result and its second whether more
            // pages remain. A no-more state also sets the footer's text.
            mDynamicLmLvc.loadMoreFinish(true, false);
            footer.noMore(R.string.no_more_dynamic);
        } else {
            mDynamicLmLvc.loadMoreFinish(false, true);
        }
    }

    @Override
    public void loadDynamicListSuccess(List<DynamicBean> dynamicBeans) {
        mIsLoading = false;
        finishRefreshAni();
        mAdapter.addToLast(dynamicBeans);
        // This page is judged by its own size: a batch of 10 is fewer than the page size of 15, so
        // load-more stops; a full batch of 15 keeps it on.
        finishLoadAni(dynamicBeans.size() < 15);
        //如果不够一页,就不能再加载了
    }

    @Override
    public void loadDynamicListFail() {
        mIsLoading = false;
        finishRefreshAni();
        ToastUtil.showFocusToast(getContext(), R.string.common_toast_load_fail_try_again);
        // The failure leaves hasMore true, so the user can scroll again to retry.
        finishLoadAni(false);
    }

    public void onSmoothPosition(int position) {
        mDynamicLv.setSelection(position);
    }

    /**
     * Public entry point to the same type-based navigation used for "more detail" clicks.
     */
    public void onClickDetail(DynamicBean bean) {
        gotoDetail(bean);
    }
}
