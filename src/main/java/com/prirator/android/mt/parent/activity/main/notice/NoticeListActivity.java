/*
 * Hosts the notice list: the activity only supplies its layout and, in initData, puts a new
 * NoticeFragment into the fragment container, leaving all list behaviour to that fragment.
 */
package com.prirator.android.mt.parent.activity.main.notice;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;

/**
 * 通知列表
 *
 */
public class NoticeListActivity extends BaseActivity {
    
    @Override
    public int getLayoutId() {
        return R.layout.activity_index_list;
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initViews(Context context, View view, Bundle savedInstanceState) {

    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void initData() {
        // replace swaps out whatever fragment already sits in the container instead of stacking a
        // second one.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, NoticeFragment.newInstance()).commit();
    }

}
