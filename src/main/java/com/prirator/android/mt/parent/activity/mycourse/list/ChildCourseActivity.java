/*
 * Screen for a child's course schedule. It hosts CourseFragment as the main list, lets the user
 * switch children from a header popup, and swaps in a DayCourseFragment when a date is picked in
 * the calendar dialog. ChildCoursePresenter holds the child list and the current child. The
 * activity forwards header clicks, child choices and fragment callbacks to the presenter and
 * applies the title and header state it asks for. Choosing a child updates the presenter, reloads
 * CourseFragment for that child and dismisses the day view if one was created.
 */
package com.prirator.android.mt.parent.activity.mycourse.list;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.biz.mycourse.list.ChildCoursePresenter;
import com.prirator.android.mt.parent.biz.mycourse.list.IChildCourseView;

import java.util.Date;

/**
 * 子页面功能，我的课程-课表页面
 */
public class ChildCourseActivity extends BaseActivity<ChildCoursePresenter> implements ChildChoosePopupWindow.ChildChooseListener, ICourseActivityListener,IChildCourseView {
    private ChildChoosePopupWindow mPopupWindow;

    private CourseFragment mCourseFragment;

    private DayCourseFragment mDayCourseFragment;

    private View mChooseIv;

    private FragmentManager mFragmentManager;

    private static final String COURSE_FRAGMENT_TAG = "course_fragment";

    @Override
    public int getLayoutId() {
        return R.layout.activity_child_course;
    }

    @Override
    public void initViews(Context context, View view, Bundle savedInstanceState) {
        mFragmentManager = getSupportFragmentManager();
        // Looks the fragment up by tag first, so that after the activity is recreated the restored
        // instance is reused instead of a second one being added.
        mCourseFragment = (CourseFragment) mFragmentManager.findFragmentByTag(COURSE_FRAGMENT_TAG);
        if (mCourseFragment == null) {
            mCourseFragment = (CourseFragment) CourseFragment.getInstance();
            mFragmentManager.beginTransaction().add(R.id.container, mCourseFragment, COURSE_FRAGMENT_TAG).commit();
        }
    }

    @Override
    public void initListeners() {
    }

    /**
     * 该Activity是FragmentActivity
     *
     * @return
     */
    @Override
    public boolean isFragmentActivity() {
        return true;
    }

    @Override
    public void initData() {
        // The presenter is built and attached here, and the header shows the generic title until
        // setCourseChildName replaces it with a child's name.
        presenter = new ChildCoursePresenter(false);
        presenter.attachView(this);
        mHeader.setActionTitle(getName());
    }

    @Override
    public String getName() {
        return getString(R.string.my_course);
    }

    /**
     * 点击孩子选择
     *
     * @param view
     */
    @Override
    public void chooseIvClick(View view) {
        this.mChooseIv = view;
        if (!presenter.isCanChoose()) {
            return;
        }
        // A new popup is built on every click, so it opens with the presenter's current child and
        // child list.
        mPopupWindow = new ChildChoosePopupWindow(ChildCourseActivity.this, view, mHeader.getAction_container(),
                presenter.getCurrentChildId(), presenter.getCurrentChildName(),
                this, presenter.getChildren());
        // Showing a window on a finishing activity fails, so the popup is skipped in that case.
        if(!isFinishing()) {
            mPopupWindow.show();
        }
    }

    /**
     * 点击指定日期
     * @param date
     */
    public void onDateSelected(Date date) {
        // A fresh DayCourseFragment is made for each picked date, with arguments the presenter
        // builds from that date.
        mDayCourseFragment = DayCourseFragment.getInstance();
        mDayCourseFragment.setArguments(presenter.getDayCourseFragemntBundle(date));
        // The list fragment is hidden, not removed, and the transaction goes on the back stack.
        // Back therefore removes the day view and shows the list again with its state kept.
        getSupportFragmentManager().beginTransaction().hide(mCourseFragment).add(
                R.id.container, mDayCourseFragment).addToBackStack(null).commit();
    }

    /**
     * 拿到IChildCourseView的孩子名字
     * @param currentChildName
     * @param currentChildId
     */
    @Override
    public void setChildName(String currentChildName, String currentChildId) {
        // The parameters arrive name first, but the presenter takes the id first.
        presenter.dealSetChildName(currentChildId, currentChildName);
    }

    @Override
    public void completeInit() {
        presenter.setInitTag(true);
    }

    @Override
    public void setTitleCanChoose() {
        mHeader.setChooseIvStatus(true);
    }

    @Override
    public void setCourseChildName(String currentChildName) {
        mHeader.setActionTitle(currentChildName + getString(R.string.de_course));
    }

    @Override
    public void chooseChild(String childId, String childName) {
        // Presenter state is updated before CourseFragment reloads for the new child.
        presenter.setmCurrentChildId(childId);
        presenter.dealSetChildName(childId, childName);
        mCourseFragment.showChildCourse(childId, childName);

        // The day view belongs to the previous child, so it is dismissed whenever one has been
        // created.
        if(GeneralUtils.isNotNull(mDayCourseFragment)) {
            mDayCourseFragment.dismiss();
        }
    }
}
