/*
 * Opens a course resource detail screen from the launching intent's extras. The file name, when
 * present, becomes the header title. Whether a selfRate extra is present decides between the
 * practice fragment and the file fragment, and the whole extras bundle becomes that fragment's
 * arguments.
 */
package com.prirator.android.mt.parent.activity.mycourse.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;

/**
 * 教学资源详情
 */
public class CourseResDetailActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_resource_detail;
    }

    @Override
    public String getName() {
        return "教学资源详情";
    }

    @Override
    public void initViews(Context context, View v, Bundle savedInstanceState) {
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {
        // With no extras, nothing is added and the screen stays empty.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            String fileName = bundle.getString("fileName");
            if (GeneralUtils.isNotNullOrEmpty(fileName)) {
                mHeader.setActionTitle(fileName);
            }
            String selfRate = bundle.getString("selfRate");
            // Only a missing selfRate selects the file view. Any value, even an empty one, selects
            // practice, where the fragment shows an empty rate as 0.
            if (null == selfRate) { // 文件资源
                showOpenFileFragment(bundle);
            } else { // 课后练习
                showCoursePracticeDetail(bundle);
            }
        }
    }

    private void showCoursePracticeDetail(Bundle bundle) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, CoursePracticeDetailFragment.newInstance(bundle))
                .commit();
    }

    private void showOpenFileFragment(Bundle bundle) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, OpenFileFragment.newInstance(bundle))
                .commit();
    }


}
