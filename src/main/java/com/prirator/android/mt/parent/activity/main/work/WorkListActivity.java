/*
 * Hosts a WorkFragment as the only content of a plain activity; it needs no views or listeners of
 * its own.
 */
package com.prirator.android.mt.parent.activity.main.work;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;

/**
 * 作业列表，主要用于主页用来展示的
 */
public class WorkListActivity extends BaseActivity {
    @Override
    public String getName() {
        return null;
    }

    @Override
    public void initViews(Context context, View root, Bundle savedInstanceState) {
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initData() {
        // 加载Fragment
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, WorkFragment.newInstance()).commit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_index_list;
    }
}
