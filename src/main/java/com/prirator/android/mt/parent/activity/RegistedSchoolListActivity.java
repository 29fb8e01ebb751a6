/*
 * Lists a child's school enrollments in an expandable list. Each group is one SchoolEnrollments
 * entry from the serializable "childRegistedSchools" extra, and its children are that entry's
 * schools. All groups are expanded once the adapter is set. Tapping a school opens
 * RegisteredSchoolInfoActivity with the entry's ID number and the school object, and leaving plays
 * a slide animation.
 */
package com.prirator.android.mt.parent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseExpandableListActivity;
import com.prirator.android.mt.parent.adapter.RegistedRecordListAdapter;
import com.prirator.android.mt.parent.bean.children.signup.SchoolEnrollments;

import java.util.ArrayList;

/**
 * 注册信息列表界面
 */
public class RegistedSchoolListActivity extends AbstractBaseExpandableListActivity implements
        View.OnClickListener, ExpandableListView.OnChildClickListener {
    private static final String TAG = RegistedSchoolListActivity.class.getSimpleName();
    private ExpandableListView mRecordLv;
    private LinearLayout mBackLl;
    private TextView mTitleTv;
    private RegistedRecordListAdapter mRegistedRecordListAdapter;
    private ArrayList<SchoolEnrollments> records = new ArrayList<SchoolEnrollments>();

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_school_list);

        // initView must run first, because initData sets text and an adapter on the views it looks
        // up.
        initView();

        initData();
    }

    private void initData() {
        mTitleTv.setText(getName());
        getRegistedRecordList();
    }

    private void initView() {
        mRecordLv = getExpandableListView();
        mBackLl = (LinearLayout) this.findViewById(R.id.ll_back);
        mTitleTv = (TextView) this.findViewById(R.id.tv_title);

        // 设置点击事件监听
        mBackLl.setOnClickListener(this);
        mRecordLv.setOnChildClickListener(this);
    }

    /**
     * 获取注册过的信息列表
     */
    private void getRegistedRecordList() {
        // Replaces the empty list the field started with by the list from the extras; the cast
        // expects an ArrayList of SchoolEnrollments.
        records =
                (ArrayList<SchoolEnrollments>) getIntent().getExtras().getSerializable(
                        "childRegistedSchools");
        mRegistedRecordListAdapter = new RegistedRecordListAdapter(this, records);
        mRecordLv.setVisibility(View.VISIBLE);
        mRecordLv.setAdapter(mRegistedRecordListAdapter);
        expandAllGroupView();
    }

    @Override
    public String getName() {
        return getString(R.string.registed_record);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                // 返回
                back();
                break;

            default:
                break;
        }
    }

    public void back() {
        finish();
        // Called after finish so that this close uses the slide-in-left / slide-out-right
        // animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        back();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
        Bundle bundle = new Bundle();

        // groupPosition indexes records and childPosition indexes that entry's getSchools() list;
        // returning true marks the click as consumed.
        bundle.putString("childId", records.get(groupPosition).getIdNumber());
        // 传递学校数据
        bundle.putSerializable("school", records.get(groupPosition).getSchools().get(childPosition));

        openActivity(RegisteredSchoolInfoActivity.class, bundle);
        return true;
    }

    /**
     * 扩展GroupView显示
     */
    private void expandAllGroupView() {
        // Does nothing when there is no adapter or no groups. Otherwise it expands each group from
        // 0 to count-1, so with 3 enrollments groups 0, 1 and 2 open and every school shows
        // without a tap.
        if (mRegistedRecordListAdapter != null && mRegistedRecordListAdapter.getGroupCount() != 0) {
            if (mRecordLv != null) {
                int count = mRegistedRecordListAdapter.getGroupCount();
                for (int pos = 0; pos < count; pos++)
                    mRecordLv.expandGroup(pos);
            }
        }
    }
}
