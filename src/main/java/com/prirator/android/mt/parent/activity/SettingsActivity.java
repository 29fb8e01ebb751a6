/*
 * Builds the settings screen and keeps each toggle in step with where its value is stored.
 * `createInit` finds the views, loads the starting states, then registers this activity as the
 * click listener, so every tap goes through the one switch in `onClick`, keyed by view id. Some
 * flags are written straight back through `SettingsAppBiz`. The friend and group validation rules
 * are changed on the shared `UserSettingData` and sent whole to the SDK service. The
 * password-check dialog's child views are also routed to `onClick`, so `view` and
 * `confirmPassword` exist only after that dialog has been opened once.
 */
package com.prirator.android.mt.parent.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.UserSettingData;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.biz.ConfirmPasswordBiz;
import com.prirator.android.mt.parent.biz.SettingsAppBiz;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bean.IM.interfaces.IMModel;
import com.prirator.android.mt.parent.util.ActivityUtil;
import com.prirator.android.mt.parent.util.AlertUtil;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.PersonalView;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 设置
 *
 */
public class SettingsActivity extends AbstractBaseActivity implements View.OnClickListener {

    private AudioManager audioManager;

    private TextView headerTitle;

    /**
     * 返回button
     */
    private LinearLayout leftMenuBtn;

    /**
     * 清除缓存
     */
    private RelativeLayout settingClearCache;

    /**
     * 只能自己的老师接收我的回复
     */
    public ToggleButton settingOnlyTeachContact;
    /**
     * 消息通知
     */
    private ToggleButton settingMsgNotificatin;
    /**
     * 声音提醒
     */
    private ToggleButton settingSoundWarn;
    /**
     * 震动提醒
     */
    private ToggleButton settingVibrationWarn;
    /**
     * 加我好友是否需要验证
     */
    private ToggleButton settingAddMeValidate;
    /**
     * 加群是否需要验证
     */
    private ToggleButton settingAddGroupChatValidate;
    /**
     * 听筒模式
     */
    private ToggleButton settingReceiverMode;
    /**
     * 修改密码
     */
    private RelativeLayout settingUpdatePassword;

    private LinearLayout settingCommunication;
    /**
     * 退出app
     */
    private Button mQuitAppBtn;

    /**
     * Taken from the IM model in `initDatas` and changed in place by the validation toggles; it
     * stays null if the model or its data is missing, and then those toggles send nothing.
     */
    private UserSettingData userSettingData;

    private Logger logger ;

    /**
     * Set only when the password dialog is opened through `showConfirmPassword`; it is null before
     * that.
     */
    private PersonalView view;//自定义属性类
    private EditText confirmPassword;//验证修改密码

    private InputMethodManager imm; /*软键盘管理器*/
    private ConfirmPasswordBiz confirmPasswordBiz;   /*业务处理类*/

