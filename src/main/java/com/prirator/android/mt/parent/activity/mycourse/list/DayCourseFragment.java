/*
 * Shows the courses of a single day as a screen popped off the back stack when closed. initData
 * creates a DayCoursePresenter, hands it the fragment arguments and then refreshes, so the
 * arguments must be set before data setup runs. Pull-to-refresh and the retry action both call
 * presenter.refresh directly, without the network check that CourseFragment makes.
 */
package com.prirator.android.mt.parent.activity.mycourse.list;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.biz.mycourse.list.DayCoursePresenter;
import com.prirator.android.mt.parent.biz.mycourse.list.IDayCourseView;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * @desc 课程列表fragment
 */
public class DayCourseFragment extends BaseCourseFragment<DayCoursePresenter> implements IDayCourseView {

    /*返回按钮*/
    private ImageView mQuitIv;

    public static DayCourseFragment getInstance() {
        DayCourseFragment fragment = new DayCourseFragment();
        return fragment;
    }

    @Override
    public void initViews(Context context, View root, Bundle savedInstanceState) {
        super.initViews(context, root, savedInstanceState);
        mQuitIv = (ImageView) root.findViewById(R.id.quit_fab);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        mQuitIv.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        presenter = new DayCoursePresenter(false);
        presenter.attachView(this);
        //接受bundle数据
        presenter.initData(getArguments());

        presenter.refresh();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.equals(mQuitIv)) {
            dismiss();
        }
    }

    public void dismiss() {
        // Does nothing while the fragment is not visible, so a repeated or late click does not pop
        // another entry off the back stack.
        if (!isVisible()) {return;}
        getFragmentManager().popBackStack();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_day_course;
    }

    @Override
    public String getName() {
        return getString(R.string.one_day_course);
    }

    /**
     * 通知视图层刷新
     */
    @Override
    public void doRefresh() {
        presenter.refresh();
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        presenter.refresh();
    }


}
