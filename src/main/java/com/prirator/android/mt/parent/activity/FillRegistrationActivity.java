/*
 * Registration form screen with three modes chosen by the "type" extra: 259 confirms an existing
 * registration, 260 fills in a new one, and 261 edits a record passed in the extras. The first two
 * modes fetch the form from the server through FillRegistrationBiz, using the school and base info
 * from the extras. The edit mode builds the form locally from the record. The layout_message
 * overlay switches between loading, failure with retry, and hidden in response to the
 * GET_REGISTED_INFO events, and the right-hand commit label is hidden while the overlay shows.
 * Commit goes to biz.checkRegistration. On success, edit mode returns with a toast, while the
 * other modes show a dialog that leads back to MainActivity.
 */
package com.prirator.android.mt.parent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseSimpleActivity;
import com.prirator.android.mt.parent.activity.main.MainActivity;
import com.prirator.android.mt.parent.biz.FillRegistrationBiz;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.model.RegisterBaseInfo;
import com.prirator.android.mt.parent.model.RegisterRecord;
import com.prirator.android.mt.parent.bean.children.signup.School;
import com.prirator.android.lib.ActivityManager;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.view.CustomView;

import de.greenrobot.event.EventBus;

public class FillRegistrationActivity extends AbstractBaseSimpleActivity {

    private Bundle bundle;
    private ScrollView scrollView;
    private LinearLayout layout_message;
    private FillRegistrationBiz biz;
    /**
     * Besides choosing the mode, type also chooses the title in getName.
     */
    private int type;

    /**
     * Closing the success dialog sets RESULT_OK, returns to the main screen (MainActivity), asks for the notice
     * fragment, then finishes.
     */
    FillRegistrationBiz.SubmitDialogListener submitDialogListener = new FillRegistrationBiz.SubmitDialogListener() {

        @Override
        public void CloseMyDialog() {
            setResult(RESULT_OK);
            //添加跳转到首页
            ActivityManager.getInstance().popToActivity(MainActivity.class.getName());
            EventBus.getDefault().post(Event.SHOW_NOTICE_FRAGMENT_AFTER_SUBMIT_REGIST);
            finish();
        }
    };

    @Override
    public void createInit(Bundle savedInstanceState) {

    }

    @Override
    public void initView() {
        scrollView = (ScrollView) findViewById(R.id.sv_registration_info);
        layout_message = (LinearLayout) findViewById(R.id.layout_message);
    }

    /**
     * 当开始加载数据时显示
     */
    private void showLoadingDataView() {
        layout_message.setVisibility(View.VISIBLE);
        // Hiding the commit label while data loads means checkRegistration cannot be reached
        // before the form exists.
        setmRightTvVisiablity(View.GONE);
        layout_message.removeAllViews();
        layout_message.addView(CustomView.addLoaddingView(this, layout_message));
    }

    /**
     * 当加载数据失败时显示
     */
    private void showLoadFailErrorView() {
        layout_message.setVisibility(View.VISIBLE);
        setmRightTvVisiablity(View.GONE);
        layout_message.removeAllViews();
        // The retry action calls requestDataFromServer again, which shows the loading view again
        // and sends a new request with the same extras.
        layout_message.addView(CustomView.addWifiOffView(this, layout_message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDataFromServer();
            }
        }));
    }

    /**
     * 当加载数据成功时显示
     */
    private void showLoadDataSuccessView() {
        layout_message.removeAllViews();
        layout_message.setVisibility(View.GONE);
        setmRightTvVisiablity(View.VISIBLE);
    }

    @Override
    public void initData() {
        bundle = getIntent().getExtras();
        if (bundle == null) {
            // Without extras the screen closes and biz is never created.
            finish();
        } else {
            mRightTv.setText(R.string.task_commit);
            // A missing "type" falls back to 259, the confirmation mode.
            type = bundle.getInt("type", 259);
            switch (type) {
                case 259://登记确认界面
                    // The third constructor argument is 1 here and 0 for mode 260; in edit mode it
                    // comes from the record's getFromType.
                    biz = new FillRegistrationBiz(this, type, 1);
                    requestDataFromServer();
                    break;
                case 260://注册界面
                    biz = new FillRegistrationBiz(this, type, 0);
                    requestDataFromServer();
                    break;
                case 261://登记修改界面
                    School school = (School) bundle.getSerializable("school");
                    RegisterRecord record = (RegisterRecord) bundle.getSerializable("record");
                    biz = new FillRegistrationBiz(this, type, record.getFromType());
                    biz.setSchool(school);
                    biz.setList(record.getGroups());
                    biz.setRecordId(record.getRecordId());
                    // Edit mode never calls requestDataFromServer, so no loading overlay is shown
                    // and the form comes only from the passed record.
                    biz.showRegistrationDataFromLocalData();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 打开界面，从服务器获取数据
     */
    private void requestDataFromServer() {
        showLoadingDataView();
        // The school and base info are read from the extras on every call, so a retry sends the
        // same values; the school must be present for getSchoolId.
        School school = (School) bundle.getSerializable("school");
        RegisterBaseInfo regInfo = (RegisterBaseInfo) bundle.getSerializable("register_base_info");
        biz.setSchool(school);
        biz.setRegInfo(regInfo);
        biz.getNewCreateRegistrationDataFromServer(school.getSchoolId());
    }

    @Override
    public int getContentView() {
        return R.layout.activity_fill_registration;
    }

    @Override
    public void onClick(int id) {

    }

    @Override
    public String getName() {
        // 261 gives the edit title, 259 the confirmation title, and any other value, such as 260,
        // the fill-in title.
        return type == 261 ? getString(R.string.edit_registration_title) : type == 259 ? getString(R.string.ensure_registration_title) : getString(R.string.fill_in_registration_title);
    }

    @Override
    public void back() {
        // Each back press closes at most one layer, in this order: the eye picker, the birthday
        // picker, then the submit dialog. Only when none of them was handled does the screen
        // itself go back.
        if (biz != null && biz.pvOptions_eye != null && biz.pvOptions_eye.isShowing()) {
            biz.pvOptions_eye.dismiss();
        } else if (biz != null && biz.pvOptions_birthday != null && biz.pvOptions_birthday.isShowing()) {
            biz.pvOptions_birthday.dismiss();
        } else if (biz != null && biz.mSubmitDialog != null && biz.dismissSubmitDialog()) {
            // 提交对话框已关闭，不退出界面
        } else
            super.back();
    }

    @Override
    public void onBackPressed() {
        // System back goes through the same layered chain as the back area.
        back();
    }

    @Override
    public void rightMenuClick() {
        // The base handling runs before the form is checked and submitted.
        super.rightMenuClick();
        biz.checkRegistration();
    }

    @Override
    public void onEventMainThread(Event event) {
        super.onEventMainThread(event);
        switch (event) {
            case GET_REGISTED_INFO_SUCCESS:
                showLoadDataSuccessView();
                break;
            case GET_REGISTED_INFO_FAIL:
                showLoadFailErrorView();
                break;
            case SUBMIT_REGISTED_INFO_SUCCESS:
                // After an edit, the screen shows a toast, sets result code 256 and leaves through
                // back().
                if (type == 261) {
                    DialogMessage.showToast(this, R.string.connect_commit_success);
                    setResult(256);
                    back();
                } else {
                    // In modes 259 and 260, closing this dialog runs submitDialogListener, which
                    // pops back to MainActivity.
                    biz.showSubmiySuccessDialog(submitDialogListener);
                }
                break;
            default:
                break;
        }
    }


}
