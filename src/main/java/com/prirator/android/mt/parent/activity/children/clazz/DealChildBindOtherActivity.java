/*
 * BaseActivity subclass whose hooks return 0 for the layout id and null for the name and do
 * nothing else; BindChildActivity handles the bound-elsewhere case itself through an action
 * dialog.
 */
package com.prirator.android.mt.parent.activity.children.clazz;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.prirator.android.mt.parent.activity.base.BaseActivity;

/**
 * 处理孩子被其他班级绑定的activity
 */
public class DealChildBindOtherActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initViews(Context context, View container, Bundle saveInstanse) {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {

    }

    @Override
    public String getName() {
        return null;
    }

}