    @Override
    public void createInit(Bundle savedInstanceState) {
        // The logger must be created before `initDatas`, which logs through it.
        logger = LoggerFactory.getLogger(SettingsActivity.class);
        setContentView(R.layout.activity_settings);
        confirmPasswordBiz = new ConfirmPasswordBiz(this);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);/*软键盘*/
        // Views come first because `initDatas` sets checked states on the toggles found here;
        // listeners are added last, once those states are in place.
        initViews();
        initDatas();
        initListeners();
    }

    private void initViews(){
        leftMenuBtn = (LinearLayout) findViewById(R.id.left_back);
        //左boton
        leftMenuBtn.setOnClickListener(this);
        //头部标题
        headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText(R.string.setting_title);

        settingClearCache = (RelativeLayout) findViewById(R.id.setting_clear_cache);
        settingClearCache.setOnClickListener(this);

        settingOnlyTeachContact = (ToggleButton) findViewById(R.id.setting_only_teach_contact);
        settingMsgNotificatin = (ToggleButton) findViewById(R.id.setting_msg_notificatin);
        settingSoundWarn = (ToggleButton) findViewById(R.id.setting_sound_warn);
        settingVibrationWarn = (ToggleButton) findViewById(R.id.setting_vibration_warn);
        settingAddMeValidate = (ToggleButton) findViewById(R.id.setting_add_me_validate);
        settingAddGroupChatValidate = (ToggleButton) findViewById(R.id.setting_add_group_chat_validate);
        settingReceiverMode = (ToggleButton) findViewById(R.id.setting_receiver_mode);
        settingUpdatePassword = (RelativeLayout) findViewById(R.id.setting_update_password);

        settingCommunication = (LinearLayout) findViewById(R.id.setting_communication);

        mQuitAppBtn = (Button) findViewById(R.id.quit_app_btn);
        mQuitAppBtn.setOnClickListener(this);

        // The communication section is made visible only when the bottom tab is enabled; otherwise
        // it keeps the visibility from the layout.
        if(APPConfiguration.enableBottomTab()){
            settingCommunication.setVisibility(View.VISIBLE);
        }
    }

    private void initDatas(){
        audioManager= (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        IMModel imModel = MTApplication.getModel();

        if(imModel != null) {
            userSettingData = imModel.getUserSettingData();

            if (userSettingData != null) {
                if(logger.isInfoEnabled())
                    logger.info("init settings");

                Messages.ValidateRule friendRule = userSettingData.getFriendRule();
                Messages.ValidateRule groupRule = userSettingData.getGroupRule();
                // Only the two known rules change the toggle; any other value leaves the toggle in
                // its layout state.
                switch (friendRule) {
                    case ALLOW_AFTER_VALIDATE:
                        settingAddMeValidate.setChecked(true);
                        break;
                    case ALLOW_WITHOUT_VALIDATE:
                        settingAddMeValidate.setChecked(false);
                        break;
                    default:
                        break;
                }
                switch (groupRule) {
                    case ALLOW_AFTER_VALIDATE:
                        settingAddGroupChatValidate.setChecked(true);
                        break;
                    case ALLOW_WITHOUT_VALIDATE:
                        settingAddGroupChatValidate.setChecked(false);
                        break;
                    default:
                        break;
                }
            }
        }
        // The stored flag is read with true passed in, and the toggle is set to match it.
        boolean visibleScope =  SettingsAppBiz.getSharedSettingMode(SettingsActivity.this, "teacher.visible.scope", true);
        if(visibleScope){
            settingOnlyTeachContact.setChecked(true);
        }else{
            settingOnlyTeachContact.setChecked(false);
        }

        // The notification, sound and vibration flags are read with true passed in, and receiver
        // mode with false.
        settingMsgNotificatin.setChecked(SettingsAppBiz.getSharedSettingMode(this, "receive.new.notification", true));
        settingSoundWarn.setChecked(SettingsAppBiz.getSharedSettingMode(this, "sound.reminder", true));
        settingVibrationWarn.setChecked(SettingsAppBiz.getSharedSettingMode(this, "vibration.reminder", true));
        settingReceiverMode.setChecked(SettingsAppBiz.getSharedSettingMode(this, "receiver.mode", false));
        //获取个人信息可见范围
        SettingsAppBiz visibleScopeBiz =new SettingsAppBiz(this,settingOnlyTeachContact,"");
        // The toggle itself is handed to `SettingsAppBiz` with an empty scope code, after the
        // stored value has already been applied above.
        visibleScopeBiz.getInfoVisibleScope();
    }

    private void initListeners(){
        settingOnlyTeachContact.setOnClickListener(this);
        settingMsgNotificatin.setOnClickListener(this);
        settingSoundWarn.setOnClickListener(this);
        settingVibrationWarn.setOnClickListener(this);
        settingAddMeValidate.setOnClickListener(this);
        settingAddGroupChatValidate.setOnClickListener(this);
        settingReceiverMode.setOnClickListener(this);
        settingUpdatePassword.setOnClickListener(this);
    }

    @Override
    public String getName() {
        return "设置";
    }

    @Override
    public void onClick(View v) {
        // The intent is created on every click but is only used by the clear-cache branch.
        Intent intent = new Intent();
        switch (v.getId()) {
            // This id is clickable only inside the password dialog, so `confirmPassword` has
            // already been assigned when this runs.
            case R.id.ll_password_clear:
                confirmPassword.setText("");//清除输入框
                break;
            //消息通知
            case R.id.setting_msg_notificatin:
                // A ToggleButton flips its checked state before the click listener runs, so
                // `isChecked()` here is the new value.
                SettingsAppBiz.setSharedSettingMode(SettingsActivity.this, "receive.new.notification", settingMsgNotificatin.isChecked());
                break;
            //声音提醒
            case R.id.setting_sound_warn:
                SettingsAppBiz.setSharedSettingMode(SettingsActivity.this, "sound.reminder", settingSoundWarn.isChecked());
                break;
            //是否震动
            case R.id.setting_vibration_warn:
                SettingsAppBiz.setSharedSettingMode(SettingsActivity.this, "vibration.reminder", settingVibrationWarn.isChecked());
                break;
            //听筒模式
            case R.id.setting_receiver_mode:
                SettingsAppBiz.setSharedSettingMode(SettingsActivity.this, "receiver.mode", settingReceiverMode.isChecked());
                break;
            // Checked sends scope code "2", unchecked sends "1"; the same toggle is passed so the
            // biz object can work with it.
            case R.id.setting_only_teach_contact:
                if (settingOnlyTeachContact.isChecked()) {
                    SettingsAppBiz visibleScopeBiz =new SettingsAppBiz(this,settingOnlyTeachContact,"2");
                    visibleScopeBiz.setInfoVisibleScope();
                } else {
                    SettingsAppBiz visibleScopeBiz =new SettingsAppBiz(this,settingOnlyTeachContact,"1");
                    visibleScopeBiz.setInfoVisibleScope();
                }
                break;
            //加我好友是否需要验证
            case R.id.setting_add_me_validate:
                // The shared setting object is changed in place and then sent whole as JSON. On a
                // RemoteException, the toggle and the local object are set back to the previous rule.
                if (userSettingData != null) {
                    // The previous rule is kept so it can be restored if the remote call throws.
                    Messages.ValidateRule oldFriendRule = userSettingData.getFriendRule();
                    if (settingAddMeValidate.isChecked()) {
                        userSettingData.setFriendRule(Messages.ValidateRule.ALLOW_AFTER_VALIDATE);
                    } else {
                        userSettingData.setFriendRule(Messages.ValidateRule.ALLOW_WITHOUT_VALIDATE);
                    }
                    try {
                        MtSdkServiceManager.getSdkService().asyncUpdateUserSetting(JSONObject.toJSONString(userSettingData));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        userSettingData.setFriendRule(oldFriendRule);
                        // The click has already flipped the toggle, so inverting it again puts
                        // back the state it had before the tap.
                        settingAddMeValidate.setChecked(!settingAddMeValidate.isChecked());
                    }
                }
                break;
            //加群是否需要验证
            case R.id.setting_add_group_chat_validate:
                if (userSettingData != null) {
                    // Same pattern as the friend rule: save the old group rule, apply the new one,
                    // send the whole object, and roll both back on a RemoteException.
                    Messages.ValidateRule oldGroupRule = userSettingData.getGroupRule();
                    if (settingAddGroupChatValidate.isChecked()) {
                        userSettingData.setGroupRule(Messages.ValidateRule.ALLOW_AFTER_VALIDATE);
                    } else {
                        userSettingData.setGroupRule(Messages.ValidateRule.ALLOW_WITHOUT_VALIDATE);
                    }
                    try {
                        MtSdkServiceManager.getSdkService().asyncUpdateUserSetting(JSONObject.toJSONString(userSettingData));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        userSettingData.setGroupRule(oldGroupRule);
                        settingAddGroupChatValidate.setChecked(!settingAddGroupChatValidate.isChecked());
                    }

                }
                break;
            case R.id.setting_update_password:
                // The dialog view is returned by the biz object; each of its buttons gets this
                // activity as listener, so their ids appear as cases in this same switch.
                view = (PersonalView) confirmPasswordBiz.showConfirmPassword(3);
                view.setOnClickListener(this);
                view.findViewById(R.id.tv_remove).setOnClickListener(this);
                view.findViewById(R.id.tv_confirm).setOnClickListener(this);
                view.findViewById(R.id.ll_password_clear).setOnClickListener(this);//清除输入框
                confirmPassword = (EditText) view.findViewById(R.id.et_password);//验证密码输入框
                // The text watcher comes from the biz object and is bound to this input field.
                confirmPassword.addTextChangedListener(confirmPasswordBiz.setTextWatcher(confirmPassword));
                // Opens the soft keyboard so the user can type the password straight away.
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            //清除缓存
            case R.id.setting_clear_cache:
                intent.setClass(SettingsActivity.this, SettingClearCacheActivity.class);
                // Request code 105 is matched in `onActivityResult`, which looks for result code
                // 106 from the cache screen.
                startActivityForResult(intent, 105);
                break;
            //退出应用
            case R.id.quit_app_btn:
                // `isFastClick` stops a quick double tap from opening two confirm dialogs.
                if (!ActivityUtil.isFastClick()) {

                    AlertUtil.alertOKAndCancel(SettingsActivity.this, getString(R.string.sure_exit_login_question), new AlertUtil.AlertCallback() {
                        @Override
                        public void onOKClicked() {
                            // Notifications are cleared before the SDK logout and the login flag
                            // is reset after it. A RemoteException therefore leaves only the first
                            // step done.
                            try {
                                // 清除所有通知栏
                                clearNotifiacation();
                                // 退出SDK
                                MtSdkServiceManager.getSdkService().asyncLogout();
                                // 清楚登陆状态
                                MTApplication.setLoginState(false);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancelClicked() {
                        }
                    });
                }
                break;
            case R.id.left_back://返回
                finish();
                break;
            case R.id.tv_remove://取消
                // The keyboard is hidden using the window token of the view that currently has
                // focus, before the dialog is removed.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                confirmPasswordBiz.deleteConfirmPassword();
                break;
            case R.id.tv_confirm://确认
                // An empty field shows a prompt toast and does not submit; any non-empty text goes
                // to `provingPassword`.
                if (confirmPassword.getText().toString().isEmpty()) {
                    DialogMessage.showToast(this, R.string.input_password);
                } else {
                    confirmPasswordBiz.provingPassword();//提交密码
                }
                break;
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The static `isView` flag tells whether the password dialog is up: back closes the
            // dialog if so, and otherwise finishes the activity. The method returns false in both
            // cases.
            if (ConfirmPasswordBiz.isView) {
                confirmPasswordBiz.deleteConfirmPassword();
            } else {
                SettingsActivity.this.finish();
            }
        }
        return false;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 106 from the clear-cache screen is passed on to this activity's own caller; any
        // other result is ignored.
        if (requestCode == 105 && resultCode == 106) {
            setResult(106);
        }
    }

    private void clearNotifiacation() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // `cancelAll` removes every notification this app has posted, including ones from earlier
        // chats.
        mNotificationManager.cancelAll();
    }
}
