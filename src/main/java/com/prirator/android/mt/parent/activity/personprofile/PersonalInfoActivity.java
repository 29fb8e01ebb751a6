/*
 * Shows the user's profile (avatar, signature, account, phone, role) and routes each row to a
 * dialog or child screen whose outcome comes back through onActivityResult by request code. Avatar
 * changes take two paths that meet at the crop screen (code 103). An album pick returns as code
 * 102. A camera shot arrives as a broadcast that this activity registers in initData, unregisters
 * in onDestroy and handles in onReceive. Account changes go through a password alert: clickOk
 * hands the password to the presenter, which can call skipToModifyAccount to open
 * ModifyCommonInputActivity under tagRequestCode. PersonalInfoPresenter supplies cached and
 * fetched profile data through the setter methods, and successful updates are also posted on
 * EventBus.
 */
package com.prirator.android.mt.parent.activity.personprofile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.activity.camera.BroadcastCallback;
import com.prirator.android.mt.parent.activity.camera.CameraActivity;
import com.prirator.android.mt.parent.activity.camera.CameraFileBroadcast;
import com.prirator.android.mt.parent.activity.login.VerifyPhoneNumberActivity;
import com.prirator.android.mt.parent.activity.myalbum.PhotoPicker;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.biz.personalprofile.IPersonalInfoView;
import com.prirator.android.mt.parent.biz.personalprofile.PersonalInfoPresenter;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.util.ActivityUtil;
import com.prirator.android.mt.parent.util.SecurityUtil;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.view.dialog.SFAlertDialog;
import com.prirator.android.mt.parent.view.dialog.SFSelectDialog;
import com.makeramen.roundedimageview.RoundedImageView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class PersonalInfoActivity extends BaseActivity<PersonalInfoPresenter>
        implements View.OnClickListener, BroadcastCallback, IPersonalInfoView, SFAlertDialog.SFAlertDialogListener {
    private RelativeLayout mRlAccount;
    private RelativeLayout mRlPhone;
    private RelativeLayout mRlRole;
    private RoundedImageView mRivProfile;
    private LinearLayout mLlAutograph;
    private TextView mTvAutograph;

    private TextView tvPhoneNumber;
    private TextView tvAccountNumber;
    private ImageView ivChangeAccount;
    private ImageView ivChangeRole;
    private TextView tvRole;

    private SFSelectDialog mSFSelectDialog;
    /**
     * Labels of whichever select dialog is open; the list index is the "which" value its listener
     * switches on.
     */
    private String[] mData;

    /**
     * Registered in initData and unregistered in onDestroy, so it only exists while this activity
     * does.
     */
    private CameraFileBroadcast broadcast;
    /**
     * Set to 11 just before the password alert and reused by clickOk and skipToModifyAccount, so
     * the account edit returns as case 11.
     */
    private int tagRequestCode;

    @Override
    public int getLayoutId() {
        return R.layout.activity_personal_info;
    }

    @Override
    public void initViews(Context context, View view, Bundle savedInstanceState) {
        mRivProfile = (RoundedImageView) findViewById(R.id.riv_profile);
        mLlAutograph = (LinearLayout) findViewById(R.id.ll_edit_autograph);
        mTvAutograph = (TextView) findViewById(R.id.tv_autograph);
        mRlAccount = (RelativeLayout) findViewById(R.id.rl_account);
        ivChangeAccount = (ImageView) findViewById(R.id.iv_change_account);
        mRlPhone = (RelativeLayout) findViewById(R.id.rl_phone);
        mRlRole = (RelativeLayout) findViewById(R.id.rl_role);
        ivChangeRole = (ImageView) findViewById(R.id.iv_role);

        tvAccountNumber = (TextView) findViewById(R.id.tv_account);
        tvPhoneNumber = (TextView) findViewById(R.id.tv_phone_number);
        tvRole = (TextView) findViewById(R.id.tv_role);
    }

    @Override
    public void initListeners() {
        this.mRivProfile.setOnClickListener(this);
        this.mLlAutograph.setOnClickListener(this);
        this.mRlAccount.setOnClickListener(this);
        this.mRlPhone.setOnClickListener(this);
        this.mRlRole.setOnClickListener(this);
    }

    @Override
    public void initData() {

        mHeader.setActionBgColor(R.color.tab_txt_sel_color);
        mHeader.setActionLeftDrawable(R.drawable.me_profile_nav_bt_back_normal);

        IntentFilter mIntentFilter = new IntentFilter();
        // The camera flow reports its saved file through this action; onReceive reads
        // "camera_path" from it.
        mIntentFilter.addAction("com.prirator.android.mt.parent.camera_action");
        broadcast = new CameraFileBroadcast(this);
        registerReceiver(broadcast, mIntentFilter);

        presenter = new PersonalInfoPresenter(true);
        presenter.attachView(this);
        // The cache is read before the profile request is issued, so stored values can fill the
        // screen first.
        this.presenter.loadCache();
        this.presenter.getPersonalProfile();
    }

    @Override
    public void setHeader() {
        super.setHeader();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            case R.id.ll_edit_autograph:
                // Request 10 makes onActivityResult refresh the signature and post
                // UPDATE_AUTOGRAPH_SUCCESS.
                this.startActivityForResult(AutographActivity.class, 10, null);
                break;
            case R.id.riv_profile:
                mSFSelectDialog = new SFSelectDialog(this);
                mData = new String[]{getString(R.string.personal_data_photograph), getString(R.string.personal_data_album_selected)};
                mSFSelectDialog.setSelectData(mData);
                mSFSelectDialog.setListener(new SFSelectDialog.SFSelectDialogListener(){
                    @Override
                    public void selectDialogitemClick(int which) {
                        switch(which){
                            case 0://拍照
                                // Started without a result; the photo comes back as a broadcast
                                // handled by onReceive.
                                PersonalInfoActivity.this.startActivity(CameraActivity.class, null);
                                break;
                            case 1://相册
                                // Allows exactly one still image; request 102 sends the pick to
                                // the crop screen. thisActivity() is needed here because this
                                // refers to the listener.
                                PhotoPicker.builder().setShowCamera(false).setShowGif(false).setPreviewEnabled(false).setPhotoCount(1)
                                        .start(thisActivity(),102);
                                break;
                            default:
                                break;
                        }
                    }
                });
                mSFSelectDialog.show();
                break;
            // 账号
            case R.id.rl_account:
                // The same flag hides the edit arrow and makes the row unclickable in
                // setAccountEditable.
                if (this.presenter.getAccountEditable()) {
                    tagRequestCode = 11;
                    // 输入账号以及验证码
                    String accountInput = getResources().getString(R.string.update_number_input_login_password);
                    // This activity is the alert's listener, so the confirmed password arrives in
                    // clickOk.
                    mLayerHelper.showAlert(accountInput, SFAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO_INPUT);
                }
                break;
            // 手机号
            case R.id.rl_phone:
                Intent mIntent = new Intent();
                mIntent.setClass(this, VerifyPhoneNumberActivity.class);
                mIntent.putExtra("actionBarTitle",
                        getString(R.string.mobile_phone_number_verification));
                mIntent.putExtra("accountOperation",
                        Constants.AccountOperation.VERIFY_CURRENT_PHONENUMBER.name());
                // The verification screen's data intent goes to presenter.updatePhoneNumber under
                // case 12.
                startActivityForResult(mIntent, 12);
                break;
            case R.id.rl_role:
                //假如没有子女,不处理
                if(!this.presenter.hasChildren()){
                    return;
                }
                //显示选择
                mSFSelectDialog = new SFSelectDialog(this);
                mData = new String[]{getString(R.string.role_dad), getString(R.string.role_mom), getString(R.string.role_parent)};
                mSFSelectDialog.setSelectData(mData);

                // Preselects the row for the current label; any label other than father or mother,
                // including a custom relation, selects "parent".
                String roleValue = tvRole.getText().toString(); //父亲,母亲,家长
                if(roleValue.equals(getString(R.string.role_dad))){
                    mSFSelectDialog.setSelectIndex(0);
                }else if (roleValue.equals(getString(R.string.role_mom))){
                    mSFSelectDialog.setSelectIndex(1);
                }else{
                    mSFSelectDialog.setSelectIndex(2);
                }
                mSFSelectDialog.setListener(new SFSelectDialog.SFSelectDialogListener(){
                    @Override
                    public void selectDialogitemClick(int which) {
                        switch(which){
                            case 0://父亲
                                PersonalInfoActivity.this.presenter.setRole(UserExt.Relation.FATHER,getString(R.string.role_dad));
                                break;
                            case 1://母亲
                                PersonalInfoActivity.this.presenter.setRole(UserExt.Relation.MATHER,getString(R.string.role_mom));
                                break;
                            case 2://家长
                                // The generic parent choice opens the free-text input in relation
                                // mode, and the typed name comes back as "relation_name" under
                                // request 27.
                                Bundle bundle = new Bundle();
                                bundle.putInt("modify_type", 2);
                                PersonalInfoActivity.this.startActivityForResult(ModifyCommonInputActivity.class,
                                        27, bundle);
                                break;
                            default:
                                break;
                        }
                    }
                });
                mSFSelectDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Every back press reports RESULT_OK, so the caller cannot tell whether anything changed.
        this.setResult(Activity.RESULT_OK);
        this.finish();
        super.onBackPressed();
    }

    @Override
    public String getName() {
        return this.getString(R.string.personal_info_activity);
    }

    @Override
    public void showLoading(int reasId) {
        mLayerHelper.showProgressDialog(reasId);

    }

    @Override
    public void hideLoading() {
        mLayerHelper.hideProgressDialog();
    }

    @Override
    public void alertWarningToast(String msg) {
        ToastUtil.showFocusToast(this, msg);
    }

    @Override
    public void alertWarningToast(int resId) {
        ToastUtil.showFocusToast(this, resId);
    }

    @Override
    public void setAutographHint(int resId) {
        this.mTvAutograph.setText(getString(resId));
    }

    @Override
    public void setAutograph(String autoGraph) {
        this.mTvAutograph.setText(autoGraph);
    }

    @Override
    public void setPhone(String phone) {
        // Displays a masked form of the number from SecurityUtil rather than the raw value.
        tvPhoneNumber.setText(SecurityUtil.hideSomeNumbersOf(phone));
    }

    @Override
    public void setAccount(String account) {
        tvAccountNumber.setText(account);
    }

    @Override
    public void setRoleName(int resId) {
        tvRole.setText(getString(resId));
    }

    @Override
    public void setRoleName(String role) {
        tvRole.setText(role);
    }

    @Override
    public void setRoleEditable(boolean bl) {
        ivChangeRole.setVisibility(bl ? View.VISIBLE : View.INVISIBLE);

    }

    @Override
    public void setAccountEditable(boolean bl) {
        ivChangeAccount.setVisibility(bl ? View.VISIBLE : View.INVISIBLE);
        // Turning off clicks stops onClick from ever seeing rl_account when editing is not
        // allowed.
        this.mRlAccount.setClickable(bl);
        this.mRlAccount.setFocusable(bl);

    }

    @Override
    public void setChildren(List<UserExt.Child> children) {

    }
    public void setHeadSculpture(Bitmap bm) {
        this.mRivProfile.setImageBitmap(bm);
    }

    @Override
    public void setHeadSculpture(String headPicAddr) {
        // Loads the avatar URL into the rounded view, center-cropped, cached on disk in all forms,
        // with a default head image shown while loading.
        mGlideManager.load(headPicAddr).asBitmap().centerCrop()
        .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.common_default_head_sculpture_students)
        .into(this.mRivProfile);
    }

    @Deprecated
    @Override
    public void skipToModifyPhone(String phoneNumber) {
        // 隐藏dialog
        if (mLayerHelper.isShowing()) {
            mLayerHelper.hideAlert();
        }

    }

    @Override
    public void skipToModifyAccount(String password) {
        // Closes the password alert before opening the input screen in account mode (type 1).
        if (mLayerHelper.isShowing()) {
            mLayerHelper.hideAlert();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("modify_type", 1);
        this.startActivityForResult(ModifyCommonInputActivity.class, tagRequestCode, bundle);
    }

    @Override
    public void showToastOK(int resId) {
        ToastUtil.showOkToast(this, resId);

    }


    @Override
    public void clickOk(String pwd, int requsetCode) {
        // 修改账号
        this.presenter.confirmPwd(pwd, tagRequestCode);
    }

    @Override
    public void clickCancel(int resultType) {
        // 隐藏dialog
        mLayerHelper.hideAlert();

    }

    @Override
    public void singleOk(String pwd, int requsetCode) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens are ignored for every request code.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                // 监听个性签名修改
                case 10:
                    this.presenter.updateAutograph();
                    EventBus.getDefault().post(Event.UPDATE_AUTOGRAPH_SUCCESS);
                    break;
                case 11:// 修改账号标示
                    this.presenter.updateAccount();
                    break;
                case 12:
                    this.presenter.updatePhoneNumber(data);
                    EventBus.getDefault().post(Event.UPDATE_PHONE_NUMBER_SUCCESS);
                    break;
                //选择相册
                case 102:
                    // Only the first selected photo is used; it goes to the crop screen under the
                    // same extra key the camera path uses.
                    final List<String> photos =
                            data.getStringArrayListExtra("SELECTED_PHOTOS");
                    if(photos.size()>=1){
                        String oldPath = photos.get(0);
                        Bundle bundle = new Bundle();
                        bundle.putString("pathOfPhotoToCut", oldPath);
                        startActivityForResult(PhotoCropActivity.class, 103, bundle);
                    }
                    break;
                //裁剪完成后更新头像
                case 103:
                    // The crop result itself is not read here; the presenter reloads the avatar
                    // and other screens are told through EventBus.
                    this.presenter.updateHeadSculpture();
                    EventBus.getDefault().post(Event.UPDATE_MORE_FRAGMENT_HEAD_PIC);
                    break;
                case 27:
                    if(null != data){
                        setRoleName(data.getExtras().getString("relation_name"));
                    }

                default:
            }
        }
    }

    @Override
    public void onReceive(Intent intent) {
        // The camera's file path follows the same crop route as an album pick, so both end in case
        // 103.
        String oldPath = intent.getStringExtra("camera_path");
        Bundle bundle = new Bundle();
        bundle.putString("pathOfPhotoToCut", oldPath);
        // 跳转至裁剪activity
        startActivityForResult(PhotoCropActivity.class, 103, bundle);
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws for a receiver that is not registered; the catch lets
        // super.onDestroy still run.
        try{
            unregisterReceiver(broadcast);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        super.onDestroy();
    }


    @Override
    public boolean isDoStatusBarSelf() {
        // On API 21 and above, colours the status bar, lets content draw behind it and calls the
        // ActivityUtil light-mode helpers. It returns true on every API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.app_main_color));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            ActivityUtil.flymeSetStatusBarLightMode(getWindow(), true, R.color.app_main_color);
            ActivityUtil.mIUISetStatusBarLightMode(getWindow(), true, R.color.app_main_color);
        }
        return true;
    }

    PersonalInfoActivity thisActivity(){
        return this;
    }
}
