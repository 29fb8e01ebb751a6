/*
 * Join-a-class screen: the parent types a class code, ClazzManagePresenter confirms it, and on
 * success BindChildActivity opens with that code under request 21. When the child screen returns
 * RESULT_OK, this screen also returns RESULT_OK and closes, so the whole join flow ends together.
 * At start, checkHasClazzs drives showHasClazz, which decides whether the header's right button
 * links to the class list.
 */
package com.prirator.android.mt.parent.activity.children.clazz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.biz.children.clazz.ClazzManagePresenter;
import com.prirator.android.mt.parent.biz.children.clazz.IClazzManageView;

/**
 * 加入班级activity
 */
public class ClazzManageActivity extends BaseActivity<ClazzManagePresenter> implements
        View.OnClickListener, IClazzManageView {

    private Button mJoinClazzBtn;

    private EditText mClazzCodeEdt;

    @Override
    public int getLayoutId() {
        return R.layout.activity_clazz_manage;
    }

    @Override
    public void initViews(Context context, View container, Bundle saveInstanse) {
        mJoinClazzBtn = (Button) findViewById(R.id.join_class_btn);
        mClazzCodeEdt = (EditText) findViewById(R.id.clazz_code_et);

    }

    @Override
    public void initListeners() {
        mJoinClazzBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mHeader.setActionTitle(getName());
        presenter = new ClazzManagePresenter(true);
        presenter.attachView(this);
        // The boolean result is ignored here; the header is set through the showHasClazz callback.
        presenter.checkHasClazzs();
    }

    @Override
    public String getName() {
        return getString(R.string.join_clazz);
    }

    @Override
    public void showHasClazz(boolean isHasClazz) {
        // With classes joined, the header offers the class list.
        if (isHasClazz) {
            // Setting the right text makes the button the entry point to ClazzsListActivity
            // through rightBtnClick.
            mHeader.setActionRightTxt(getString(R.string.clazz_list));
        } else {
            mHeader.setActionRightVisible(View.GONE);
        }
    }

    @Override
    public void rightBtnClick() {
        showClazzList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.join_class_btn:
            String code = mClazzCodeEdt.getText().toString();
            // A blank code is rejected locally with a toast and no request is sent.
            if (GeneralUtils.isNullOrEmpty(code)) {
                mLayerHelper.showToastFail(R.string.input_clazz_code);
                return;
            }
            presenter.confirmClazzCode(code);
            break;

        default:
            break;
        }
    }

    @Override
    public void showNetErrorToast(int netStatus) {
        mLayerHelper.showToastFail(netStatus);
    }

    @Override
    public void showConfirmingCode(int status) {
        // The spinner stays up until confirmFail, clazzCodeNotExist or confirmSuccess hides it.
        mLayerHelper.showTurningView(status);
    }

    @Override
    public void confirmFail(int errorCode) {
        mLayerHelper.hideTurningView();
        mLayerHelper.showToastFail(errorCode);
    }

    @Override
    public void clazzCodeNotExist(int status) {
        mLayerHelper.hideTurningView();
        mLayerHelper.showToastFail(status);
    }

    @Override
    public void confirmSuccess(String clazzCode) {
        mLayerHelper.hideTurningView();
        bindChildActivity(clazzCode);
    }

    private void showClazzList() {
        // 已加入班级时显示班级列表
        if (presenter.checkHasClazzs()) {
            startActivity(ClazzsListActivity.class, new Bundle());
        }
    }

    private void bindChildActivity(String clazzCode) {
        Bundle b = new Bundle();
        b.putString("clazzCode", clazzCode);
        // Request code 21 is matched in onActivityResult below.
        startActivityForResult(BindChildActivity.class, 21, b);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome leaves this screen open, so the parent can try another code.
        if (requestCode == 21 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.fk_slide_in_from_left,
                    R.anim.fk_slide_out_to_right);
        }
    }
}
