/*
 * Runs the login screen: the account and password fields are wired to LoginBiz for watching,
 * validation, the optional custom password keyboard and the login call, while
 * LoginAnimationService plays keyboard open and close animations tracked by lastFocus. A login
 * click validates the input, sets two click flags, covers the window with a spinner overlay and
 * posts VERSIONCOMPARISON; onEventMainThread answers that event, or UPDATE_VERSION_ERR, by running
 * loginBiz.login on a new thread. LOGIN_STATUS_SUCCESSFUL saves the account and encrypted password
 * and opens MenuActivity, while the failure and timeout events tear the overlay down through
 * loginError. Upgrade checks hand UpgradeData through the FocusTeachData singleton and an EventBus
 * event, so the upgrade dialogs are shown from the main-thread handler.
 */
package com.prirator.android.mt.parent.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.adapter.LoginAdapter;
import com.prirator.android.mt.parent.biz.LoginAnimationService;
import com.prirator.android.mt.parent.biz.LoginBiz;
import com.prirator.android.mt.parent.biz.NewAboutBiz;
import com.prirator.android.mt.parent.conf.APPConfiguration;
import com.prirator.android.mt.parent.event.Event;
import com.prirator.android.mt.parent.model.FocusTeachData;
import com.prirator.android.mt.parent.model.LoginInfo;
import com.prirator.android.mt.parent.model.UpgradeData;
import com.prirator.android.mt.parent.sdk.SDKCallback;
import com.prirator.android.mt.parent.util.ActivityManager;
import com.prirator.android.mt.parent.util.ActivityUtil;
import com.prirator.android.mt.parent.util.AlertInfoUtil;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.LogUtils;
import com.prirator.android.mt.parent.util.ManagerLoginInfo;
import com.prirator.android.mt.parent.util.PreferencesUtils;
import com.prirator.android.mt.parent.util.PsdUtils;
import com.prirator.android.mt.parent.util.TimeHelper;
import com.prirator.android.mt.parent.view.LoginPopWindow;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class LoginActivity extends AbstractBaseActivity implements View.OnClickListener {

    private final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Shared by the forgot-password, register and login-success paths; each one overwrites it just
     * before starting its activity.
     */
    private Intent intent;
    //根布局
    private RelativeLayout rootLayout;
    /**
     * Passed to LoginAnimationService together with rlLogoContainer. Its click goes to onClick,
     * where no case matches, so the default branch runs and the click goes no further.
     */
    private RelativeLayout rlTranslateObject;
    private RelativeLayout rlLogoContainer;

    //账号
    private EditText etUserName;
    // 密码
    private EditText etPassword;
    // 登陆按钮
    private TextView tvLogin;
    // 忘记密码
    private TextView tvForgetPassword;
    // 注册
    private TextView tvReg;

    private ImageView ivLogo;

    private ImageView ivPop;

    /**
     * Built at the end of createInit. ivPop's tag tracks whether it is showing: "open" means the
     * list is hidden and the icon offers to open it, and "close" means it is shown.
     */
    private LoginPopWindow popWindow;

    private ListView listView;

    private ImageView ivClear;

    private ImageView ivPasswordClear;

    /**
     * Holds both fields and the password clear icon. It supplies the text watchers, loginProving
     * validation, the custom keyboard handling, the login-click flag and the login call itself.
     */
    private LoginBiz loginBiz;

    private LayoutInflater inflater;

    /**
     * The spinner overlay from item_login_turn. It is non-null only between a validated login
     * click and loginError, which detaches it from its parent and nulls it.
     */
    private View view;

    private RelativeLayout rlBottom;

    /**
     * Created in onStart only while isFirst is true, so the same instance is kept when the user
     * returns from another activity.
     */
    private LoginAnimationService animService;

    // 存放登陆过的账号
    private List<LoginInfo> loginInfos;

    private ImageView ivTurn;
    /**
     * Set only by a login click that passed loginProving. While it is false,
     * LOGIN_STATUS_SUCCESSFUL is logged and ignored, so no navigation happens. The failure,
     * timeout and deleted-student events clear it.
     */
    private boolean isLoginClickBtn = false;// 确定点击标识
    // 标记，是否从别的activity返回
    private boolean isFirst = true;
    /**
     * Created by checkAndUpgrade or by processContinueUpdating. It stays null on a kicked-out
     * launch that has no install path, and then UPGRADE_PACKAGE_COMPLETE_DOWNLOAD does nothing.
     */
    private NewAboutBiz mUpgradeBiz;
    /**
     * Kept so that a failed install (request 102, result 1) can delete the file before checking
     * again.
     */
    private String mDownloadApkPath;// 下载的apk路径
    private int message;
    /**
     * "" means no keyboard-open animation is active. "etUserName" or "etPassword" names the field
     * that opened it. Only a focus gain while it is "" plays openKeyBoard, and every close path
     * resets it to "".
     */
    private String lastFocus = ""; // focus标志

    /**
     * setContentView must come first so the findViewById calls resolve. LoginBiz is built once the
     * fields exist, and initPop runs last because the adapter needs loginInfos.
     */
    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        //初始化更新信息
        checkAndUpgrade();
        // The base-class keyboard listeners are attached only when the custom password keyboard is
        // off. With it on, loginBiz.setupPwdKeyboardListener is set up below instead, and onClick
        // calls onHideKeyboards directly.
        if (!enablePwdKB()) {
            attachKeyboardListeners();
        }
        ActivityManager.getInstance().popToActivityExcept("", this.getClass().getName());
        //布局
        inflater = LayoutInflater.from(this);

        //根布局
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        rootLayout.setOnClickListener(this);
        rlTranslateObject = (RelativeLayout) findViewById(R.id.rl_translate_object);
        rlTranslateObject.setOnClickListener(this);

        // 用户登陆名
        etUserName = (EditText) this.findViewById(R.id.et_usermame);
        // 密码
        etPassword = (EditText) this.findViewById(R.id.et_password);
        // 登陆按钮
        tvLogin = (TextView) this.findViewById(R.id.tv_login);
        listView = (ListView) this.findViewById(R.id.lv_login_name);
        tvLogin.setOnClickListener(this);
        // 忘记密码
        tvForgetPassword = (TextView) this.findViewById(R.id.tv_forget_password);

        // 注册
        tvReg = (TextView) this.findViewById(R.id.tv_reg);
        ivPop = (ImageView) this.findViewById(R.id.iv_pop);
        ivPop.setOnClickListener(this);
        ivClear = (ImageView) findViewById(R.id.iv_clear);
        ivClear.setOnClickListener(this);
        ivPasswordClear = (ImageView) this.findViewById(R.id.iv_password_clear);
        ivPasswordClear.setOnClickListener(this);

        ivTurn = (ImageView) this.findViewById(R.id.iv_turn);
        ivLogo = (ImageView) this.findViewById(R.id.iv_logo);

        rlLogoContainer = (RelativeLayout) this.findViewById(R.id.rl_logo);
        rlBottom = (RelativeLayout) this.findViewById(R.id.rl_bottom);

        //登陆验证
        loginBiz = new LoginBiz(this, etUserName, etPassword,ivPasswordClear);
        // getLoginInfos may return null. An empty list takes its place so that the adapter in
        // initPop always gets a list.
        loginInfos = loginBiz.getLoginInfos();

        if (loginInfos == null) {
            loginInfos = new ArrayList<LoginInfo>();
        }
        etUserName.addTextChangedListener(loginBiz.setUserNameWatcher());
        // On focus gain, the dropdown is reset and closed, and the clear icon is shown only if
        // text is present. The open animation plays only when none is active. With the custom
        // keyboard, the password keyboard is hidden when focus comes from the password field. On
        // focus loss, the clear icon is hidden.
        etUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ivPop.setImageResource(R.drawable.login_account_open_normal);
                    ivPop.setTag("open");
                    popWindow.dismiss();

                    if (!etUserName.getText().toString().isEmpty()) {
                        ivClear.setVisibility(View.VISIBLE);
                    }
                    // Worked case: first tap on the account field with lastFocus "" plays
                    // openKeyBoard and sets lastFocus to "etUserName". A later tap on the password
                    // field finds lastFocus non-empty, so no second open animation plays.
                    if (lastFocus.equals("")) {
                        animService.openKeyBoard();
                        lastFocus = "etUserName";
                    }
                    if (enablePwdKB()) {
                        if (lastFocus.equals("etPassword")) {
                            loginBiz.hidePwdKeyboard();
                            lastFocus = "etUserName";
                        }
                    }
                } else {
                    ivClear.setVisibility(View.INVISIBLE);
                }
            }
        });

        etUserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.d("loginAnim", "actionId=" + actionId);
                // Returning false leaves the editor action unconsumed, so the default IME handling
                // still applies; the only effect here is the log line.
                return false;
            }
        });


        if (enablePwdKB()) {
            loginBiz.setupPwdKeyboardListener();
        }


        etPassword.addTextChangedListener(loginBiz.setPasswordWatcher());
        // The password field's text-selection action mode uses the callback that loginBiz
        // supplies.
        etPassword.setCustomSelectionActionModeCallback(loginBiz.setPasswordCannotCopy());

        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The whole handler, gain and loss alike, is skipped when ActivityUtil.isFastClick
                // returns true.
                if (!ActivityUtil.isFastClick()) {
                    if (hasFocus) {
                        if (!etPassword.getText().toString().isEmpty()) {
                            ivPasswordClear.setVisibility(View.VISIBLE);
                        }
                        if (lastFocus.equals("")) {
                            animService.openKeyBoard();
                            lastFocus = "etPassword";
                        }
                        if (enablePwdKB()) {
                            if (lastFocus.equals("etUserName")) {
                                // With the custom keyboard, moving focus from the account field to
                                // the password field hides the account keyboard and records the
                                // password field as the owner.
                                loginBiz.hideAccKeyboard(v);
                                lastFocus = "etPassword";
                            }
                        }
                    } else {
                        ivPasswordClear.setVisibility(View.INVISIBLE);
                    }
                }

            }
        });
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });

        tvForgetPassword.setOnClickListener(this);
        // ACTION_DOWN dims the text and ACTION_UP restores it and opens ProvingMobileActivity with
        // type "2", using request code 0. Returning false lets the click listener still see the
        // touch, but onClick has no case for this id.
        tvForgetPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tvForgetPassword.setTextColor(Color.parseColor("#80ffffff"));
                        break;
                    case MotionEvent.ACTION_UP:
                        tvForgetPassword.setTextColor(Color.parseColor("#FFFFFF"));
                        intent = new Intent(LoginActivity.this, ProvingMobileActivity.class);
                        intent.putExtra("title", R.string.status_proving);
                        intent.putExtra("type", "2");
                        startActivityForResult(intent, 0);
                        break;
                }
                return false;
            }
        });

        tvReg.setOnClickListener(this);
        // Same press feedback as the forgot-password link, but it passes type "1" and a different
        // title, and it starts the activity without expecting a result.
        tvReg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tvReg.setTextColor(Color.parseColor("#80ffffff"));
                        break;
                    case MotionEvent.ACTION_UP:
                        tvReg.setTextColor(Color.parseColor("#FFFFFF"));
                        intent = new Intent(LoginActivity.this, ProvingMobileActivity.class);
                        intent.putExtra("type", "1");
                        intent.putExtra("title", R.string.fill_mobile);
                        startActivity(intent);
                        break;
                }

                return false;
            }
        });


        message = this.getIntent().getIntExtra("message", 0);
        // An intent carrying message 1 pre-fills the account field from its "mobile" extra.
        // autoFillAccount in onResume may set the field again from the same extra.
        if (message == 1) {
            etUserName.setText(this.getIntent().getStringExtra("mobile"));
        }

        this.initPop();

    }

    @Override
    protected boolean isRecivePush() {
        return false;
    }

    /**
     * 检查更新
     */
    private void checkAndUpgrade() {
        // The version check is skipped when the launch intent carries notifyKickOut true. Each
        // listener stores an UpgradeData in FocusTeachData and posts an event, and the ADVISE and
        // MUST cases of onEventMainThread read that data back and clear it.
        if (!getIntent().getBooleanExtra("notifyKickOut", false)) {
            mUpgradeBiz = new NewAboutBiz();
            mUpgradeBiz.setOnUpgradeListener(new NewAboutBiz.SimpleOnUpgradeListener() {
                @Override
                public void onMustUpgrade(String newVersion, String desc, String downloadUrl) {
                    FocusTeachData.getInstance().set_Obj(new UpgradeData(newVersion, downloadUrl, desc));
                    EventBus.getDefault().post(Event.MUST_UPGRADE_ACTION);
                }

                @Override
                public void onAdviseUpgrade(String newVersion, String desc, String downloadUrl) {
                    FocusTeachData.getInstance().set_Obj(new UpgradeData(newVersion, downloadUrl, desc));
                    EventBus.getDefault().post(Event.ADVISE_UPGRADE_ACTION);
                }
            });
            mUpgradeBiz.checkNewVersion();
        }
    }

    /**
     * 自动填充账号和密码到输入框
     */
    private void autoFillAccount() {
        // Each extra is removed after use, so a later onResume with the same intent does not
        // overwrite what the user typed. The clear icons are hidden because the fields have no
        // focus yet.
        if (this.getIntent().getStringExtra("mobile") != null) {
            etUserName.setText(this.getIntent().getStringExtra("mobile"));
            this.getIntent().removeExtra("mobile");
            ivClear.setVisibility(View.GONE);
        }
        if (this.getIntent().getStringExtra("password") != null) {
            etPassword.setText(this.getIntent().getStringExtra("password"));
            this.getIntent().removeExtra("password");
            ivPasswordClear.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化 登陆用户弹出框
     */
    private void initPop() {
        // Tapping a saved name only closes the popup. onClickDelete is empty, and the list is
        // reloaded when an ACCOUNT_DELETE event arrives.
        LoginAdapter adapter = new LoginAdapter(this, loginInfos, new LoginAdapter.OnClickListener() {
            @Override
            public void onClickUserName(View v) {
                popWindow.dismiss();
            }

            @Override
            public void onClickDelete(View v) {
            }
        }, animService);


        popWindow = new LoginPopWindow(this,
                ivPop, adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. Because onNewIntent and onActivityResult (result 500) replace the
        // intent, new "mobile" and "password" extras get filled in here.
        this.autoFillAccount();
    }

    @Override
    protected void onStop() {
        // After the first stop, onStart no longer recreates animService or repeats the
        // pending-install check.
        isFirst = false;
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (isFirst) {
            animService = new LoginAnimationService(this, rlLogoContainer,rlTranslateObject);
            processContinueUpdating();
        }
    }

    /**
     * 第一次启动时，需要判断是否有未安装的apk
     */
    private void processContinueUpdating() {
        String installPath = getIntent().getStringExtra("installApkPath");
        // Only a kicked-out launch with a non-empty installApkPath installs right away. The path
        // is kept so that a failed install can delete the file.
        if (getIntent().getBooleanExtra("notifyKickOut", false) && StringUtils.isNotEmpty(installPath)) {
            mUpgradeBiz = new NewAboutBiz();
            mUpgradeBiz.installApk(this, installPath);
            mDownloadApkPath = installPath;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag = true;
        // The back press is split across two methods. At ACTION_DOWN a field has focus, so
        // onKeyDown passes it to super. At ACTION_UP it is consumed here, returning true without
        // super: the fields lose focus, the keyboard is hidden, the close animation plays,
        // lastFocus is reset and an open dropdown is closed.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && (etPassword.hasFocus() || etUserName.hasFocus())) {
            etUserName.clearFocus();

            // With the custom keyboard, the password field keeps its focus and only its keyboard
            // is hidden. Otherwise the password field's focus is cleared.
            if (enablePwdKB()) {
                loginBiz.hidePwdKeyboard();
            } else {
                etPassword.clearFocus();
            }
            animService.closeKeyBoard();
            lastFocus = "";

            String popTag = (String) ivPop.getTag();
            if ("close".equals(popTag)) {
                ivPop.setImageResource(R.drawable.login_account_open_normal);
                ivPop.setTag("open");
                popWindow.dismiss();
            }
        } else {
            flag = super.dispatchKeyEvent(event);
        }
        return flag;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Back sends the whole task to the background instead of finishing, so this screen stays
        // under it. While a field has focus, key-up in dispatchKeyEvent handles back instead.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && !(etPassword.hasFocus() || etUserName.hasFocus())) {
            moveTaskToBack(true);
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * super.finish runs first, and then the upgrade listener and the popup are released. The
     * login-success path reaches this method.
     */
    @Override
    public void finish() {
        super.finish();
        if (mUpgradeBiz != null) {
            mUpgradeBiz.releaseListener();
        }
        if (popWindow != null) {
            popWindow.release();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent reads, such as autoFillAccount in the
        // following onResume, see the new extras.
        setIntent(intent);
    }

    @Override
    public void onEventMainThread(Event event) {
        switch (event) {
            case VERSIONCOMPARISON:
                Log.d(TAG, "VERSIONCOMPARISON");
                // A finished version comparison and a failed one both go on to log in, so an
                // update-check error does not block login. The flag is reset before login so that
                // a repeated event cannot start a second attempt, and the login runs on a new
                // thread rather than on the main thread this handler uses.
                if (loginBiz.isLoginClick()) {
                    new Thread() {
                        public void run() {
                            LogUtils.LOGD(TAG, "VERSIONCOMPARISON-->login");
                            loginBiz.resetLoginClick();
                            loginBiz.login();
                        }

                    }.start();
                }
                break;
            case UPDATE_VERSION_ERR:
                Log.d(TAG, "UPDATE_VERSION_ERR");
                if (loginBiz.isLoginClick()) {
                    new Thread() {
                        public void run() {
                            LogUtils.LOGD(TAG, "UPDATE_VERSION_ERR-->login");
                            loginBiz.resetLoginClick();
                            loginBiz.login();
                        }
                    }.start();
                }
                break;
            case LOGIN_STATUS_SUCCESSFUL:
                LogUtils.LOGI(TAG, "LOGIN_STATUS_SUCCESSFUL-->" + MTApplication.getModel().getUserId());
                // This is cleared for every success event, including ones ignored just below
                // because no login click is pending.
                SDKCallback.autoLoginFailed = false;
                if (!isLoginClickBtn) {
                    LogUtils.LOGI(TAG, "LOGIN_STATUS_SUCCESSFUL-->no login click response");
                    return;
                }
                // The account and userId are saved before the password is checked. With an empty
                // password, a toast is shown and the handler returns before the login state is
                // saved and before any navigation.
                ManagerLoginInfo.setLoginInfo(
                        this,
                        etUserName.getText().toString(),
                        MTApplication.getModel().getUserId());
                PreferencesUtils.putString(PreferencesUtils.LOGIN_ACCOUNT,
                        etUserName.getText().toString().trim(), PreferencesUtils.PREFERENCE_LOGIN);
                PreferencesUtils.putString("userId", String.valueOf(MTApplication.getModel()
                        .getUserId()), PreferencesUtils.PREFERENCE_LOGIN);
                if ("".equals(etPassword.getText().toString())) {
                    DialogMessage.showToast(LoginActivity.this, "登录后保存密码为空");
                    return;
                }
                // If encryption throws, only a log line is written. Login still completes, but no
                // password is stored.
                try {
                    PreferencesUtils.putString(PreferencesUtils.LOGIN_PSD_ENCRYPT,
                            PsdUtils.encryptPsd(etPassword.getText().toString()), PreferencesUtils.PREFERENCE_LOGIN);

                } catch (Exception e) {
                    LogUtils.LOGD(TAG, "encrypt password failed, password not stored");
                }
                //保存登陆状态
                PreferencesUtils.putBoolean("loginState", true, PreferencesUtils.PREFERENCE_LOGIN);
                MTApplication.setLoginState(true);
                // The MenuActivity extras select position 1 and mark the launch as coming from
                // login. Because finish follows, the login screen leaves the back stack.
                intent = new Intent(this, MenuActivity.class);
                intent.putExtra("position", 1);
                intent.putExtra("fromLoginActivity", true);
                intent.putExtra("getSysNty", true);
                startActivity(intent);
                overridePendingTransition(R.anim.login_activity_fade_out,
                        R.anim.login_activity_fade_in);
                PreferencesUtils.putBoolean("isLoginIn", true, PreferencesUtils.PREFERENCE_GUIDE);
                finish();
                break;
            case LOGIN_STATUS_FAIL:
                isLoginClickBtn = false;
                // The overlay is removed and the error toast shown only when the application model
                // exists; otherwise only the click flag is cleared.
                if (MTApplication.getModel() != null) {
                    LogUtils.LOGD(TAG, "LOGIN_STATUS_FAIL-->code:" + MTApplication.getModel().getLoginFailCode());
                    // 清理标识
                    loginError();
                    DialogMessage.showToast(this, R.string.no_or_password_error);
                }
                break;
            case STUDENT_INFO_DELETE:
                isLoginClickBtn = false;
                loginError();
                DialogMessage.showToast(this, R.string.student_info_delete);
                break;
            case ACCOUNT_DELETE:
                // The saved accounts are reloaded into the popup, the dropdown is reset to closed,
                // and the account clear icon is hidden.
                loginInfos = loginBiz.getLoginInfos();
                ivPop.setImageResource(R.drawable.login_account_open_normal);
                ivPop.setTag("open");
                popWindow.refreshData(loginInfos);
                popWindow.dismiss();
                ivClear.setVisibility(View.GONE);
                break;
            case LOGIN_TIME_OUT:
                isLoginClickBtn = false;
                LogUtils.LOGD(TAG, "LOGIN_TIME_OUT");
                MTApplication.getModel().setLoginFailCode(0);
                loginError();
                DialogMessage.showToast(this, R.string.time_out);
                break;
            // 建议升级
            case ADVISE_UPGRADE_ACTION:
                try {
                    UpgradeData data = (UpgradeData) FocusTeachData.getInstance().get_Obj();
                    // The advise dialog appears only while mLastTimeCancelUpgrade is 0. Its cancel
                    // button stores the current time, which blocks later advise dialogs in the
                    // same process. Any exception, such as a failed cast of the stored object, is
                    // swallowed and leaves no dialog.
                    if (MTApplication.mLastTimeCancelUpgrade == 0) {
                        remindUserAdviseUpgrade(data.getTargetVersion(), data.getDesc(), data.getDownloadUrl());
                    }
                    FocusTeachData.getInstance().clearAllData();
                } catch (Exception e) {
                    // do nothing.
                }
                break;
            // 强制升级
            case MUST_UPGRADE_ACTION:
                try {
                    UpgradeData data = (UpgradeData) FocusTeachData.getInstance().get_Obj();
                    // A required upgrade is shown on every event, with no check for an earlier
                    // cancel. The stored data is cleared after the dialog is shown.
                    remindUserMustUpgrade(data.getTargetVersion(), data.getDesc(), data.getDownloadUrl());
                    FocusTeachData.getInstance().clearAllData();
                } catch (Exception e) {
                    // do nothing.
                }
                break;
            case UPGRADE_PACKAGE_COMPLETE_DOWNLOAD:
                if (mUpgradeBiz != null) {
                    // The downloaded package path comes through FocusTeachData. An empty path is
                    // only logged, and nothing is installed.
                    mDownloadApkPath = (String) FocusTeachData.getInstance().get_Obj();
                    if (!StringUtils.isEmpty(mDownloadApkPath)) {
                        mUpgradeBiz.installApk(LoginActivity.this, mDownloadApkPath);
                    } else {
                        LogUtils.LOGD(TAG, "install path == null");
                    }
                }
                break;
        }
    }

    /**
     * 提示用户可升级
     */
    private void remindUserAdviseUpgrade(final String targetVersion, String desc,
                                         final String downloadUrl) {
        // The description is added on a new line only when it is non-empty. For example, a null
        // description adds nothing after the fixed text.
        String descInfo = StringUtils.isEmpty(desc) ? "" : ("\n" + desc);
        AlertInfoUtil.alertOKAndCancel(this, "升级", getResources().getString(
                R.string.has_published_new_version)
                + targetVersion
                + getResources().getString(R.string.advise_update_now)
                + descInfo, null, getResources().getText(R.string.update_alert_ok)
                .toString(), getResources().getString(R.string.update_put_off),
                true, true, new AlertInfoUtil.AlertCallback() {

                    // Accepting opens UpdateAppActivity with canCancel true, so the user may still
                    // abort the update there.
                    @Override
                    public void onOKClicked() {
                        Bundle data = new Bundle();
                        data.putString("downloadUrl", downloadUrl);
                        data.putString("targetVersion", targetVersion);
                        data.putBoolean("canCancel", true);
                        openActivity(UpdateAppActivity.class, data);
                    }

                    @Override
                    public void onCancelClicked() {
                        // Recording a non-zero time here is what makes the ADVISE_UPGRADE_ACTION
                        // case skip later prompts.
                        MTApplication.mLastTimeCancelUpgrade = TimeHelper.currentTimeMillis();
                    }
                }, null);
    }

    /**
     * 提示用户必须升级
     */
    private void remindUserMustUpgrade(final String targetVersion, String desc,
                                       final String downloadUrl) {
        String descInfo = StringUtils.isEmpty(desc) ? "" : ("\n" + desc);
        // Unlike the advise prompt, this uses alertOk with no put-off button, and it passes
        // canCancel false to UpdateAppActivity.
        AlertInfoUtil.alertOk(this, "升级", getResources().getString(
                R.string.has_published_new_version)
                + targetVersion
                + getResources().getString(R.string.update_immediately)
                + descInfo, null, getResources().getText(R.string.update_alert_ok)
                .toString(), false, new AlertInfoUtil.AlertCallback() {

            @Override
            public void onOKClicked() {
                Bundle data = new Bundle();
                data.putString("downloadUrl", downloadUrl);
                data.putString("targetVersion", targetVersion);
                data.putBoolean("canCancel", false);
                openActivity(UpdateAppActivity.class, data);
            }

            @Override
            public void onCancelClicked() {

            }
        }, null);
    }

    @Override
    public String getName() {
        return "登陆";
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rootLayout:
                Log.d("loginAnim", "click rootLayout");
                // With the custom keyboard, a fast repeat click does nothing. Otherwise both
                // keyboards are hidden, and onHideKeyboards closes the animation itself. With the
                // system keyboard, the fields lose focus and the soft input is hidden through the
                // clicked view's window token.
                if (enablePwdKB()) {
                    if (ActivityUtil.isFastClick()) {
                        break;
                    }
                    loginBiz.hideAccKeyboard(v);
                    loginBiz.hidePwdKeyboard();
                    onHideKeyboards();

                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View decorViewview = getWindow().getDecorView();
                    if (imm != null && decorViewview != null) {
                        if (etPassword.hasFocus() || etUserName.hasFocus()) {
                            etPassword.clearFocus();
                            etUserName.clearFocus();
                        }
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                // A tap on the background also closes the account dropdown if it is showing.
                String popTag = (String) ivPop.getTag();
                if ("close".equals(popTag)) {
                    ivPop.setImageResource(R.drawable.login_account_open_normal);
                    ivPop.setTag("open");
                    popWindow.dismiss();
                }
                break;
            /**
             * 登录用户下拉clear
             */
            case R.id.iv_clear:
                etUserName.setText("");
                break;
            /**
             * 用户登陆下拉
             */
            case R.id.iv_pop:
                // Repeated fast taps are ignored so that the popup is not toggled twice. The tag
                // decides whether the popup is shown under the account field or dismissed.
                if (!ActivityUtil.isFastClick()) {
                    String pop = (String) ivPop.getTag();
                    if ("open".equals(pop)) {
                        ivPop.setTag("close");
                        ivPop.setImageResource(R.drawable.login_account_close_normal);
                        popWindow.show(etUserName);
                    } else if ("close".equals(pop)) {
                        ivPop.setImageResource(R.drawable.login_account_open_normal);
                        ivPop.setTag("open");
                        popWindow.dismiss();
                    }
                }

                break;

            /**
             * 清空密码
             */
            case R.id.iv_password_clear:
                etPassword.setText("");
                break;
            /**
             * 用户登陆申请
             */
            case R.id.tv_login:
                // Nothing happens unless loginProving accepts the input. Both click flags are set
                // before the event is posted, because the event handlers check them.
                if (loginBiz.loginProving()) {
                    isLoginClickBtn = true;
                    loginBiz.setLoginClick();
                    if (enablePwdKB()) {
                        loginBiz.hideAccKeyboard(v);
                        loginBiz.hidePwdKeyboard();
                        onHideKeyboards();
                    } else {
                        InputMethodManager immanager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        View vi = getWindow().getDecorView();
                        if (immanager != null && vi != null) {
                            immanager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            etPassword.clearFocus();
                            etUserName.clearFocus();
                        }
                    }

                    // 加载状态标识
                    view = inflater.inflate(R.layout.item_login_turn, null);
                    // The overlay fills the window and has a click listener, which makes it
                    // clickable, so it takes touches meant for the form beneath until loginError
                    // removes it.
                    this.addContentView(view, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    view.setOnClickListener(this);
                    ivTurn.startAnimation(AnimationUtils.loadAnimation(this,
                            R.anim.loading_rote));

                    ivTurn.setVisibility(View.VISIBLE);
                    // Login is not started here. The VERSIONCOMPARISON case of onEventMainThread
                    // calls loginBiz.login when this event reaches it with the click flag still
                    // set.
                    EventBus.getDefault().post(Event.VERSIONCOMPARISON);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 1 for request 102 means the install failed. The downloaded file is deleted if it
        // exists, and the version check is run again.
        if (requestCode == 102) {
            switch (resultCode) {
                case 1:
                    LogUtils.LOGI(TAG, "Install error and redownload. resultCode = 1.");
                    // 安装出错，删除之前的apk并重新检查更新
                    if (!StringUtils.isEmpty(mDownloadApkPath)) {
                        File apkFileexits = new File(mDownloadApkPath);
                        if (apkFileexits.exists()) {
                            apkFileexits.delete();
                        }
                    }
                    mUpgradeBiz.checkNewVersion();
                    break;
            }
        }
        // Result 30 copies the returned "mobile" into the account field. Result 500 replaces the
        // intent, so the next onResume fills both fields from its extras.
        if (resultCode == 30) {
            etUserName.setText(data.getStringExtra("mobile"));
        }
        if (resultCode == 500 && data != null) {
            setIntent(data);
        }
    }

    /**
     * 登陆错误之前，重置全部标识
     */
    private void loginError() {
        MTApplication.getModel().setLoginFailCode(0);
        loginBiz.resetLoginClick();
        ivTurn.clearAnimation();
        lastFocus = "";

        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
            view = null;
        }


        ivTurn.setVisibility(View.GONE);
    }

    @Override
    protected void onShowKeyboard(int keyboardHeight) {
        animService.setKeyboardHeight(keyboardHeight);
    }

    @Override
    protected void onHideKeyboard() {
        rlBottom.setVisibility(View.VISIBLE);
        if (!lastFocus.equals("") && !etUserName.hasFocus() && !etPassword.hasFocus()) {
            Log.d("loginAnim", "closeKeyBoard()" + lastFocus);
            animService.closeKeyBoard();
            lastFocus = "";
        }
    }

    /**
     * Same logic as onHideKeyboard, but onClick calls it directly when the custom password
     * keyboard hides both keyboards.
     */
    private void onHideKeyboards() {
        rlBottom.setVisibility(View.VISIBLE);
        if (!lastFocus.equals("") && !etUserName.hasFocus() && !etPassword.hasFocus()) {
            Log.d("loginAnim", "closeKeyBoard()" + lastFocus);
            animService.closeKeyBoard();
            lastFocus = "";
        }
    }

    /**
     * The configuration is read again on every call, so each branch follows the current setting.
     */
    private boolean enablePwdKB() {
        return APPConfiguration.enablePwdKeyboard();
    }
}
