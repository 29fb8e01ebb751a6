/*
 * Shows school name, class name and class code for a Clazz passed as the serializable "clazz"
 * extra. initData hands the object to ClazzInfoPresenter, which calls showSchoolName,
 * showClazzName and showClazzCode back to fill the three text views.
 */
package com.prirator.android.mt.parent.activity.children.clazz;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.bean.invite.Clazz;
import com.prirator.android.mt.parent.biz.children.clazz.ClazzInfoPresenter;
import com.prirator.android.mt.parent.biz.children.clazz.IClazzInfoView;

/**
 * 班级详情
 */
public class ClazzInfoActivity extends BaseActivity<ClazzInfoPresenter> implements View.OnClickListener,
        IClazzInfoView {

    private TextView mSchoolTv;

    private TextView mClazzTv;

    private Button mQuitClazzBtn;

    private TextView mClazzCodeTv;

    private Clazz mClazz;

    @Override
    public int getLayoutId() {
        return R.layout.activity_clazz_info;
    }

    @Override
    public void initViews(Context context, View container, Bundle saveInstanse) {
        mSchoolTv = (TextView) findViewById(R.id.school_tv);
        mClazzTv = (TextView) findViewById(R.id.clazz_name_tv);
        mClazzCodeTv = (TextView) findViewById(R.id.clazz_code_tv);
        mQuitClazzBtn = (Button) findViewById(R.id.quit_clazz_btn);

    }

    @Override
    public void initListeners() {
        mQuitClazzBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The presenter is attached before the extra is read so its display callbacks land on this
        // view.
        presenter=new ClazzInfoPresenter(true);
        presenter.attachView(this);
        mHeader.setActionTitle(getName());
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // Without extras mClazz stays null, and that null is still passed to the presenter
            // below.
            mClazz = (Clazz) bundle.getSerializable("clazz");
        }
        presenter.showClazzInfo(mClazz);
    }

    @Override
    public String getName() {
        return getString(R.string.clazz_info);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.quit_clazz_btn:
            break;

        default:
            break;
        }

    }

    @Override
    public void showSchoolName(String schoolName) {
        // Each show method only sets text; choosing and formatting the values is left to the
        // presenter.
        mSchoolTv.setText(schoolName);
    }

    @Override
    public void showClazzName(String clazzName) {
        mClazzTv.setText(clazzName);
    }

    @Override
    public void showClazzCode(String clazzCode) {
        mClazzCodeTv.setText(clazzCode);
    }

}
