/*
 * Shows the entry records inside FreshmanSignUpActivity. initData takes the records from the host
 * activity's presenter, wraps them in EntryRecordListAdapter and expands every group. Because
 * initEntryRecordList uses mRecordLv, initViews must run before initData. Group clicks are
 * swallowed so groups stay expanded, while tapping a school sends that group's id number and the
 * school to the activity to open its detail. onStart resets the shared header each time the
 * fragment starts.
 */
package com.prirator.android.mt.parent.activity.children.signup;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseFragment;
import com.prirator.android.mt.parent.bean.children.signup.School;
import com.prirator.android.mt.parent.bean.children.signup.SchoolEnrollments;
import com.prirator.android.mt.parent.biz.children.signup.FreshmanSignUpPresenter;

import java.util.ArrayList;

/**
 * 入学记录列表
 */

public class EntryRecordListFragment extends BaseFragment implements ExpandableListView.OnChildClickListener {
    private ExpandableListView mRecordLv;
    private EntryRecordListAdapter mAdapter;

    public static EntryRecordListFragment newInstance() {
        return new EntryRecordListFragment();
    }

    @Override
    public void initViews(Context context, View rootView, Bundle savedInstanceState) {
        mRecordLv = rootView.findViewById(R.id.entry_record_list);
        mRecordLv.setOnChildClickListener(this);
        mRecordLv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Consuming the group click stops the list from collapsing or expanding a group on
                // tap, so every group stays in the state set by expandAllGroupView.
                return true;
            }
        });
    }

    @Override
    public void initData() {
        initEntryRecordList();
    }

    @Override
    public void initListeners() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_entry_records;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart so the shared header shows this page's title again whenever the fragment
        // starts.
        updateActivityActionTitle();
        hideRightTxt();
    }

    private void updateActivityActionTitle(){
        mHeader.setActionTitle(getName());
    }

    private void hideRightTxt(){
        // The right action is both hidden and disabled, so it can neither be seen nor triggered.
        mHeader.setActionRightVisible(View.INVISIBLE);
        mHeader.setRightActionEnableStatus(false);
    }

    private void initEntryRecordList() {
        // A detached fragment has no host to read records from, so nothing is loaded.
        if (null == getActivity()) {
            return;
        }
        // Requires the host to be FreshmanSignUpActivity; any other host makes this cast throw
        // ClassCastException.
        FreshmanSignUpPresenter presenter = ((FreshmanSignUpActivity)getActivity()).presenter;
        if (null == presenter) {
            return;
        }
        ArrayList<SchoolEnrollments> records = presenter.getChildrenSignUpRecords();
        mAdapter = new EntryRecordListAdapter(getContext(), records);
        mRecordLv.setVisibility(View.VISIBLE);
        // The adapter must be set before expandAllGroupView, because expandGroup positions refer
        // to the adapter's groups.
        mRecordLv.setAdapter(mAdapter);
        expandAllGroupView();
    }

    /**
     * 展开所有子项
     */
    private void expandAllGroupView() {
        // With no adapter or an empty record list, there is nothing to expand.
        if (mAdapter == null || mAdapter.getGroupCount() ==0) {
            return;
        }
        if (mRecordLv == null){
            return;
        }
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mRecordLv.expandGroup(i);
        }
    }

    /**
     * 得到title 内容
     */
    @Override
    public String getName() {
        return getString(R.string.entry_record);
    }

    /**
     * 学校的选择事件
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        // Takes the record's id number from getGroup, not the displayed user name.
        String idNumber = mAdapter.getGroup(groupPosition);
        School school = mAdapter.getChild(groupPosition, childPosition);
        ((FreshmanSignUpActivity)getActivity()).openEntryRecordDetail(idNumber, school);
        // Returning true marks the tap as handled.
        return true;
    }

    @Override
    public void leftBtnClick() {
        ((FreshmanSignUpActivity)getActivity()).leftBtnClick();
    }

    @Override
    public void rightBtnClick() {

    }
}
