package com.prirator.android.mt.parent.activity.dynamic;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;

/**
 * Hosts DynamicFragment in R.id.fragment_container. All list behavior lives in the fragment.
 */
public class DynamicListActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_index_list;
    }

    @Override
    public String getName() {
        return "动态列表";
    }

    @Override
    public void initViews(Context context, View contentView, Bundle savedInstanceState) {

    }

    @Override
    public void initData() {
        // A new fragment replaces the container contents each time initData runs.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, DynamicFragment.newInstance()).commit();
    }

    @Override
    public void initListeners() {

    }
}
