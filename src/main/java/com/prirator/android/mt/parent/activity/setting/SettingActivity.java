/*
 * Settings screen that forwards notification toggles, SMS receiving, cache cleaning, password
 * checks and logout to a SettingPresenter, which reports back through the ISettingView methods
 * here. All alerts go through mLayerHelper and share the clickOk and clickCancel callbacks.
 * currentDialog records which alert is open and must be set before each showAlert, because clickOk
 * and the cache progress callbacks branch on it. The notification permission row is read from the
 * system again each time the screen resumes.
 */
package com.prirator.android.mt.parent.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.activity.login.LoginActivity;
import com.prirator.android.mt.parent.activity.login.SetPasswordActivity;
import com.prirator.android.mt.parent.biz.setting.ISettingView;
import com.prirator.android.mt.parent.biz.setting.SettingPresenter;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.util.NotificationPermissnionUtil;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.util.taskmanage.DynamicDataManager;
import com.prirator.android.mt.parent.util.taskmanage.FTWorkbenchManager;
import com.prirator.android.mt.parent.util.taskmanage.NoticeDataManager;
import com.prirator.android.mt.parent.util.taskmanage.WorkDataManager;
import com.prirator.android.mt.parent.view.dialog.SFAlertDialog;

public class SettingActivity extends BaseActivity<SettingPresenter> implements View.OnClickListener,ISettingView,
		SFAlertDialog.SFAlertDialogListener {

	/** 退出dialog */
	public static final int DIALOG_BACK = 1;

	/** 确认密码dialog */
	public static final int DIALOG_CONFIRM_PWD = 2;

	/** 清除缓存dialog */
	public static final int DIALOG_CLEAN_CACHE = 3;

	/** 清除缓存百分比dialog */
	public static final int DIALOG_CLEAN_CACHE_PERCENT = 4;

	/*************
	 * 通知设置******************************************************************
	 */
	/** 接收短信 */
	private RelativeLayout mRlReceiveMsg;
	/**
	 * Checkbox for receiving SMS; clicking it asks the presenter to change the setting, and the
	 * shown state is written back by showReceiveSmsNotification.
	 */
	private CheckBox mReceiveSmsCb;
	
	private TextView mNotificationStateTv;
	
	/**
	 * Icon on the notification row; its visibility also decides whether tapping the row opens the
	 * system app settings.
	 */
	private ImageView mNotificationStateIv;
	
	/**
	 * Hint text, shown together with the icon whenever notifications are not known to be on.
	 */
	private TextView mNotificationTv;

	/** 声音 */
	private ToggleButton mVoice;

	/** 震动 */
	private ToggleButton mShock;

	/** 听筒模式 */
	private ToggleButton mHandsetMode;

	/*************
	 * 其他设置******************************************************************
	 */
	/** 清除缓存 */
	private RelativeLayout mRlCleanCache;
	
	/** 缓存容量 */
	private TextView mCacheSizeTv;

	/** 修改密码 */
	private RelativeLayout mRlModifyPassword;
	
	/** 退出当前账号 */
	private RelativeLayout mRlLogout;

	/** 当前打开的dialog */
	private int currentDialog = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void initViews(Context context, View parentView, Bundle savedInstanceState) {
		mRlReceiveMsg = (RelativeLayout) findViewById(R.id.rl_receive_message);
		mReceiveSmsCb = (CheckBox) findViewById(R.id.cb_receive_sms);
		mVoice = (ToggleButton) findViewById(R.id.tb_voice);
		mShock = (ToggleButton) findViewById(R.id.tb_shock);
		mHandsetMode = (ToggleButton) findViewById(R.id.tb_handset_mode);
		mRlCleanCache = (RelativeLayout) findViewById(R.id.rl_clean_cache);
		mRlModifyPassword = (RelativeLayout) findViewById(R.id.rl_modify_password);
		mCacheSizeTv = (TextView) findViewById(R.id.tv_cache_size);
		mRlLogout = (RelativeLayout)findViewById(R.id.rl_logout);
		mNotificationStateTv = (TextView)findViewById(R.id.notification_state_tv);
		mNotificationStateIv = (ImageView)findViewById(R.id.notification_state_iv);
		mNotificationTv = (TextView)findViewById(R.id.notification_tv);
		
		initNotificationState();
	}
	private void initNotificationState(){
		// The helper returns a Boolean, so null is a third outcome meaning the state could not be
		// read. That case keeps the icon and hint visible like the closed case, only without
		// status text.
		Boolean isNftOpened = NotificationPermissnionUtil.isNotificationEnabled(this);
		if (isNftOpened == null) {
			//状态未知,不显示状态文字
			mNotificationStateTv.setText("");
			mNotificationStateIv.setVisibility(View.VISIBLE);
			mNotificationTv.setVisibility(View.VISIBLE);
		} else if (isNftOpened) {
			//已开启
			mNotificationStateTv.setText(R.string.has_open);
			mNotificationStateIv.setVisibility(View.GONE);
			mNotificationTv.setVisibility(View.GONE);
		} else {
			//未开启
			mNotificationStateTv.setText(R.string.un_open);
			mNotificationTv.setVisibility(View.VISIBLE);
			mNotificationStateIv.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onResume(){
		super.onResume();
		// Re-reading here lets the row update when the user comes back from the system settings
		// page opened in onClick.
		initNotificationState();
	}

	@Override
	public void initListeners() {
		mVoice.setOnClickListener(this);
		mShock.setOnClickListener(this);
		mHandsetMode.setOnClickListener(this);
		mRlCleanCache.setOnClickListener(this);
		mRlModifyPassword.setOnClickListener(this);
		mRlLogout.setOnClickListener(this);
		mReceiveSmsCb.setOnClickListener(this);
		mRlReceiveMsg.setOnClickListener(this);
	}

	@Override
	public void initData() {
		presenter = new SettingPresenter(true);
		presenter.attachView(this);
		presenter.initLocalData();
		presenter.smsStatus(-1);
	}

	@Override
	public void setHeader() {
		super.setHeader();
		mHeader.setActionTitle(getString(R.string.setting));
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_setting;
	}

	@Override
	public String getName() {
		return getString(R.string.setting_activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.cb_receive_sms:
			// No value is passed; the checkbox is updated later through
			// showReceiveSmsNotification.
			presenter.setSmsStatus();
			break;

		// A ToggleButton flips its checked state before the click listener runs, so isChecked
		// passes the new value to the presenter.
		case R.id.tb_voice:
			presenter.switchVoiceNty(mVoice.isChecked());
			break;
		case R.id.tb_shock:
			presenter.switchShockNty(mShock.isChecked());
			break;
		case R.id.tb_handset_mode:
			presenter.switchHandsetMode(mHandsetMode.isChecked());
			break;
		case R.id.rl_clean_cache:
			// The first of two cache alerts only asks for confirmation; clickOk moves on to the
			// progress alert.
			currentDialog = DIALOG_CLEAN_CACHE;
			mLayerHelper.showAlert(getString(R.string.setting_clean_cache),
					getString(R.string.clean_cache_notice));
			break;
		case R.id.rl_modify_password:
			confirmPwd();
			break;
		case R.id.rl_logout:
			currentDialog = DIALOG_BACK;
			mLayerHelper.showAlert(getString(R.string.setting_logout_alert),
					SFAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO);
			break;
		case R.id.rl_receive_message:
			// The tap opens this package's details page in system settings only when the icon is
			// visible, meaning notifications are off or their state is unknown. When they are on,
			// the tap does nothing.
			if (mNotificationStateIv.getVisibility() == View.VISIBLE) {
				//跳转到应用详情设置页
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.fromParts("package", "com.prirator.android.mt.parent", null));
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 确认密码
	 */
	private void confirmPwd() {
		// The alert uses an input theme, and the typed text comes back as edit in clickOk, which
		// sends it to presenter.modifyPwd.
		currentDialog = DIALOG_CONFIRM_PWD;
		mLayerHelper.showAlert(getString(R.string.update_password_input_login_password),
				SFAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO_INPUT);
	}

	/**
	 * 修改密码
	 * 
	 */
	public void modifyPwd() {

	}

	/**
	 * 退出当前账号
	 * 
	 */
	public void logout() {
		startActivity(LoginActivity.class, null);
	}

	@Override
	public void showLoading() {
		mLayerHelper.showProgressDialog(R.string.data_loading);
	}

	@Override
	public void hideLoading() {
		mLayerHelper.hideProgressDialog();
	}

	@Override
	public void showError(int errorStringId) {
		ToastUtil.showFocusToast(this, errorStringId);
	}

	@Override
	public void passwordConfirmed(String oldPassword) {
		// Receives the old password back from the presenter and passes it to SetPasswordActivity
		// under request code 17, along with a title and the UPDATE_PASSWORD operation name.
		Intent intent = new Intent(this,SetPasswordActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("actionBarTitle", getString(R.string.update_password));
		bundle.putString("accountOperation", Constants.AccountOperation.UPDATE_PASSWORD.name());
		bundle.putString("oldPassword", oldPassword);
		intent.putExtras(bundle);
		startActivityForResult(intent,17);
		// The alert is hidden only if the password alert is still the current one, so another open
		// alert is not closed.
		if(currentDialog == DIALOG_CONFIRM_PWD){
			mLayerHelper.hideAlert();
		}
	}

	@Override
	public void showReceiveSmsNotification(boolean isChecked) {
		mReceiveSmsCb.setChecked(isChecked);
	}
	/**
	 * 开关声音提醒
	 * 
	 * @param isChecked
	 */
	@Override
	public void showSoundNotice(boolean isChecked) {
		mVoice.setChecked(isChecked);
	}

	/**
	 * 开关震动提醒
	 * 
	 * @param isChecked
	 */
	@Override
	public void showViberationNotice(boolean isChecked) {
		mShock.setChecked(isChecked);
	}

	@Override
	public void showHandsetMode(boolean isChecked) {
		mHandsetMode.setChecked(isChecked);
	}

	public void showSetSmsNoticeSuccess() {
		// Both SMS results first remove the spinner shown by showSmsSettingProcess, then toast the
		// outcome.
		mLayerHelper.hideTurningView();
		mLayerHelper.showToastOk(R.string.set_success);
	}

	public void showSetSmsNoticeFail() {
		mLayerHelper.hideTurningView();
		mLayerHelper.showToastFail(R.string.set_fail_try_again);
	}

	@Override
	public void showNetErrorToast(int strId){
		mLayerHelper.showToastFail(strId);
	}
	
	@Override
	public void showSmsSettingProcess(){
		mLayerHelper.showTurningView(R.string.setting_process);
	}

	@Override
	public void singleOk(String edit, int which) {

	}

	@Override
	public void clickCancel(int which) {
		// Only hides the alert; currentDialog keeps its value until the next alert sets it.
		mLayerHelper.hideAlert();
	}

	@Override
	public void clickOk(String edit, int which) {
		if (currentDialog == DIALOG_BACK) {
			// In-memory data is cleared first, then the presenter logs out, then the alert closes.
			logoutClearMemoryData() ;
			presenter.logout();
			mLayerHelper.hideAlert();
		} else if (currentDialog == DIALOG_CONFIRM_PWD) {
			presenter.modifyPwd(edit);
		} else if (currentDialog == DIALOG_CLEAN_CACHE) {
			// currentDialog switches before the progress alert opens at 0 and before
			// cleanCacheBegin starts. This way the percent and end callbacks, which check for
			// DIALOG_CLEAN_CACHE_PERCENT, can act on the first update.
			currentDialog = DIALOG_CLEAN_CACHE_PERCENT;
			mLayerHelper.showCleanCachePercentAlert(getString(R.string.setting_clean_cache),
					getString(R.string.cancel),0);
			presenter.cleanCacheBegin();
		}

	}

	/**
	 * 退出登陆时清空登陆用户相关内存数据
	 */
	private void logoutClearMemoryData() {
		// Three managers are fetched with the application context and DynamicDataManager without
		// one; the data of each is dropped.
		NoticeDataManager.getInstance(MTApplication.getContext()).clear();
		WorkDataManager.getInstance(MTApplication.getContext()).clear();
		FTWorkbenchManager.getInstance(MTApplication.getContext()).releaseAllData();
		DynamicDataManager.getInstance().releaseAllData();
	}

	@Override
	public void cleanCacheBegin() {
		if (currentDialog == DIALOG_CLEAN_CACHE_PERCENT) {
		}
	}

	@Override
	public void cleanCachePercent(int percent) {
		// Progress updates are ignored unless the progress alert opened by clickOk is the current
		// dialog. Each update redraws the alert with the new percent, for example 40 for 40%.
		if (currentDialog == DIALOG_CLEAN_CACHE_PERCENT) {
			mLayerHelper.showCleanCachePercentAlert(getString(R.string.setting_clean_cache),
					getString(R.string.cancel), percent);
		}
	}

	@Override
	public void cleanCacheEnd() {
		if (currentDialog == DIALOG_CLEAN_CACHE_PERCENT) {
			// Draws 100 before hiding the alert, then reports RESULT_OK so the activity that
			// started this screen can learn the cache was cleared.
			mLayerHelper.showCleanCachePercentAlert(getString(R.string.setting_clean_cache),
					getString(R.string.cancel), 100);
			mLayerHelper.hideAlert();
			ToastUtil.showCleanCacheSuccessToast(this);
			setResult(Activity.RESULT_OK);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	@Override
	public void showCacheSize(String cacheSize) {
		mCacheSizeTv.setText(cacheSize);
	}
}
