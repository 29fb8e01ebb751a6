/*
 * Shows a child's course schedule: createInit sets the layout and header listeners, then attaches
 * a CourseFragment under the tag "course_fragment", reusing any fragment the manager already
 * holds. setChildName has no effect until completeInit runs; after that it stores the child and,
 * when more than one child exists, shows the arrow and lets the title open a child picker popup.
 * Picking a child tells the course fragment to show that child, updates the title and closes the
 * popup and any day view. onDateSelected adds a DayCourseFragment over the hidden course fragment
 * on the back stack.
 */
package com.prirator.android.mt.parent.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseFragmentActivity;
import com.prirator.android.mt.parent.activity.interfaces.ICourseActivityListener;
import com.prirator.android.mt.parent.adapter.ChildChooseAdapter;
import com.prirator.android.mt.parent.fragment.CourseFragment;
import com.prirator.android.mt.parent.fragment.DayCourseFragment;
import com.prirator.android.mt.parent.model.UserExt;
import com.prirator.android.mt.parent.util.TimeHelper;

import java.util.Date;
import java.util.List;

public class ChildCourseActivity extends AbstractBaseFragmentActivity implements View.OnClickListener, ICourseActivityListener{

    private final String TAG = ChildCourseActivity.class.getSimpleName();
    private FragmentManager mFragmentManager;
    private CourseFragment mCourseFragment;
    private DayCourseFragment mDayCourseFragment;
    private PopupWindow mPopupWindow;
    private ImageView mChooseIv;
    private LinearLayout mLayoutHeaderLl;
    private TextView mTitleTv;
    private String mChildName;
    private String mChildId;
    /**
     * Stays false until setChildName sees more than one child, and is never reset; while it is
     * false, title and arrow taps do nothing.
     */
    private boolean mTitleCanChoose = false;
    /**
     * Set only by completeInit; it blocks setChildName until then.
     */
    private boolean mInitFinished = false;
    /**
     * Refilled on each chooseChild call and read by the item click listener, so a clicked position
     * indexes the same list the adapter was given.
     */
    private List<UserExt.Child> children;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_child_course);
        initView();
        showDefaultCourse();
    }

    /**
     * Looking the fragment up by tag first keeps a recreated activity from adding a second
     * CourseFragment; it also stores mFragmentManager, which onDateSelected needs.
     */
    private void showDefaultCourse(){
        mFragmentManager = getSupportFragmentManager();
        mCourseFragment = (CourseFragment) mFragmentManager.findFragmentByTag("course_fragment");
        if (mCourseFragment == null) {
            mCourseFragment = (CourseFragment) CourseFragment.getInstance();
            mFragmentManager.beginTransaction().add(R.id.container, mCourseFragment, "course_fragment").commit();
        }
    }

    private void initView(){
        mTitleTv = (TextView)findViewById(R.id.tv_title);
        mChooseIv = (ImageView)findViewById(R.id.choose_iv);
        mLayoutHeaderLl = (LinearLayout)findViewById(R.id.layout_header_ll);
        LinearLayout mBackLl = (LinearLayout)findViewById(R.id.ll_back);

        mTitleTv.setOnClickListener(this);
        mChooseIv.setOnClickListener(this);
        mBackLl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The title and the arrow share one toggle: a tap while the popup is showing dismisses it,
        // and otherwise it opens the picker under the header.
        switch(v.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_title:
            case R.id.choose_iv:
                if(mTitleCanChoose) {
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        if (mPopupWindow != null) {
                            mPopupWindow.dismiss();
                        }
                    } else {
                        chooseChild(mLayoutHeaderLl);
                    }
                }
                break;
        }
    }

    /**
     * Does nothing when the model has no children; otherwise it builds a full-size popup below the
     * given view and marks the current mChildId in the adapter.
     */
    private void chooseChild(View v){
        Log.d(TAG, "chooseChild");
        children = MTApplication.getModel().getChildrenList();
        if(children != null && children.size() != 0){
            View childListView = LayoutInflater.from(this).inflate(R.layout.common_choose_lv, null);
            final ListView childLv = (ListView)childListView.findViewById(R.id.common_lv);
            ChildChooseAdapter childChooseAdapter = new ChildChooseAdapter(children, mChildId, this);
            childLv.setAdapter(childChooseAdapter);
            childLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(children != null && children.size() != 0){
                        Log.d(TAG,"chooseChild-->choose child:"+children.get(position).getName());
                        mCourseFragment.showChildCourse(children.get(position).getId(),children.get(position).getName());
                        setChildName(children.get(position).getName(), children.get(position).getId());
                        mPopupWindow.dismiss();
                        if(mDayCourseFragment != null)
                            mDayCourseFragment.dismiss();
                    }
                }
            });
            // Tapping the popup's root view outside the list rows closes it.
            childListView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mPopupWindow != null && mPopupWindow.isShowing())
                        mPopupWindow.dismiss();
                }
            });
            // The arrow turns from 0 to 180 degrees on open, and the dismiss listener turns it
            // from 180 to 360, which looks the same as its starting point.
            setLoadAnimator();
            mPopupWindow = new PopupWindow(childListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
            mPopupWindow.showAsDropDown(v);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    retLoadAnimator();
                }
            });
        }
    }

    private void setLoadAnimator() {
        mChooseIv.setRotation(0);
        mChooseIv.animate().rotation(180).setDuration(500).start();
    }

    private void retLoadAnimator(){
        mChooseIv.setRotation(180);
        mChooseIv.animate().rotation(360).setDuration(500).start();
    }

    /**
     * All three branches set the same title text; only the case with more than one child shows the
     * arrow and enables choosing, and nothing hides the arrow again.
     */
    @Override
    public void setChildName(String childName, String childId){
        if(mInitFinished){
            List<UserExt.Child> children = MTApplication.getModel().getChildrenList();
            mChildName = childName;
            mChildId = childId;
            if(children != null && children.size() == 1){ // 只有一个孩子
                mTitleTv.setText(childName + getString(R.string.de_course));
            }else if(children != null && children.size() > 1){ // 多个孩子 最前面有个箭头
                mTitleTv.setText(childName + getString(R.string.de_course));
                mChooseIv.setVisibility(View.VISIBLE);
                mTitleCanChoose = true;
            }else{
                mTitleTv.setText(childName + getString(R.string.de_course));
            }
        }
    }

    @Override
    public void completeInit() {
        mInitFinished =true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // 跳转到单日课程界面
    public void onDateSelected(Date date) {
        mDayCourseFragment = DayCourseFragment.getInstance();
        Bundle args = new Bundle();
        String dateStr = TimeHelper.formatDate(date, "yyyy-MM-dd");
        args.putString("currentDay",dateStr);
        args.putString("childId", mChildId);
        args.putString("childName", mChildName);
        mDayCourseFragment.setArguments(args);
        mFragmentManager.beginTransaction().hide(mCourseFragment).add(R.id.container, mDayCourseFragment).addToBackStack(null).commit();
    }

    /**
     * Returns the screen name from a string resource.
     */
    @Override
    public String getName() {
        return getString(R.string.my_course);
    }
}
