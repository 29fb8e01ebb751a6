/*
 * Shows the parent's classes with their bound children and lets the parent unbind a child after a
 * confirmation dialog. ChildrenListPresenter loads the data in initData and again when the loading
 * view's refresh is used, answering through showLoadingData, showGetClazzsError, childrenEmpty or
 * showClazzs. The adapter gets this activity as its click listener, so an unbind tap arrives in
 * onClick with the row's Clazz in the view tag. The progress dialog and toast callbacks are
 * invoked by the presenter.
 */
package com.prirator.android.mt.parent.activity.children.clazz;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.activity.personprofile.ChildrenAdapter;
import com.prirator.android.mt.parent.bean.invite.Clazz;
import com.prirator.android.mt.parent.biz.children.clazz.ChildrenListPresenter;
import com.prirator.android.mt.parent.biz.children.clazz.IChildrenListView;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.view.dialog.SFAlertDialog;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;

import java.util.List;

/**
 * 我的班级与孩子
 */
public class ChildrenListActivity extends BaseActivity<ChildrenListPresenter> implements
        View.OnClickListener, IChildrenListView, SFLoadingView.LoadingRefreshListener {

    private ChildrenAdapter childrenAdapter;

    private ListView mLvChildren;

    @Override
    public int getLayoutId() {
        return R.layout.activity_children_list;
    }

    @Override
    public void initViews(Context context, View containerView, Bundle saveInstance) {
        mLvChildren = (ListView) findViewById(R.id.lv_children);
    }

    @Override
    public void initListeners() {
        mLoadView.setRefreshListener(this);
    }

    @Override
    public void initData() {
        // The presenter is created and attached before its first load so that its callbacks reach
        // this view.
        presenter = new ChildrenListPresenter(true);
        presenter.attachView(this);
        mHeader.setActionTitle(getName());
        presenter.initData();
    }

    @Override
    public String getName() {
        return getString(R.string.child_and_class);
    }

    @Override
    public void showLoadingData(int msg) {
        mLoadView.showLoading(msg);
    }

    @Override
    public void showGetClazzsError(int msg) {
        mLoadView.showErr(msg, R.string.clickrefresh);
    }

    @Override
    public void childrenEmpty() {
        // showClazzs hides the loading view with setGone, so it is made visible again before the
        // empty state is shown after a refresh.
        mLoadView.setVisibility(View.VISIBLE);
        mLoadView.showEmpty(R.string.no_child_info);

    }

    @Override
    public void showClazzs(List<Clazz> clazzList) {
        mLoadView.setGone();
        // A fresh adapter is built on each successful load, taking this activity as both context
        // and click listener for the unbind buttons.
        childrenAdapter = new ChildrenAdapter(this, this, clazzList);
        mLvChildren.setAdapter(childrenAdapter);
    }

    @Override
    public void showLoading(int status) {
        mLayerHelper.showProgressDialog(status);
    }

    @Override
    public void hideLoading() {
        mLayerHelper.hideProgressDialog();
    }

    @Override
    public void alertWarningToast(int status) {
        ToastUtil.showFocusToast(this, status);
    }

    @Override
    public void alertWarningToast(String status) {
        ToastUtil.showFocusToast(ChildrenListActivity.this, status);
    }

    @Override
    public void showToastOK(int status) {
        ToastUtil.showOkToast(ChildrenListActivity.this, status);
    }

    @Override
    public void doRefresh() {
        // Refresh repeats the full initial load.
        presenter.initData();
    }

    /**
     * 确认后解除与孩子的绑定
     */
    private void showUnBindDialog(final Clazz clazz) {
        // A missing tag yields null, and then no dialog is shown.
        if (clazz == null) {
            return;
        }
        // The confirmation text is formatted with the student's name.
        String mContent = getString(R.string.ready_to_unbind, clazz.getStudentName());
        SFAlertDialog mAlertDialog = new SFAlertDialog(this, mContent,
                SFAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO);
        mAlertDialog.setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener() {

            @Override
            public void clickOk(String inputText, int num) {
                // Unbinding is keyed by the student id held in the same Clazz object.
                presenter.unBindChild(clazz.getStudentId());
            }

            @Override
            public void clickCancel(int num) {
            }

            @Override
            public void singleOk(String inputText, int num) {

            }
        });
        mAlertDialog.showDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_unbind_child:
            // The clicked view's tag must hold the row's Clazz; any other type fails the cast.
            showUnBindDialog((Clazz) v.getTag());
            break;

        default:
            break;
        }

    }
}
