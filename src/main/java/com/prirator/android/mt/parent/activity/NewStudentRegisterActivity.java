/*
 * Screen where a parent types a school code, sends it to NewStudentRegisterBiz for checking, and
 * reacts to the results delivered as Event values in onEventMainThread. initData creates the biz
 * object, asks it for the school list, and leaves the list entry disabled until
 * GET_REGISTED_SCHOOLS_SUCCESS arrives; tapping the entry after that opens
 * RegistedSchoolListActivity with the biz's records. A SCHOOL_REGISTERING result opens
 * FillIdentifyInfoActivity with the school held by the biz. initData touches the views, so
 * initView must have bound them first.
 */
package com.prirator.android.mt.parent.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseSimpleActivity;
import com.prirator.android.mt.parent.biz.NewStudentRegisterBiz;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.TurnMessageUtil;

import java.util.ArrayList;

public class NewStudentRegisterActivity extends AbstractBaseSimpleActivity {

    private final String TAG = NewStudentRegisterActivity.class.getSimpleName();

    private EditText mSchoolCodeEt;

    private Button mSureBtn;

    private NewStudentRegisterBiz mNewStudentRegisterBiz;

    private TextView mShowSchoolListTv;

    private ImageView mSearchIv;

    private LinearLayout mShowSchoolListLl;

    private TextView mServicePhoneTv;

    private ImageView mShowSchoolListIv;

    private LinearLayout mServicePhoneLl;

    /**
     * Set only by GET_REGISTED_SCHOOLS_SUCCESS; until then a tap on the list entry changes its
     * look but opens nothing.
     */
    private boolean isCanShowSchoolList = false;

    @Override
    public void createInit(Bundle savedInstanceState) {

    }

    @Override
    public void initData() {
        mNewStudentRegisterBiz = new NewStudentRegisterBiz();
        // The success case for this request is handled in onEventMainThread, which unlocks the
        // list entry.
        mNewStudentRegisterBiz.getSchoolList();
        mShowSchoolListTv.setEnabled(false);
        // Returns true for every event, so the view consumes the whole gesture itself. Press shows
        // the half-alpha text and pressed icon, and release restores the normal look.
        mShowSchoolListTv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (v.getId() == R.id.show_school_list_tv) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        mShowSchoolListTv.setTextColor(ContextCompat.getColor(NewStudentRegisterActivity.this,
                                R.color.app_black_txt));
                        mSearchIv.setBackgroundResource(R.drawable.enroll_icon_view_normal);
                        if (isCanShowSchoolList) {
                            Bundle data = new Bundle();
                            // The cast assumes the returned list is an ArrayList at runtime; any
                            // other List type would throw ClassCastException here.
                            data.putSerializable("childRegistedSchools",
                                    (ArrayList) mNewStudentRegisterBiz.getChildRegistedRecords());
                            openActivity(RegistedSchoolListActivity.class, data);
                        } else {
                            // A release before the list has loaded only resets the look.
                            return true;
                        }
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mShowSchoolListTv.setTextColor(ContextCompat.getColor(NewStudentRegisterActivity.this,
                                R.color.app_black_txt_half_alpha));
                        mSearchIv.setBackgroundResource(R.drawable.enroll_icon_view_pressed);

                    }
                }
                return true;
            }
        });
    }

    @Override
    public int getContentView() {

        return R.layout.activity_new_student_register;
    }

    @Override
    public void initView() {

        mSchoolCodeEt = (EditText)findViewById(R.id.school_code_et);
        mSureBtn = (Button)findViewById(R.id.join_school_btn);
        mShowSchoolListTv = (TextView)findViewById(R.id.show_school_list_tv);
        // mSearchIv and mShowSchoolListIv are bound to the same id, so both fields refer to one
        // view.
        mSearchIv = (ImageView)findViewById(R.id.show_school_list_iv);
        mShowSchoolListLl = (LinearLayout)findViewById(R.id.ll_view_has_registed_school);
        mServicePhoneTv = (TextView)findViewById(R.id.service_phone_tv);
        mShowSchoolListIv = (ImageView)findViewById(R.id.show_school_list_iv);
        mServicePhoneLl = (LinearLayout)findViewById(R.id.service_phone_ll);

        mServicePhoneTv.setOnClickListener(this);
        mSureBtn.setOnClickListener(this);
    }

    @Override
    public String getName() {

        return getString(R.string.i_want_register);
    }

    @Override
    public void onClick(int id) {

        switch (id) {
            case R.id.join_school_btn:
                // The loading indicator stays up until onEventMainThread receives the next event.
                TurnMessageUtil.showTurnMessage(R.string.loading, this);
                // The text is passed as typed, untrimmed, and empty input is sent too.
                mNewStudentRegisterBiz.validateSchoolCode(mSchoolCodeEt.getText().toString());
                break;
            case R.id.service_phone_tv:
                jump2phoneCall();
                break;
            case R.id.ll_back:
                back();
                break;
            default:break;
        }
    }

    private void jump2phoneCall() {
        // ACTION_DIAL only opens the dialer with the number filled in and places no call, so it
        // needs no call permission.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.register_service_phone)));
        startActivity(intent);
    }

    @Override
    public void onEventMainThread(Event event) {

        // Hides the indicator on any event, including the school-list result, whichever request
        // started it.
        if (TurnMessageUtil.isShowing()) {
            TurnMessageUtil.hideTurnMessage();
        }

        switch (event) {
            case SCHOOL_REGISTERING:
                openActivity(FillIdentifyInfoActivity.class, getBundle());
                break;
            case SCHOOL_REGISTER_UNSTART:
                DialogMessage.showToast(this, getString(R.string.register_unstart));
                break;
            case SCHOOL_REGISTER_FINISHED:
                DialogMessage.showToast(this, getString(R.string.register_finished));
                break;
            case INPUT_SCHOOL_CODE_ERROR:
                DialogMessage.showToast(this, getString(R.string.school_code_error));
                break;
            case SCHOOL_CODE_VALIDATE_FAIL:
                DialogMessage.showToast(this, getString(R.string.school_code_validate_fail));
                break;
            case GET_REGISTED_SCHOOLS_SUCCESS:
                // Restores full opacity and enables the entry, so the touch listener can now open
                // the list on release.
                mShowSchoolListIv.setAlpha(1.0f);
                mShowSchoolListTv.setEnabled(true);
                isCanShowSchoolList = true;
                mShowSchoolListTv.setTextColor(ContextCompat.getColor(this, R.color.app_black_txt));
                mSearchIv.setBackgroundResource(R.drawable.enroll_icon_view_normal);
                break;
            default:
                break;
        }
    }

    /**
     * Packs the school held by the biz under the key "school" for FillIdentifyInfoActivity.
     */
    private Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("school", mNewStudentRegisterBiz.getmSchool());
        return bundle;
    }

}
