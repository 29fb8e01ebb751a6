/*
 * First step of child registration. It shows the school passed in the "school" extra, collects the
 * child's ID number and name, and asks FillIdentifyInfoBiz to validate them. The outcome comes
 * back as events on the main thread. initData fills views that initView binds, so it relies on
 * initView having run first. If the child is known, the screen opens FillRegistrationActivity with
 * type 259. If not, it stores the entered details in the biz and opens the same screen with type
 * 260. Failure outcomes show a toast.
 */
package com.prirator.android.mt.parent.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseSimpleActivity;
import com.prirator.android.mt.parent.biz.FillIdentifyInfoBiz;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.model.RegisterBaseInfo;
import com.prirator.android.mt.parent.bean.children.signup.School;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.TurnMessageUtil;

/**
 * 注册信息校验activity
 *
 */
public class FillIdentifyInfoActivity extends AbstractBaseSimpleActivity {

    private final String TAG = FillIdentifyInfoActivity.class.getSimpleName();

    /*class views*/
    private TextView mSchoolNameTv;
    private TextView mSchoolCodeTv;
    private EditText mChildIdentifyNumEt;
    private EditText mChildNameEt;
    private TextView mEndTimeTv;
    private Button mNextBtn;

    /*internal class*/
    private School mSchool;

    private FillIdentifyInfoBiz mFillIdentifyInfoBiz;

    @Override
    public void initData() {
        // The header is only filled when the school has a non-null code and a non-empty name;
        // otherwise the layout text stays as it is.
        mSchool = (School) getIntent().getExtras().getSerializable("school");
        //根据传入的学校信息刷新头布局
        if(mSchool.getCode() != null && !TextUtils.isEmpty(mSchool.getSchoolName()))
        {
            mSchoolNameTv.setText(mSchool.getSchoolName());
            // The formatted code and end time are appended to the labels' existing layout text,
            // which acts as a prefix; each call appends again.
            mSchoolCodeTv.setText(mSchoolCodeTv.getText().toString() + mSchool.formatCode());
            mEndTimeTv.setText(mEndTimeTv.getText().toString() + mSchool.getEndTime());
        }
        mFillIdentifyInfoBiz = new FillIdentifyInfoBiz();
    }

    @Override
    public void rightMenuClick() {

    }

    @Override
    public int getContentView() {
        return R.layout.activity_fill_identify_info;
    }

    @Override
    public void initView() {
        mSchoolNameTv = (TextView) findViewById(R.id.school_name_tv);
        mSchoolCodeTv = (TextView) findViewById(R.id.school_code_tv);
        mChildIdentifyNumEt = (EditText) findViewById(R.id.child_identify_num_et);
        mChildNameEt = (EditText) findViewById(R.id.child_name_et);
        mEndTimeTv = (TextView) findViewById(R.id.end_time_tv);
        mNextBtn = (Button) findViewById(R.id.next_btn);
        mNextBtn.setOnClickListener(this);
    }

    @Override
    public String getName() {
        return getString(R.string.fill_identify_info);
    }

    @Override
    public void onClick(int id) {
        switch (id){
            case R.id.next_btn:
                //显示加载提示
                TurnMessageUtil.showTurnMessage(R.string.loading, this);
                //校验孩子身份信息
                mFillIdentifyInfoBiz.validateIdentifyInfo(mSchool.getSchoolId(),mChildIdentifyNumEt.getText().toString(),mChildNameEt.getText().toString());
                break;
            default:
                break;
        }
    }

    @Override
    public void onEventMainThread(Event event) {
        // Any incoming event closes the loading indicator before the base class and the switch
        // handle it.
        if(TurnMessageUtil.isShowing()){
            TurnMessageUtil.hideTurnMessage();
        }
        super.onEventMainThread(event);

        switch (event) {
            //注册信息校验成功，用户已存在，跳转到登记确认界面
            case CHILD_REGISTERED:
                // Type 259 selects the registration confirmation mode in FillRegistrationActivity.
                openActivity(FillRegistrationActivity.class,getBundle(259));
                break;
            //注册信息校验成功，用户不存在，跳转到填写登记界面
            case CHILD_NO_REGISTERED:
                // The base info must be stored in the biz before getBundle runs, because getBundle
                // reads it back from there; type 260 selects the fill-in mode.
                mFillIdentifyInfoBiz.setmBaseInfo(new RegisterBaseInfo(mChildIdentifyNumEt.getText().toString(),mChildNameEt.getText().toString()));
                openActivity(FillRegistrationActivity.class,getBundle(260));
                break;
            //注册信息校验失败，异常
            case REGISTER_INFO_VALIDATE_FAIL:
                DialogMessage.showToast(this, getString(R.string.validate_child_info_fail));
                break;
            //注册信息校验失败，证件号和名字不一致
            case REGISTER_INFO_NAME_ERROR:
                DialogMessage.showToast(this, getString(R.string.child_id_error));
                break;
            //注册信息校验失败，该孩子对应的注册信息已存在
            case REGISTER_INFO_ID_REGISTERED:
                DialogMessage.showToast(this, getString(R.string.child_had_register));
                break;
            default:
                break;
        }
    }

    /**
     * These keys match the ones FillRegistrationActivity reads in initData and
     * requestDataFromServer.
     */
    private Bundle getBundle(int type)
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable("school", mSchool);
        bundle.putSerializable("register_base_info",mFillIdentifyInfoBiz.getmBaseInfo());
        bundle.putInt("type",type);
        return bundle;
    }

    @Override
    public void createInit(Bundle savedInstanceState) {

    }


}
