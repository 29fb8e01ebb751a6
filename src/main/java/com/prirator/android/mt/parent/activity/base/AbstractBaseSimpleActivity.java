/*
 * Gives simple screens a shared title bar with a back button and an optional right-side text
 * button. onCreate sets the layout from getContentView, calls initView, binds the three title-bar
 * views and their clicks, calls initData, and then shows getName as the title. Clicks on back or
 * on the right text go to back and rightMenuClick; clicks on any other view pass their id to the
 * abstract onClick(int). Opening and leaving screens use horizontal slide animations.
 */
package com.prirator.android.mt.parent.activity.base;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;

/**
 * 描述: 用于统一简单Activity样式，含标题和返回键
 * 
 */
public abstract class AbstractBaseSimpleActivity extends AbstractBaseActivity implements View.OnClickListener {


    public LinearLayout mBackLl;
    public TextView mTitleTv;
    public TextView mRightTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate already calls createInit, so createInit runs before the layout
        // below is set and can't find views yet.
        super.onCreate(savedInstanceState);
        this.setContentView(getContentView());
        initView();
        // The layout must contain ll_back, tv_title and tv_right; otherwise the setOnClickListener
        // calls below throw.
        mBackLl = (LinearLayout) findViewById(R.id.ll_back);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mRightTv = (TextView) findViewById(R.id.tv_right);
        // 绑定事件
        mBackLl.setOnClickListener(this);
        mRightTv.setOnClickListener(this);

        initData();

        // 设置当前页面名称
        setTitle(getName());

    }

    /**
     * 获取view
     * 
     * @return 布局资源id
     */
    public abstract int getContentView();

    /**
     * 数据初始化
     */
    public abstract void initData();

    /**
     * 初始化控件
     */
    public abstract void initView();

    /**
     * 点击事件
     * 
     * @param viewID viewID
     */
    public abstract void onClick(int viewID);

    /**
     * 右侧点击事件
     */
    public void rightMenuClick() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_back:
            back();
            break;
        case R.id.tv_right:
            rightMenuClick();
            break;
        default:
            onClick(v.getId());
            break;
        }
    }

    @Override
    public void openActivityForResult(Class<?> pageClass, Bundle bundle,int requestCode) {
        super.openActivityForResult(pageClass, bundle,requestCode);
        // overridePendingTransition has to follow the start call directly to apply to it.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    @Override
    public void openActivity(Class<?> pageClass, Bundle bundle) {
        super.openActivity(pageClass, bundle);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }


    /**
     * 默认行为是finish当前activity
     */
    public void back() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    /**
     * 设置系统返回键默认返回调用方法
     */

    @Override
    public void onBackPressed() {
        // By default super.onBackPressed already finishes the activity; back() then applies the
        // reverse slide animation.
        super.onBackPressed();
        back();
    }

    /**
     * An overload that takes a String, not an override of Activity.setTitle; it writes to the
     * custom title view instead of the window title.
     */
    public void setTitle(String title) {
        mTitleTv.setText(title);
    }
    
    /**
     * 设置右边是否显示
     * @param visiablity
     */
    public void setmRightTvVisiablity(int visiablity) {
        mRightTv.setVisibility(visiablity);
    }



}
