/*
 * Shows one child's course list for a single day, fetched page by page through a
 * DayCourseFragmentBiz that holds the child id, name, day, page number and a shared request type
 * code. refreshData sets that code to 257 and the page to 1, and onLoadMore sets it to 258 and
 * advances the page. The biz reports back through an Event to onEventMainThread, which replaces or
 * appends adapter rows and settles the pull-to-refresh header and the load-more footer. A
 * LinearLayout overlay swaps loading, empty, offline and failure views in for the list. Tapping a
 * row opens CourseResourceActivity with that course's fields.
 */
package com.prirator.android.mt.parent.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.CourseResourceActivity;
import com.prirator.android.mt.parent.adapter.ChildCourseAdapter;
import com.prirator.android.mt.parent.biz.DayCourseFragmentBiz;
import com.prirator.android.mt.parent.event.Event;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.NetWork;
import com.prirator.android.mt.parent.view.CustomPtrFooter;
import com.prirator.android.mt.parent.view.CustomPtrHeader;
import com.prirator.android.mt.parent.view.CustomView;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 当天课程信息列表界面
 *
 */
public class DayCourseFragment extends AbstractBaseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, LoadMoreHandler, PtrHandler {
    private final String TAG = DayCourseFragment.class.getSimpleName();
    private PtrFrameLayout mCoursePfl;
    private ListView mCourseLv;
    private ImageView mQuitIv;
    private LinearLayout mLayoutContainer;
    private ChildCourseAdapter mChildCourseAdapter;
    private DayCourseFragmentBiz mDayCourseFragmentBiz;
    private LoadMoreListViewContainer mCourseLmLvc;
    /**
     * Stays true until a non-empty result arrives; while true, a refresh with no network shows the
     * full offline view instead of a toast.
     */
    private boolean mIsFirstLoad = true;
    /**
     * Set once a load-more request is sent and cleared by the next event; while set,
     * checkCanDoRefresh refuses a pull, so a refresh cannot switch the shared type code to 257
     * while a 258 response is pending.
     */
    private boolean mIsLoading = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initRefreshListener();
        initLoadMoreListener();
        initData();
    }

    private void initLoadMoreListener() {
        CustomPtrFooter footer = new CustomPtrFooter(getContext());
        footer.setVisibility(View.GONE);
        // One footer view serves as both the load-more view and its UI handler, while this
        // fragment supplies onLoadMore.
        mCourseLmLvc.setLoadMoreView(footer);
        mCourseLmLvc.setLoadMoreUIHandler(footer);
        mCourseLmLvc.setLoadMoreHandler(this);
    }

    public static DayCourseFragment getInstance() {
        return new DayCourseFragment();
    }

    private void initRefreshListener() {
        CustomPtrHeader header = new CustomPtrHeader(getContext());
        // The header is both the drawn view and a UI handler; this fragment decides when a pull
        // may start and what a refresh does.
        mCoursePfl.setHeaderView(header);
        mCoursePfl.addPtrUIHandler(header);
        mCoursePfl.setPtrHandler(this);
    }

    private void initView(View view) {
        mCourseLv = (ListView) view.findViewById(R.id.course_lv);
        mCoursePfl = (PtrFrameLayout) view.findViewById(R.id.course_pfl);
        mCourseLmLvc = (LoadMoreListViewContainer) view.findViewById(R.id.course_lmlvc);
        mQuitIv = (ImageView) view.findViewById(R.id.quit_fab);
        mLayoutContainer = (LinearLayout) view.findViewById(R.id.layout_message);
        mQuitIv.setOnClickListener(this);
    }

    private void initData() {
        mIsFirstLoad = true;
        mChildCourseAdapter = new ChildCourseAdapter(getActivity());
        mCourseLv.setAdapter(mChildCourseAdapter);
        mCourseLv.setOnItemClickListener(this);
        // The loading overlay hides the list until the first event arrives, and its presence also
        // blocks pull-to-refresh in checkCanDoRefresh.
        showLoadAnimator();
        refreshData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The biz is built here, before onViewCreated, so initData can already request data; the
        // arguments bundle must be set and carry "childId", "childName" and "currentDay" as
        // strings.
        mDayCourseFragmentBiz = new DayCourseFragmentBiz();
        Bundle arguments = getArguments();
        mDayCourseFragmentBiz.setmChildId(arguments.getString("childId"));
        mDayCourseFragmentBiz.setmChildName(arguments.getString("childName"));
        mDayCourseFragmentBiz.setmCurrentDay(arguments.getString("currentDay"));
        return inflater.inflate(R.layout.fragment_day_course,
                container, false);
    }

    @Override
    public void onEventMainThread(Event event) {
        // Any event means the pending request has ended, so the load-more flag is cleared and the
        // header and footer are retracted before the content changes.
        if (mIsLoading) {
            mIsLoading = false;
        }
        retractPflAndLmlvc();
        super.onEventMainThread(event);
        switch (event) {
            case GET_DAY_COURSE_INFO_SUCCESS:// 获取当天课程列表成功
                if (mDayCourseFragmentBiz.getmCoureInfos() != null
                        && mDayCourseFragmentBiz.getmCoureInfos().size() != 0) {
                    mIsFirstLoad = false;
                    // Type 257, set by refreshData, replaces all rows; a batch under 10 rows means
                    // there is no further page, e.g. 7 rows gives loadMoreFinish(false, false),
                    // while exactly 10 leaves load-more enabled.
                    if (mDayCourseFragmentBiz.GET_COURSE_TYPE == 257) {
                        // 刷新列表数据
                        mChildCourseAdapter
                                .clearAndAddCourse(mDayCourseFragmentBiz
                                        .getmCoureInfos());
                        if (mDayCourseFragmentBiz.getmCoureInfos().size() < 10) {
                            mCourseLmLvc.loadMoreFinish(false, false);
                        } else {
                            mCourseLmLvc.loadMoreFinish(false, true);
                        }
                    } else if (mDayCourseFragmentBiz.GET_COURSE_TYPE == 258) {
                        mChildCourseAdapter.addCourses(mDayCourseFragmentBiz
                                .getmCoureInfos());
                        if (mDayCourseFragmentBiz.getmCoureInfos().size() < 10) {
                            mCourseLmLvc.loadMoreFinish(false, false);
                        }
                    }
                    mCourseLv.setVisibility(View.VISIBLE);
                    hideLayoutContainer();
                } else {
                    showNoDataLayout();
                }
                break;
            case GET_DAY_COURSE_FAIL:// 获取当天课程列表失败
                // A failure for type 257 or 256 replaces the content with a failure view whose
                // button retries; any other type keeps the rows already shown and only shows a
                // toast.
                if (mDayCourseFragmentBiz.GET_COURSE_TYPE == 257
                        || mDayCourseFragmentBiz.GET_COURSE_TYPE == 256) { // 首次加载失败或者是刷新失败，显示加载失败动画
                    showLoadDataFail();
                } else { // 加载更多失败，显示toast提示
                    DialogMessage.showToast(getActivity(), getActivity().getString(R.string.load_fail_try_again));
                }
                break;
            case GET_DAY_COURSE_INFO_NULL: // 当天课程列表为空
                // 显示当天课程信息为空
                showNoDataLayout();
                break;
            case GET_DAY_COURSE_NET_ERROR: // 当天课程列表接口访问异常
                DialogMessage.showToast(getActivity(), getActivity().getString(R.string.net_error_load_fail));
                break;
        }
    }

    public void refreshData() {
        // With no network, the first load gets the offline view and its retry button, and a later
        // load stops the spinning header and shows a toast; with a network, loading restarts from
        // page 1 as type 257.
        if (!NetWork.isNetworkAvailable(getActivity()) && mIsFirstLoad) {// 如果第一次加载并且本地网络未连接，则显示网络未连接动画
            showNetNullLayout();
        } else if (!NetWork.isNetworkAvailable(getActivity())
                && !mIsFirstLoad) { // 如果不是第一次加载并且本地网络未连接，则显示Toast提示
            mCoursePfl.refreshComplete();
            DialogMessage.showToast(getActivity(), getActivity().getString(R.string.net_error_load_fail));
        } else { // 加载数据
            mDayCourseFragmentBiz.setGET_COURSE_TYPE(257);
            mDayCourseFragmentBiz.setmCurrentPage(1);
            mDayCourseFragmentBiz.getDayCourseInfo();
        }
    }

    /**
     * 显示读取中的动画
     */
    private void showLoadAnimator() {
        mLayoutContainer.setVisibility(View.VISIBLE);
        mCourseLv.setVisibility(View.GONE);
        // Clearing first keeps a single status view in the overlay at a time.
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addLoaddingView(getActivity(), mLayoutContainer));
    }

    /**
     * 显示无数据动画
     */
    private void showNoDataLayout() {
        mLayoutContainer.setVisibility(View.VISIBLE);
        mCourseLv.setVisibility(View.GONE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addDataNullView(getActivity(),
                mLayoutContainer, getActivity().getString(R.string.child_no_course_info)));
    }

    /**
     * 显示网络未连接
     */
    private void showNetNullLayout() {
        // Visibility is left as it is, so this relies on the overlay already being shown, as
        // showLoadAnimator does before each retry.
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addWifiOffView(getActivity(),
                mLayoutContainer, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry shows the loading view first, then checks the network again, so a
                        // device that is still offline gets the offline view back instead of
                        // sending a request.
                        showLoadAnimator();
                        if (!NetWork.isNetworkAvailable(getActivity())) {
                            showNetNullLayout();
                        } else {
                            refreshData();
                        }
                    }
                }));

    }

    /**
     * 显示加载失败
     */
    private void showLoadDataFail() {
        mLayoutContainer.removeAllViews();
        // Same retry flow as the offline view: loading view, network check, then either the
        // offline view or a fresh page-1 refresh.
        mLayoutContainer.addView(CustomView.addLoadDataFailView(getActivity(),
                mLayoutContainer, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoadAnimator();
                        if (!NetWork.isNetworkAvailable(getActivity())) {
                            showNetNullLayout();
                        } else {
                            refreshData();
                        }
                    }
                }));
    }

    /**
     * 隐藏动画容器
     */
    private void hideLayoutContainer() {
        mLayoutContainer.removeAllViews();
        mLayoutContainer.setVisibility(View.GONE);
    }

    /**
     * Runs before each event is handled. The header closes only while refreshing for type 257 or
     * 256. For type 258, a non-empty batch whose size is not a multiple of 10 ends paging, e.g. 4
     * rows gives (false, false) and 10 rows gives (false, true). A null or empty batch gives
     * (true, false), where the first argument marks an empty result and the second says whether
     * more remain.
     */
    public void retractPflAndLmlvc() {
        if (mCoursePfl.isRefreshing() && (mDayCourseFragmentBiz.GET_COURSE_TYPE == 257
                || mDayCourseFragmentBiz.GET_COURSE_TYPE == 256)) {
            mCoursePfl.refreshComplete();
            if (mDayCourseFragmentBiz.getmCoureInfos() != null && mDayCourseFragmentBiz.getmCoureInfos().size() < 10) {
                mCourseLmLvc.loadMoreFinish(false, false);
            }
        }
        if (mDayCourseFragmentBiz.GET_COURSE_TYPE == 258) {
            if (mDayCourseFragmentBiz.getmCoureInfos() != null && mDayCourseFragmentBiz.getmCoureInfos().size() != 0) {
                if (mDayCourseFragmentBiz.getmCoureInfos().size() % 10 != 0) {
                    mCourseLmLvc.loadMoreFinish(false, false);
                } else if (mDayCourseFragmentBiz.getmCoureInfos().size() % 10 == 0) {
                    mCourseLmLvc.loadMoreFinish(false, true);
                }
            } else {
                mCourseLmLvc.loadMoreFinish(true, false);
            }
        }
    }

    @Override
    public String getName() {
        return getString(R.string.my_course);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quit_fab:
                getFragmentManager().popBackStack();
                break;
        }
    }

    public void dismiss() {
        // Pops the back stack only while the fragment is visible, so a call while it is hidden
        // does nothing.
        if (isVisible()) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * 列表点击事件
     *
     * @param parent   列表容器
     * @param view     点击子项
     * @param position 子项position
     * @param id       子项id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        //进入课程详情界面
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // childId comes from the biz, set from the arguments; the other values come from the
        // adapter row at the tapped position.
        bundle.putString("childId", mDayCourseFragmentBiz.getmChildId());
        bundle.putString("teachingSnapshotId", mChildCourseAdapter.getItem(position).getTeachingSnapshotId());
        bundle.putString("subjectName", mChildCourseAdapter.getItem(position).getSubjectName());
        bundle.putString("courseName", mChildCourseAdapter.getItem(position).getCourseName());
        bundle.putString("teacherName", mChildCourseAdapter.getItem(position).getTeacherName());
        bundle.putLong("startTime", mChildCourseAdapter.getItem(position).getStartTime());
        bundle.putLong("endTime", mChildCourseAdapter.getItem(position).getEndTime());
        intent.putExtras(bundle);
        intent.setClass(getActivity(), CourseResourceActivity.class);
        startActivity(intent);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        if (!NetWork.isNetworkAvailable(getActivity())) {// 如果网络未连接，则显示Toast提示
            // Offline, loadMoreFinish(false, true) keeps load-more enabled so the user can try
            // again, and the page number is not advanced.
            mCourseLmLvc.loadMoreFinish(false, true);
            DialogMessage.showToast(getActivity(), getActivity().getString(R.string.net_error_load_fail));
        } else {// 否则加载更多信息
            mDayCourseFragmentBiz.GET_COURSE_TYPE = 258;
            // The page is advanced before the request, so the biz fetches the page after the last
            // one loaded.
            mDayCourseFragmentBiz.setmCurrentPage(mDayCourseFragmentBiz.getmCurrentPage() + 1);
            mDayCourseFragmentBiz.getDayCourseInfo();
            mIsLoading = true;
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                     View content, View header) {

        // A pull is allowed only when no load-more is pending, the overlay does not hold the
        // loading view (R.id.iv_loadding), and the list is scrolled so it can be pulled down;
        // otherwise the header is hidden or the pull is refused.
        if (!mIsLoading) {
            if (mLayoutContainer.findViewById(R.id.iv_loadding) != null) {
                header.setVisibility(View.INVISIBLE);
                return false;
            } else {
                header.setVisibility(View.VISIBLE);
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mCourseLv, header);
            }
        }
        return false;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        refreshData();
    }
}
