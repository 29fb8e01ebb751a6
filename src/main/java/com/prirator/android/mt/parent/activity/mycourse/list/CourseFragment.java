/*
 * Runs the main course list screen. initData builds a CourseFragmentPresenter, attaches this
 * fragment as its view, tells the host activity that setup is done and then starts the first load.
 * Pull-to-refresh and the retry action both lead to presenter.refresh, the retry only when a
 * network connection is present. The calendar button opens a CalendarDialogFragment filled with
 * the presenter's bundle. Child changes flow both ways: the activity asks through showChildCourse
 * and the presenter answers through showChild.
 */
package com.prirator.android.mt.parent.activity.mycourse.list;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.biz.mycourse.list.CourseFragmentPresenter;
import com.prirator.android.mt.parent.biz.mycourse.list.ICourseView;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;

import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class CourseFragment extends BaseCourseFragment<CourseFragmentPresenter> implements View
        .OnClickListener, AdapterView.OnItemClickListener, ICourseView, SFLoadingView.LoadingRefreshListener,
                                                                           LoadMoreHandler,
                                                                           PtrHandler {
    /*主页课程日历按钮*/
    private ImageView mCalIv;
    /*日历选择dialogFragment*/
    private CalendarDialogFragment mCalDialogFragment;
    /**
     * Set from the host activity in initData; the cast throws ClassCastException if that activity
     * does not implement ICourseActivityListener.
     */
    private ICourseActivityListener mICourseListener;

    public static Fragment getInstance() {
        Fragment fragment = new CourseFragment();
        return fragment;
    }

    @Override
    public void initViews(Context context, View root, Bundle savedInstanceState) {
        super.initViews(context, root, savedInstanceState);
        mCalIv = (ImageView) root.findViewById(R.id.cal_fab);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Relies on initViews having already assigned mCalIv.
        mCalIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The dialog opens only when the presenter allows it. presenter is created in initData, so
        // initData must have run before clicks arrive.
        if (mCalIv.equals(v) && presenter.isCanOpenCal()) {
            mCalDialogFragment = CalendarDialogFragment.getInstance();
            mCalDialogFragment.setArguments(presenter.getCalBundle());
            mCalDialogFragment.show(getFragmentManager(), CalendarDialogFragment.TAG);
        }
    }

    @Override
    public void initData() {
        super.initData();
        presenter = new CourseFragmentPresenter(true);
        presenter.attachView(this);
        mICourseListener = ((ICourseActivityListener) getActivity());
        mICourseListener.completeInit();

        presenter.refresh();
    }

    @Override
    public String getName() {
        return getString(R.string.my_course);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        presenter.refresh();
    }

    /**
     * 视图层展示当前孩子
     *
     */
    @Override
    public void showChild(String childId, String childName) {
        // The activity method takes the name first and the id second, the reverse of this method's
        // parameters.
        mICourseListener.setChildName(childName, childId);
    }
    /**
     * 通知视图层刷新，当异常点击刷新时，给出提示无网络
     */
    @Override
    public void doRefresh() {
        // Without a connection the no-network view is shown and no request is started.
        if (!NetworkUtil.isNetworkConnected()){
            showNoNet();
        } else {
            presenter.refresh();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_course;
    }

    public void showChildCourse(String childId, String childName) {
        presenter.showChildCourse(childId, childName);
    }
}
