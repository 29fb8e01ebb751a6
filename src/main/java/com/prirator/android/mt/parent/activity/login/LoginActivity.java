/*
 * The login screen gathers account, password and, when the code row is on screen, an identity
 * code, checks them locally, and hands them to a LoginPresenter. The presenter reports back
 * through the IUserLoginView methods to show progress, toasts, the code image, history controls,
 * or to open the main screen. Whether a code is required is read from the code field's visibility,
 * so showIdentifyCodeView and hideIdentifyCodeView also switch validation on and off. Past
 * accounts come from the presenter and appear in a LoginHistoryPopupWindow whose select and delete
 * callbacks return here. Deleting one goes through a confirmation alert whose OK lands in clickOk.
 */
package com.prirator.android.mt.parent.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.activity.main.MainActivity;
import com.prirator.android.mt.parent.bean.personcenter.HistoryLoginInfo;
import com.prirator.android.mt.parent.biz.personcenter.IUserLoginView;
import com.prirator.android.mt.parent.biz.personcenter.LoginPresenter;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.util.upgrade.ApkUpgradeManager;
import com.prirator.android.mt.parent.view.dialog.SFAlertDialog;
import com.prirator.android.mt.parent.view.dialog.SFSelectListDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * @ClassName: LoginActivity
 * @Description: 登录界面
 * @FileName: com.prirator.android.mt.parent.activity.login.LoginActivity.java
 */
