/*
 * First page of the sign-up flow. The user types a school code, and tapping confirm hides the
 * keyboard and hands the trimmed code to the presenter for validation. The presenter answers
 * through the view methods, which forward to FreshmanSignUpActivity to open the brochure or
 * enroll-list page, show the shared progress dialog or toast errors. The row that opens the entry
 * records starts disabled with a pressed-style icon and becomes usable only after the presenter
 * calls enableOpenEntryRecords. Each activity call casts getActivity(), so the fragment must be
 * hosted by FreshmanSignUpActivity.
 */
package com.prirator.android.mt.parent.activity.children.signup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseFragment;
import com.prirator.android.mt.parent.biz.children.signup.IVerifySchoolCodeView;
import com.prirator.android.mt.parent.biz.children.signup.VerifySchoolCodePresenter;
import com.prirator.android.mt.parent.util.ToastUtil;

/**
 * 验证码fragment
 */

public class VerifySchoolCodeFragment extends BaseFragment<VerifySchoolCodePresenter> implements View.OnClickListener,
        View.OnTouchListener, IVerifySchoolCodeView {

    private EditText mSchoolCodeEt;
    private LinearLayout mSurell;
    private LinearLayout mShowSchoolListLl;
    private TextView mShowTv;
    private ImageView mShowIv;
    private TextView mServicePhoneTv;

    public static VerifySchoolCodeFragment newInstance() {
        VerifySchoolCodeFragment fragment = new VerifySchoolCodeFragment();

        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_verify_school_code;
    }

    @Override
    public void initViews(Context context, View view, Bundle savedInstanceState) {
        mSchoolCodeEt = (EditText) view.findViewById(R.id.et_school_code_input);
        mSurell = (LinearLayout) view.findViewById(R.id.ll_sure);
        mServicePhoneTv = (TextView) view.findViewById(R.id.service_phone_tv);
        mShowSchoolListLl = (LinearLayout)view.findViewById(R.id.ll_show_registed_schools);
        mShowIv = (ImageView) view.findViewById(R.id.show_school_list_iv);
        mShowTv = (TextView) view.findViewById(R.id.show_school_list_tv);
    }

    @Override
    public void initListeners() {
        mSurell.setOnClickListener(this);
        mServicePhoneTv.setOnClickListener(this);
        mShowSchoolListLl.setOnTouchListener(this);
    }

    @Override
    public void initData() {
        presenter = new VerifySchoolCodePresenter(true);
        presenter.attachView(this);
        presenter.querySchoolEnrollments();
        // Android delivers touch events to an OnTouchListener only while its view is enabled, so
        // onTouch receives nothing until enableOpenEntryRecords turns the row back on.
        mShowSchoolListLl.setEnabled(false);
        mShowTv.setEnabled(false);
        mShowIv.setEnabled(false);
        mShowIv.setImageResource(R.drawable.enroll_icon_view_pressed);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start so the shared activity header shows this page's title, with its
        // right-hand action hidden and disabled.
        updateActivityActionTitle();
        hideRightTxt();
    }

    private void hideRightTxt() {
        mHeader.setActionRightVisible(View.INVISIBLE);
        mHeader.setRightActionEnableStatus(false);
    }

    private void updateActivityActionTitle() {
        mHeader.setActionTitle(getName());
    }

    @Override
    public String getName() {
        return getString(R.string.freshman_registration);
    }

    @Override
    public void rightBtnClick() {
        // no implementation
    }

    @Override
    public void leftBtnClick() {
        ((FreshmanSignUpActivity)getActivity()).leftBtnClick();
    }

    private String getSchoolCode(){
        // Trimming means " 1234 " is sent as "1234", and an input of only spaces reaches the
        // presenter as an empty string.
        String schoolCode = mSchoolCodeEt.getText().toString().trim();
        return schoolCode;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_sure:
                ((FreshmanSignUpActivity)getActivity()).hideKeyboard(view);
                // The keyboard is hidden before validation starts, so the input is dismissed
                // whatever the presenter then shows.
                presenter.validateSchoolCode(getSchoolCode());
                break;
           case R.id.service_phone_tv:
               callSignUpServiceHotline();
               break;
        }
    }

    private void callSignUpServiceHotline() {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call,
        // so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.signup_service_dial)));
        startActivity(intent);
    }

    @Override
    public void showLoading() {
        ((FreshmanSignUpActivity)getActivity()).showLoading(R.string.data_loading);
    }

    @Override
    public void hideLoading() {
        ((FreshmanSignUpActivity)getActivity()).hideLoading();
    }

    @Override
    public void enableOpenEntryRecords() {
        mShowSchoolListLl.setEnabled(true);
        mShowTv.setEnabled(true);
        mShowIv.setEnabled(true);
        // Switching to the normal icon undoes the pressed-style look set in initData, so the row
        // shows as usable.
        mShowIv.setImageResource(R.drawable.enroll_icon_view_normal);
    }

    @Override
    public void skipToAdmissionBrochure(String admissionContentTitle, String admissionContentsHtml, String
            schoolId, String schoolName) {
        ((FreshmanSignUpActivity)getActivity()).openAdmissionBrochurePage(admissionContentTitle, admissionContentsHtml,
                schoolId, schoolName);
    }

    @Override
    public void skipToEnrollList(String enrollListsStr, String schoolName) {
        ((FreshmanSignUpActivity)getActivity()).openEnrollListPage(enrollListsStr, schoolName);
    }

    @Override
    public void toastError(int resId) {
        ToastUtil.showFocusToast(getActivity(), resId);
    }

    @Override
    public void toastError(String message) {
        ToastUtil.showFocusToast(getActivity(), message);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // On release the normal colour and icon come back and the entry-record page is pushed, so
        // the page opens once per completed touch rather than on press.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            mShowTv.setTextColor(ContextCompat.getColor(getContext(), R.color.app_support_txt_color));
            mShowIv.setImageResource(R.drawable.enroll_icon_view_normal);
            ((FreshmanSignUpActivity)getActivity()).hideKeyboard(view);
            ((FreshmanSignUpActivity)getActivity()).openEntryRecord();
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            mShowTv.setTextColor(ContextCompat.getColor(getContext(), R.color.app_support_txt_color_pressed));
            mShowIv.setImageResource(R.drawable.enroll_icon_view_pressed);
        }
        // Returning true consumes the whole gesture, so the row's own click handling never runs
        // and this method is its only trigger.
        return true;
    }

}
