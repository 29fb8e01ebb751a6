/*
 * Collects a child's identity number and name for a chosen school during sign-up. newInstance
 * stores the School in the arguments. initData creates a FillIdentityInfoPresenter, attaches this
 * fragment as its view and hands it the school. The presenter talks back through the
 * IFillIdentityInfoView callbacks to fill the school labels, show or hide loading, and show error
 * toasts. The next button trims both inputs and passes them to validateIdentifyInfo. The header,
 * keyboard and loading calls all cast getActivity() to FreshmanSignUpActivity, so that activity
 * must be the host.
 */
package com.prirator.android.mt.parent.activity.children.signup;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseFragment;
import com.prirator.android.mt.parent.bean.children.signup.ApplicantBaseInfo;
import com.prirator.android.mt.parent.bean.children.signup.School;
import com.prirator.android.mt.parent.biz.children.signup.FillIdentityInfoPresenter;
import com.prirator.android.mt.parent.biz.children.signup.IFillIdentityInfoView;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.util.ToastUtil;

/**
 * 填写身份信息
 */

public class FillIdentityInfoFragment extends BaseFragment<FillIdentityInfoPresenter> implements IFillIdentityInfoView{

    /**
     * Argument key under which newInstance stores the School and initData reads it back.
     */
    static final String EXTRA_SCHOOL = "extra_key_school";

    private TextView mSchoolNameTv;
    private TextView mSchoolCodeTv;
    private EditText mChildIdentifyCardEt;
    private EditText mChildNameEt;
    private TextView mEndTimeTv;
    private Button mNextBtn;

    public static FillIdentityInfoFragment newInstance(School school) {
        FillIdentityInfoFragment fragment = new FillIdentityInfoFragment();
        Bundle bundle = new Bundle();
        // The School goes into the arguments Bundle, so it must be Serializable, and it survives
        // the fragment being recreated.
        bundle.putSerializable(EXTRA_SCHOOL, school);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initViews(Context context, View rootView, Bundle savedInstanceState) {
        mSchoolNameTv = rootView.findViewById(R.id.school_name_tv);
        mSchoolCodeTv = rootView.findViewById(R.id.school_code_tv);
        mChildIdentifyCardEt = rootView.findViewById(R.id.child_identify_num_et);
        mChildNameEt = rootView.findViewById(R.id.child_name_et);
        mEndTimeTv = rootView.findViewById(R.id.end_time_tv);
        mNextBtn = rootView.findViewById(R.id.next_btn);
    }

    @Override
    public void initData() {
        // A new presenter is built on each initData call and must be attached before initSchool,
        // which may call back into this view.
        presenter = new FillIdentityInfoPresenter(false);
        presenter.attachView(this);

        // If the arguments or the school are missing, the presenter never gets a school and the
        // school labels keep their layout contents.
        if(null != getArguments()){
            School school = (School) getArguments().getSerializable(EXTRA_SCHOOL);
            if (null != school){
                presenter.initSchool(school);
            }
        }

    }

    @Override
    public void initListeners() {
        // The fragment itself is the listener, and onClick dispatches on the view id.
        mNextBtn.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_fill_identity_info;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Repeated on each start so the shared header shows this page's title and hides the right
        // action again.
        updateActivityActionTitle();
        hideRightTxt();
    }

    private void updateActivityActionTitle(){
        ((FreshmanSignUpActivity)getActivity()).mHeader.setActionTitle(getName());
    }

    private void hideRightTxt(){
        ((FreshmanSignUpActivity)getActivity()).mHeader.setActionRightVisible(View.INVISIBLE);
        ((FreshmanSignUpActivity)getActivity()).mHeader.setRightActionEnableStatus(false);
    }

    @Override
    public String getName() {
        return getString(R.string.fill_identify_info);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The keyboard is hidden first, then the trimmed inputs go to the presenter to be checked.
        if (id == R.id.next_btn) {// 下一步
            ((FreshmanSignUpActivity)getActivity()).hideKeyboard(v);
            presenter.validateIdentifyInfo(getChildID(), getChildName());
        }
    }

    private String getChildID() {
        // Trimming turns input of only spaces into an empty string before validation.
        return mChildIdentifyCardEt.getText().toString().trim();
    }

    private String getChildName() {
        return mChildNameEt.getText().toString().trim();

    }


    @Override
    public void showErrorToast(int resId) {
        // This variant takes a string resource id, and the overload below takes ready text; both
        // show a focus toast on the host activity.
        ToastUtil.showFocusToast(getActivity(),resId);
    }

    @Override
    public void showErrorToast(String msg) {
        ToastUtil.showFocusToast(getActivity(),msg);
    }

    /**
     * Loading is shown by the host activity with the data_loading text.
     */
    @Override
    public void showLoading() {
        ((FreshmanSignUpActivity)getActivity()).showLoading(R.string.data_loading);
    }

    @Override
    public void hideLoading() {
        ((FreshmanSignUpActivity)getActivity()).hideLoading();
    }

    @Override
    public void signUpForSchool(School school, ApplicantBaseInfo applicantBaseInfo, boolean isSignUpSuccess) {
        // isSignUpSuccess picks the operation: CONFIRM_FORM_INFO when true, FILL_FORM when false.
        Constants.SignUpOperation jumpTo;
        if (isSignUpSuccess){
            jumpTo = Constants.SignUpOperation.CONFIRM_FORM_INFO;
        }else {
            jumpTo = Constants.SignUpOperation.FILL_FORM;
        }
    }

    @Override
    public void showSchoolInfo(String schoolName, String schoolCode, String endTime) {
        // The three values are shown exactly as passed, with no formatting done here.
        mSchoolNameTv.setText(schoolName);
        mSchoolCodeTv.setText(schoolCode);
        mEndTimeTv.setText(endTime);
    }
}
