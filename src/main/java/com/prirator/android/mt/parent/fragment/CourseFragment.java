/*
 * Shows one child's courses in a list that supports pull-to-refresh and load-more, and opens a
 * course's resources when a row is tapped. CourseFragmentBiz makes the requests. Results come back
 * as Event values through onEventMainThread, which fills ChildCourseAdapter and closes the refresh
 * header and load-more footer. While the list has never been filled, mLayoutContainer covers it
 * and shows a loading, no-data, no-network or retry view. The host activity must implement
 * ICourseActivityListener, which is told the child's name and when setup is done.
 */
package com.prirator.android.mt.parent.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.CourseResourceActivity;
import com.prirator.android.mt.parent.activity.interfaces.ICourseActivityListener;
import com.prirator.android.mt.parent.adapter.ChildCourseAdapter;
import com.prirator.android.mt.parent.biz.CourseFragmentBiz;
import com.prirator.android.mt.parent.event.Event;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.NetWork;
import com.prirator.android.mt.parent.view.CustomPtrFooter;
import com.prirator.android.mt.parent.view.CustomPtrHeader;
import com.prirator.android.mt.parent.view.CustomView;
import com.prirator.android.mt.parent.view.TextViewUtil;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class CourseFragment extends AbstractBaseListFragment implements View.OnClickListener, AdapterView.OnItemClickListener, LoadMoreHandler, PtrHandler {

    private final String TAG = CourseFragment.class.getSimpleName();

    private ChildCourseAdapter mChildCourseAdapter;
    private CourseFragmentBiz mCourseFragmentBiz;
    /**
     * The host activity cast in initData; it receives the child name and id on the first snapshot
     * and a completeInit call once the first request is sent.
     */
    private ICourseActivityListener mICourseListener;
    /**
     * Wraps the list, shows the footer and calls onLoadMore when the user scrolls to the end.
     */
    private LoadMoreListViewContainer mCourseLmLvc;
    private ListView mCourseLv;
    private PtrFrameLayout mCoursePfl;

    private ImageView mCalIv;
    private CalendarDialogFragment mCalDialogFragment;

    /**
     * Overlay that holds one state view at a time; each show method removes the previous child
     * first.
     */
    private LinearLayout mLayoutContainer;
    /**
     * Stays true until the first successful load hides the overlay, and showChildCourse sets it
     * back to true. A failure while it is true shows the retry view; after that, failures only
     * toast so the rows already shown stay.
     */
    private boolean mIsLayoutContainerShow = true;
    /**
     * Set when a load-more starts; while true, checkCanDoRefresh refuses pull-down. It is cleared
     * by any event that arrives while GET_COURSE_TYPE is 258, or by switching child.
     */
    private boolean mIsLoading = false;

    public CourseFragment() {
    }

    public static Fragment getInstance() {
        return new CourseFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // The biz is built before initData, because initData starts its first refresh.
        mCourseFragmentBiz = new CourseFragmentBiz(getActivity());
        initView(view);
        initRefreshListener();
        initLoadMoreListener();
        initData();
    }

    private void initLoadMoreListener() {
        CustomPtrFooter footer = new CustomPtrFooter(getContext());
        // The footer starts hidden; the same object serves as the load-more view and as its UI
        // handler.
        footer.setVisibility(View.GONE);
        mCourseLmLvc.setLoadMoreView(footer);
        mCourseLmLvc.setLoadMoreUIHandler(footer);
        mCourseLmLvc.setLoadMoreHandler(this);
    }

    private void initRefreshListener() {
        CustomPtrHeader header = new CustomPtrHeader(getContext());
        mCoursePfl.setHeaderView(header);
        mCoursePfl.addPtrUIHandler(header);
        mCoursePfl.setPtrHandler(this);
    }

    private void initView(View view) {
        mCourseLv = (ListView) view.findViewById(android.R.id.list);

        mCoursePfl = (PtrFrameLayout) view.findViewById(R.id.course_pfl);
        mCourseLmLvc = (LoadMoreListViewContainer) view.findViewById(R.id.course_lmlvc);

        mCalIv = (ImageView) view.findViewById(R.id.cal_fab);
        mLayoutContainer = (LinearLayout) view.findViewById(R.id.layout_message);
        mCalIv.setOnClickListener(this);
    }

    private void initData() {
        // Throws ClassCastException if the host activity does not implement
        // ICourseActivityListener.
        mICourseListener = (ICourseActivityListener) getActivity();
        mChildCourseAdapter = new ChildCourseAdapter(getActivity());
        mCourseLv.setAdapter(mChildCourseAdapter);
        mCourseLv.setOnItemClickListener(this);
        // The loading overlay is shown before the first request, so the empty list is never
        // visible.
        showLoadAnimator();
        mCourseFragmentBiz.refresh();
        mICourseListener.completeInit();
    }


    /**
     * Hides the list and puts the loading view in the overlay; the retry handlers call this before
     * refreshing again.
     */
    private void showLoadAnimator() {
        mLayoutContainer.setVisibility(View.VISIBLE);
        mCourseLv.setVisibility(View.GONE);
        mLayoutContainer.removeAllViews();

        mLayoutContainer.addView(CustomView.addLoaddingView(getActivity(), mLayoutContainer));
    }

    /**
     * Only swaps the overlay's content; it leaves the overlay's visibility as it is.
     */
    private void showNoDataLayout() {
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addDataNullView(getActivity(), mLayoutContainer, getActivity().getString(R.string.child_no_course_info)));
    }

    private void showNetNullLayout() {
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addWifiOffView(getActivity(), mLayoutContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry shows the loading view again and repeats the first-page request.
                showLoadAnimator();
                mCourseFragmentBiz.refresh();
            }
        }));
    }

    private void showLoadDataFail() {
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addLoadDataFailView(getActivity(), mLayoutContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadAnimator();
                mCourseFragmentBiz.refresh();
            }
        }));
    }

    private void hideLayoutContainer() {
        mLayoutContainer.removeAllViews();
        mLayoutContainer.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        return inflater.inflate(R.layout.fragment_course, container, false);
    }



    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Calls TextViewUtil.stopPlayTv when the fragment is destroyed.
        TextViewUtil.stopPlayTv();
    }

    @Override
    public void onEventMainThread(Event event) {
        // Runs before the switch, so the load-more flag is clear for any event that arrives while
        // the biz is on type 258.
        if (mCourseFragmentBiz.GET_COURSE_TYPE == 258) {
            mIsLoading = false;
        }
        Log.d(TAG, "onEventMainThread");
        super.onEventMainThread(event);
        switch (event) {
            case GET_TEACHING_MY_SNAP_SUCCESS:
                retractPflAndLmlvc();
                // retractPflAndLmlvc completes the refresh only for types 256 and 257, so this
                // closes the header for any other type.
                if (mCoursePfl.isRefreshing()) {
                    mCoursePfl.refreshComplete();
                }
                mICourseListener.setChildName(mCourseFragmentBiz.getChildName(), mCourseFragmentBiz.getChildId());

                // A non-empty list is appended to the adapter; a null or empty one shows the
                // no-data view.
                if (mCourseFragmentBiz.getmCourseInfos() != null && mCourseFragmentBiz.getmCourseInfos().size() > 0) {
                    mChildCourseAdapter.addCourses(mCourseFragmentBiz.getmCourseInfos());
                    // 标记loading动画的使用,同时显示ListView
                    if (mIsLayoutContainerShow) {
                        mIsLayoutContainerShow = false;
                        hideLayoutContainer();
                        mCourseLv.setVisibility(View.VISIBLE);
                    }
                } else {
                    showNoDataLayout();
                }
                break;
            case GET_TEACHING_MY_SNAP_FAIL:
                if (mIsLayoutContainerShow) {
                    showLoadDataFail();
                } else {
                    DialogMessage.showToast(getActivity(), getActivity().getString(R.string.load_fail_try_again));
                }
                retractPflAndLmlvc();
                break;
            case GET_COURSE_INFO_SUCCESS:
                retractPflAndLmlvc();

                // Type 257 replaces the adapter's rows and 258 appends to them. Any other type
                // leaves the rows as they are, but still hides the overlay.
                if (mCourseFragmentBiz.GET_COURSE_TYPE == 257) {
                    mChildCourseAdapter.clearAndAddCourse(mCourseFragmentBiz.getmCourseInfos());
                } else if (mCourseFragmentBiz.GET_COURSE_TYPE == 258) {
                    mChildCourseAdapter.addCourses(mCourseFragmentBiz.getmCourseInfos());
                }
                if (mIsLayoutContainerShow) {
                    mIsLayoutContainerShow = false;
                    hideLayoutContainer();
                    mCourseLv.setVisibility(View.VISIBLE);
                }
                break;
            case GET_COURSE_INFO_FAIL:
                DialogMessage.showToast(getActivity(), getActivity().getString(R.string.load_fail_try_again));
                retractPflAndLmlvc();
                break;
            case GET_COURSE_INFO_NO_DATA:
                retractPflAndLmlvc();
                // The no-data view appears only when no rows are shown, so an empty load-more
                // keeps the existing list.
                if (mChildCourseAdapter.getCount() <= 0) {
                    showNoDataLayout();
                }
                break;
            case GET_COURSE_NET_NULL:
                // With no rows, the no-network view offers a retry; with rows, they stay and a
                // toast reports the error.
                if (mChildCourseAdapter == null || mChildCourseAdapter.getCount() <= 0) {
                    showNetNullLayout();
                } else {
                    retractPflAndLmlvc();
                    DialogMessage.showToast(getActivity(), getActivity().getString(R.string.net_error_load_fail));
                }
                break;
            case GET_COURSE_NET_ERROR:
                DialogMessage.showToast(getActivity(), getActivity().getString(R.string.net_error_load_fail));
                retractPflAndLmlvc();
                break;
        }
    }

    /**
     * Closes the header and footer after a result. Pull-to-refresh is completed only for types 256
     * and 257, and load-more state is set only for type 258. loadMoreFinish takes (emptyResult,
     * hasMore).
     */
    public void retractPflAndLmlvc() {
        if (mCoursePfl.isRefreshing() && (mCourseFragmentBiz.GET_COURSE_TYPE == 257
                || mCourseFragmentBiz.GET_COURSE_TYPE == 256)) {
            mCoursePfl.refreshComplete();

            // 下拉刷新时关闭loadMore
            if(mCourseFragmentBiz.getmCourseInfos() != null && mCourseFragmentBiz.getmCourseInfos().size() < 10) {
                mCourseLmLvc.loadMoreFinish(false, false);
            } else {
                mCourseLmLvc.loadMoreFinish(false, true);
            }
        }
        if (mCourseFragmentBiz.GET_COURSE_TYPE == 258) {
            // Example traces: 0 courses gives emptyResult true. 23 gives 23 % 10 = 3, so hasMore
            // is false. 30 gives 0, so hasMore is true.
            if (mCourseFragmentBiz.getmCourseInfos().size() == 0) {
                mCourseLmLvc.loadMoreFinish(true, false);
            } else if (mCourseFragmentBiz.getmCourseInfos().size() % 10 != 0) {
                mCourseLmLvc.loadMoreFinish(false, false);
            } else if (mCourseFragmentBiz.getmCourseInfos().size() % 10 == 0) {
                mCourseLmLvc.loadMoreFinish(false, true);
            }
        }
    }

    /**
     * Unlike retractPflAndLmlvc, this resets the footer to hasMore true no matter the type, so a
     * new child starts with load-more enabled.
     */
    public void retractAnimator() {
        if (mCoursePfl.isRefreshing()) {
            mCoursePfl.refreshComplete();
        }
        mCourseLmLvc.loadMoreFinish(false, true);
    }

    /**
     * Switches to another child. It clears the old rows, stops both animations and covers the list
     * with the loading view, then resets the biz and sets the new child before any request.
     */
    public void showChildCourse(String childId, String childName) {
        mIsLoading = false;
        clearData();
        retractAnimator();
        showLoadAnimator();
        mIsLayoutContainerShow = true;
        mCourseFragmentBiz.resetPair();
        mCourseFragmentBiz.setChildId(childId);
        mCourseFragmentBiz.setChildName(childName);

        // Offline, the no-network result goes through EventBus so onEventMainThread handles it
        // like a server result; clearData has emptied the adapter, so the retry view is shown.
        if (!NetWork.isNetworkAvailable(getActivity())) {
            EventBus.getDefault().post(Event.GET_COURSE_NET_NULL);
        } else {
            // addRequestId is called before each child course request.
            mCourseFragmentBiz.addRequestId();
            mCourseFragmentBiz.getChildCourse(childId);
        }
    }

    private void clearData() {
        // Clears the two lists in place through the references their getters return.
        if (mCourseFragmentBiz.getmCourseInfos() != null) {
            mCourseFragmentBiz.getmCourseInfos().clear();
        }
        if (mChildCourseAdapter.getCourseDatas() != null) {
            mChildCourseAdapter.getCourseDatas().clear();
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    public String getName() {
        return getString(R.string.my_course);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick");

        StringBuilder sb = new StringBuilder();
        // A non-empty unit name is prefixed with a space, so unit "U1" and course "Math" give "U1
        // Math".
        if(!"".equals(mChildCourseAdapter.getItem(position).getUnitName())) {
            sb.append(mChildCourseAdapter.getItem(position).getUnitName() + " ");
        }
        sb.append(mChildCourseAdapter.getItem(position).getCourseName());

        Intent intent = new Intent();
        // These values, including the combined course name, go as extras to
        // CourseResourceActivity.
        Bundle bundle = new Bundle();
        bundle.putString("childId", mCourseFragmentBiz.getChildId());
        bundle.putString("teachingSnapshotId", mChildCourseAdapter.getItem(position).getTeachingSnapshotId());
        bundle.putString("subjectName", mChildCourseAdapter.getItem(position).getSubjectName());
        bundle.putString("courseName", sb.toString());
        bundle.putString("teacherName", mChildCourseAdapter.getItem(position).getTeacherName());
        bundle.putLong("startTime", mChildCourseAdapter.getItem(position).getStartTime());
        bundle.putLong("endTime", mChildCourseAdapter.getItem(position).getEndTime());

        intent.putExtras(bundle);
        intent.setClass(getActivity(), CourseResourceActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull-down is allowed only when no load-more is running and the overlay holds no loading
        // view. In that case the header is hidden. Otherwise checkContentCanBePulledDown decides,
        // based on whether the list can be pulled down.
        boolean canDoRefresh = false;
        if (!mIsLoading) {
            if (mLayoutContainer.findViewById(R.id.iv_loadding) != null) {
                header.setVisibility(View.INVISIBLE);
            } else {
                header.setVisibility(View.VISIBLE);
                canDoRefresh = PtrDefaultHandler.checkContentCanBePulledDown(frame, mCourseLv, header);
            }
        }
        return canDoRefresh;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // The result arrives later as an event and is handled in onEventMainThread.
        mCourseFragmentBiz.refresh();
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Blocks pull-down until an event arrives while the type is 258.
        mIsLoading = true;
        mCourseFragmentBiz.loadmore();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cal_fab:
                // The calendar opens only after a non-empty child id is set, and it receives that
                // id as its argument.
                if (mCourseFragmentBiz.getChildId() != null && !"".equals(mCourseFragmentBiz.getChildId())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("childId", mCourseFragmentBiz.getChildId());
                    mCalDialogFragment = CalendarDialogFragment.getInstance();
                    mCalDialogFragment.setArguments(bundle);
                    Log.d(TAG, "set arguments");
                    mCalDialogFragment.show(getFragmentManager(), CalendarDialogFragment.TAG);
                }
                break;
        }
    }
}