public class LoginActivity extends BaseActivity<LoginPresenter> implements
		View.OnClickListener, View.OnFocusChangeListener, LoginHistoryPopupWindow.LoginHistoryClickListener,
		IUserLoginView, SFAlertDialog.SFAlertDialogListener {
	/** 用户名输入框 */
	private EditText mUsernameEt;
	/** 用户名清空按钮 */
	private RelativeLayout mUsernameClRl;
	private ImageView mUsernameClIv;

	/** 密码输入框 */
	private EditText mPsdEt;
	/** 密码清空按钮 */
	private RelativeLayout mPsdClRl;
	private ImageView mPsdClIv;

	/** 登录按钮 */
	private Button mLoginBtn;
	/** 跳转到注册界面 */
	private TextView mRegisterTv;
	/** 登录遇到问题 */
	private TextView mLoginProblemTv;
	/** 下拉 */
	private RelativeLayout mHistoryUsernameRl;
	private ImageView mHistoryUsernameIV;

	/* 登录问题对话列表框 */
	private SFSelectListDialog mListSelector;
	/* 登录历史记录 */
	private LoginHistoryPopupWindow mLoginHistoryPopupWindow;

	/**
	 * These widgets form the identity-code row; hiding mIdentityCodeLl hides mICodeEt with it,
	 * which is what turns needIdentify false.
	 */
	private ImageView psdIcodeDivider;
	private EditText mICodeEt;
	private ImageView mGainCodeIv;
	private RelativeLayout mCodeClearRl;
	private TextView mRefreshIcodeTv;
	private LinearLayout mIdentityCodeLl;

	@Override
	public void initViews(Context context, View root, Bundle savedInstanceState) {
		// Every view field is assigned here, and initListeners dereferences these fields, so this
		// lookup has to run before listeners are attached.
		mUsernameEt = (EditText) this.findViewById(R.id.username_et);
		mPsdEt = (EditText) this.findViewById(R.id.psd_et);
		mICodeEt = (EditText) this.findViewById(R.id.code_et);
		mLoginBtn = (Button) this.findViewById(R.id.login_btn);
		mRegisterTv = (TextView) this.findViewById(R.id.register_tv);
		mLoginProblemTv = (TextView) this.findViewById(R.id.login_problem_tv);
		mUsernameClRl = (RelativeLayout) this
				.findViewById(R.id.username_clear_rl);
		mUsernameClIv = (ImageView) this.findViewById(R.id.username_clear_iv);
		mPsdClRl = (RelativeLayout) this.findViewById(R.id.psd_clear_rl);
		mPsdClIv = (ImageView) this.findViewById(R.id.psd_clear_iv);
		mHistoryUsernameRl = (RelativeLayout) this
				.findViewById(R.id.history_username_rl);
		mHistoryUsernameIV = (ImageView) this
				.findViewById(R.id.history_username_iv);
		mGainCodeIv = (ImageView) this
				.findViewById(R.id.iv_gain_identity_code);
		mRefreshIcodeTv = (TextView) this.findViewById(R.id.tv_refresh_icode);
		psdIcodeDivider = (ImageView) this.findViewById(R.id.psd_icode_divider);
		mIdentityCodeLl = (LinearLayout) this.findViewById(R.id.identity_code_ll);
		mCodeClearRl = (RelativeLayout) this.findViewById(R.id.code_clear_rl);
	}

	@Override
	public void initListeners() {
		mLoginBtn.setOnClickListener(this);
		mRegisterTv.setOnClickListener(this);
		mLoginProblemTv.setOnClickListener(this);
		mUsernameEt.setOnFocusChangeListener(this);
		// Each watcher controls only its own clear button, showing it whenever its field has text.
		mUsernameEt.addTextChangedListener(new LoginInputTextWatcher(
				mUsernameClRl));
		mPsdEt.setOnFocusChangeListener(this);
		mPsdEt.addTextChangedListener(new LoginInputTextWatcher(mPsdClRl));

		mICodeEt.setOnFocusChangeListener(this);
		mICodeEt.addTextChangedListener(new LoginInputTextWatcher(mCodeClearRl));
		mGainCodeIv.setOnClickListener(this);
		mRefreshIcodeTv.setOnClickListener(this);
		mUsernameClRl.setOnClickListener(this);
		mPsdClRl.setOnClickListener(this);
		mHistoryUsernameRl.setOnClickListener(this);
		mCodeClearRl.setOnClickListener(this);

		// Done on the password keyboard submits only when no code is needed. Returning false
		// leaves the action unconsumed so the editor's default handling runs instead.
		mPsdEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE && !needIdentify()) {
					//按下完成按钮
					deadLoginBtn();
					return true;
				}else {
					return false;
				}
			}
		});
		
		// Done in the code field always submits; deadLoginBtn still re-checks every field.
		mICodeEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					//按下完成按钮
					deadLoginBtn();
					return true;
				}else {
					return false;
				}
			}
		});
	}

	@Override
	public void initData() {
		// The presenter is assigned here, and the click, focus and history handlers all call
		// through it.
		presenter = new LoginPresenter(true);
		presenter.attachView(this);
		presenter.initData();

		// A caller can set openRegisterDirectly to true to open registration straight away on top
		// of this screen.
		if (getIntent() != null
				&& getIntent().getBooleanExtra("openRegisterDirectly", false)) {
			registerAccount();
		}

		// The code row starts hidden, so needIdentify is false until the presenter calls
		// showIdentifyCodeView.
		this.hideIdentifyCodeView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The upgrade check is attempted on every onStart, but only while a network is connected.
		if (NetworkUtil.isNetworkConnected()) {
			ApkUpgradeManager.getInstance().checkForUpgradeOnlyOnce();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn://登录按钮
			deadLoginBtn();
			break;
		case R.id.register_tv://注册
			registerAccount();
			break;
		case R.id.login_problem_tv://登录问题
			showListDialog();
			break;
		case R.id.username_clear_rl://清除用户名
			clearUsername();
			break;
		case R.id.psd_clear_rl://清除密码
			clearPsd();
			break;
		case R.id.history_username_rl://选择历史登录记录
			showLoginHistoryPopupWindwo();
			break;
		// Both the code image and the retry text request a fresh code for the current username.
		case R.id.iv_gain_identity_code:
		case R.id.tv_refresh_icode://验证码刷新
			dealICodeIvClick();
			break;
		case R.id.code_clear_rl://清空验证码
			clearICode();
			break;
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_login;
	}
	
	@Override
	public String getName() {
		return getString(R.string.login_activity);
	}

	@Override
	public void setHeader() {
		// This screen sets no header.
		return;
	}

	/**
	 * 
	 * @Title: showListDialog
	 * @Description: 显示常见登陆问题对话框
	 * @return void
	 */
	private void showListDialog() {
		List<String> list = new ArrayList<String>();
		list.add(this.getString(R.string.forget_password));
		list.add(this.getString(R.string.feedback_problem));

		// The dialog is built once with the item list; later calls reuse it and only replace its
		// listener.
		if (mListSelector == null) {
			mListSelector = new SFSelectListDialog(LoginActivity.this, list);
		}

		mListSelector
				.setOnItemSelectedListener(new SFSelectListDialog.SFSelectListDialogItemSelected() {
					@Override
					public void onItemSelected(int clickPos) {
						// Positions follow the list built above: 0 opens password recovery and 1
						// opens feedback with an empty message.
						switch (clickPos) {
						case 0: {
							getBackPassword();
							break;
						}
						case 1: {
							feedbackProblem("");
							break;
						}
						}
					}
				});

		// The dialog is not shown while the activity is finishing, and it is not shown again while
		// it is already up.
		if (!LoginActivity.this.isFinishing() && !mListSelector.isShowing()) {
			mListSelector.show();
		}
	}

	private void getBackPassword() {
		Intent intent = new Intent(LoginActivity.this,
				VerifyPhoneNumberActivity.class);
		intent.putExtra("accountOperation",
				Constants.AccountOperation.GET_BACK_PWD.name());
		intent.putExtra("actionBarTitle",
				getString(R.string.verify_phone_number));
		// Request code 16 is not matched in onActivityResult, so the recovery screen's result is
		// ignored here.
		startActivityForResult(intent, 16);
	}

	private void registerAccount() {
		Intent intent = new Intent(LoginActivity.this,
				VerifyPhoneNumberActivity.class);
		intent.putExtra("accountOperation",
				Constants.AccountOperation.REGISTER.name());
		intent.putExtra("actionBarTitle",
				getString(R.string.fill_phone_number));
		// Request code 15 is matched in onActivityResult, which uses the returned extras to fill
		// the fields.
		startActivityForResult(intent, 15);
	}

	private void showLoginHistoryPopupWindwo() {
		// With no saved accounts, the click does nothing.
		if (GeneralUtils.isNullOrZeroSize(presenter.getLoginHistorys())) {
			return;
		}
		// The popup is built once, anchored to the username field and arrow. Later clicks only
		// swap in the presenter's current list.
		if (GeneralUtils.isNull(mLoginHistoryPopupWindow)) {// 初始化
			mLoginHistoryPopupWindow = new LoginHistoryPopupWindow(this,
					presenter.getLoginHistorys(), mUsernameEt, mHistoryUsernameIV, this);
		} else {
			mLoginHistoryPopupWindow.setLoginHistory(presenter.getLoginHistorys());
		}

		if (!LoginActivity.this.isFinishing()) {// 不在finish情况下显示历史登录记录
			mLoginHistoryPopupWindow.show();
		}
	}

	@Override
	public void showLoading(int messageId) {
		this.mLayerHelper.showProgressDialog(messageId);
	}

	@Override
	public void hideLoading() {
		this.mLayerHelper.hideProgressDialog();
	}

	@Override
	public String getLoginUsername() {
		return mUsernameEt.getText().toString();
	}

	@Override
	public String getLoginPsd() {
		return mPsdEt.getText().toString();
	}

	public String getLoginICode() {
		return mICodeEt.getText().toString();
	}
	
	@Override
	public void setLoginUsername(String username) {
		mUsernameEt.setText(username);
		// The caret moves to the end of the text. Because length() is called, username must not be
		// null; callers pass "" to clear.
		mUsernameEt.setSelection(username.length());
	}

	public void setLoginPsd(String password) {
		mPsdEt.setText(password);
	}

	/**
	 * @Description 登录按钮事件
	 */
	private void deadLoginBtn() {
		// Checks run in this order: username, password, code (only when needIdentify), then
		// network. The first failure shows a toast and stops.
		if (StringUtils.isEmpty(mUsernameEt.getText().toString())) {
			ToastUtil.showFocusToast(this, getString(R.string.input_no));
			return;
		}

		if (StringUtils.isEmpty(mPsdEt.getText().toString())) {
			ToastUtil.showFocusToast(this, getString(R.string.input_password));
			return;
		}

		if (needIdentify() && StringUtils.isEmpty(mICodeEt.getText().toString())) {
			ToastUtil.showFocusToast(this, R.string.input_icode);
			return;
		}
		
		if (!NetworkUtil.isNetworkConnected()) {
			ToastUtil.showFocusToast(this, R.string.common_toast_net_null);
			return;
		}
		// The soft keyboard is hidden before the request starts.
		this.mLayerHelper.hideSoftKeyboard(mLoginBtn);
		
		// Username and code are trimmed but the password is sent as typed. For example, a username
		// of " 138 " is sent as "138", while spaces in a password are kept.
		presenter.login(getLoginUsername().trim(), getLoginPsd(), getLoginICode().trim(), this.needIdentify());
	}

	/**
	 * @Description 获取验证码事件
	 */
	private void dealICodeIvClick() {
		// A code can only be requested once a username is filled in; the trimmed username is
		// passed to the presenter.
		if (StringUtils.isEmpty(mUsernameEt.getText().toString())) {
			ToastUtil.showFocusToast(this, getString(R.string.input_no));
			return;
		}

		presenter.gainAndRefreshICode(getLoginUsername().trim());
	}

	/**
	 * @return
	 * @Description 判断是否需要验证码
	 */
	public boolean needIdentify() {
		// isShown is true only when this field and every ancestor are visible and attached, so
		// hiding mIdentityCodeLl makes this false.
		return mICodeEt.isShown();
	}

	/**
	 * @Description 刷新验证码
	 * @param codePic
	 */
	public void refreshCodeView(Bitmap codePic) {
		// On success the new image replaces the retry text, and any code typed for the previous
		// image is cleared.
		mGainCodeIv.setImageBitmap(codePic);
		mGainCodeIv.setVisibility(View.VISIBLE);
		mRefreshIcodeTv.setVisibility(View.GONE);
		mICodeEt.setText("");
	}

	/**
	 * @Description 刷新验证码失败
	 */
	public void showFailureCodeView() {
		// On failure the image is hidden and the retry text is shown; tapping it fetches again.
		mGainCodeIv.setVisibility(View.GONE);
		mRefreshIcodeTv.setVisibility(View.VISIBLE);
	}

	public void clearUsernameAndPsd() {
		mUsernameEt.setText("");
		mPsdEt.setText("");
	}

	@Override
	public void loginFail() {
		hideLoading();
		ToastUtil.showFocusToast(this, R.string.no_or_password_error);
	}

	/**
	 * @Description 清除密码
	 */
	public void clearPsd() {
		mPsdEt.setText("");
	}

	/**
	 * @Description 清除帐号
	 */
	public void clearUsername() {
		mUsernameEt.setText("");
	}

	/**
	 * @Description 清除验证码
	 */
	public void clearICode() {
		mICodeEt.setText("");
	}

	@Override
	public void showToast(int type, int messageId) {
		// Type 1 shows an OK toast and type 2 a focus toast; any other type shows nothing.
		if (type == 1) {
			ToastUtil.showOkToast(this, messageId);
		} else if (type == 2) {
			ToastUtil.showFocusToast(this, messageId);
		}
	}

	@Override
	public void showToast(int type, String message) {
		if (type == 1) {
			ToastUtil.showOkToast(this, message);
		} else if (type == 2) {
			ToastUtil.showFocusToast(this, message);
		}

	}

	@Override
	public void jump2Main(Bundle bundle) {
		// The login screen finishes after starting MainActivity, so Back from the main screen does
		// not return here.
		startActivity(MainActivity.class, bundle);
		finish();
	}

	@Override
	public void showHistoryLoginIv() {
		mHistoryUsernameRl.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideHistoryLoginIv() {
		mHistoryUsernameRl.setVisibility(View.GONE);
	}

	@Override
	public void showIdentifyCodeView() {
		mIdentityCodeLl.setVisibility(View.VISIBLE);
		psdIcodeDivider.setVisibility(View.VISIBLE);
	}

	public void hideIdentifyCodeView() {
		mIdentityCodeLl.setVisibility(View.GONE);
		psdIcodeDivider.setVisibility(View.GONE);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.username_et:
			// On a focus change the clear button shows only while the field is focused and
			// non-empty. The text watcher, by contrast, shows it on any non-empty edit.
			dealEtFocusChange(mUsernameClRl, hasFocus, GeneralUtils.isNullOrEmpty(((EditText) v).getText().toString()));
			// Only the username field's focus changes can trigger a code request.
			dealEtCodeRequest(v, hasFocus);
			break;

		case R.id.psd_et:
			dealEtFocusChange(mPsdClRl, hasFocus, GeneralUtils.isNullOrEmpty(((EditText) v).getText().toString()));
			break;
		}
	}

	/**
	 * This holds the username recorded on the last focus change that did not trigger a request;
	 * leaving the field with different text triggers a fetch.
	 */
	private String tempUserName = "";// 用作验证码请求的判断依据

	/**
	 * Trace: focus gained with "a" sets tempUserName to "a". The user types "ab" and leaves, so
	 * the values differ and a code is fetched for "ab", with an early return that keeps "a". The
	 * next focus gain records "ab", and leaving it unchanged then fetches nothing.
	 */
	private void dealEtCodeRequest(View v, boolean hasFocus) {
		if (!hasFocus && v instanceof EditText) {// 请求验证码
			if (GeneralUtils.isNotNullOrEmpty(((EditText) v).getText().toString())
					&& !tempUserName.equals(((EditText) v).getText().toString())) {
				presenter.gainAndRefreshICode(((EditText) v).getText().toString());
				return;
			}
		}

		if (v instanceof EditText) {
			tempUserName = ((EditText) v).getText().toString();
		}
	}

	private void dealEtFocusChange(RelativeLayout clearRl, boolean isFocus, boolean isEmpty) {
		if (isFocus && !isEmpty) {
			clearRl.setVisibility(View.VISIBLE);
		} else {
			clearRl.setVisibility(View.GONE);
		}
	}

	@Override
	public void chooseLoginHistory(HistoryLoginInfo historyLoginInfo) {
		// The current text is compared before setLoginUsername overwrites it, so picking the
		// account already in the field does not fetch a new code.
		if (!mUsernameEt.getText().toString().equals(historyLoginInfo.getUsername())) {
			// 选择的是不同帐号，刷新验证码
			presenter.gainAndRefreshICode(historyLoginInfo.getUsername());
		}

		setLoginUsername(historyLoginInfo.getUsername());
	}

	@Override
	public void delLoginHistory(HistoryLoginInfo loginInfo) {
		if (GeneralUtils.isNotNull(mLoginHistoryPopupWindow)) {
			// The popup is closed first so the confirmation alert is not hidden behind it.
			mLoginHistoryPopupWindow.hide();
		}

		this.mLayerHelper.showAlert(getString(R.string.if_delete_no),
				SFAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO);
		// The alert's OK button is relabelled for deletion.
		this.mLayerHelper.getAlertDialog().setOKText("删除");
		// The entry to delete is stored in the presenter now; clickOk acts on it only if the user
		// confirms.
		presenter.setCurrentHistory(loginInfo);
	}

	@Override
	public void clickOk(String content, int tag) {
		// This deletes the entry that delLoginHistory stored in the presenter.
		presenter.deleteCurrentHistory();
	}

	@Override
	public void clickCancel(int tag) {

	}

	@Override
	public void singleOk(String content, int tag) {

	}

	@Override
	public void afterDelHasMoreAccount(HistoryLoginInfo currentHistoryLoginInfo) {
		// 删除后仍有历史帐号，显示该帐号
		setLoginUsername(currentHistoryLoginInfo.getUsername());
	}

	@Override
	public void afterDelHasNoAccount() {
		// 没有历史帐号时清空用户名
		setLoginUsername("");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful registration result (request code 15) carrying data fills in the
		// account; other results only go on to super.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 15:
				if (data != null) {
					autoFillAccount(data.getExtras());
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void autoFillAccount(Bundle bundle) {
		if (bundle != null) {
			// Missing mobile or password extras fall back to "" and clear the corresponding field.
			mUsernameEt.setText(bundle.getString("mobile", ""));
			mPsdEt.setText(bundle.getString("password", ""));
		}
	}

	/** 监控输入变化 **/
	public class LoginInputTextWatcher implements TextWatcher {
		private RelativeLayout mClearView;

		public LoginInputTextWatcher(RelativeLayout clearView) {
			mClearView = clearView;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Emptying the field hides its clear button; any text shows it again.
			if (GeneralUtils.isNullOrEmpty(s.toString())) {
				mClearView.setVisibility(View.GONE);
			} else {
				mClearView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back moves the whole task to the background instead of finishing, so the login screen
		// stays alive.
		this.moveTaskToBack(true);
	}
}
