/*
 * Drives the login screen: it prefills the last remembered account, checks the input, replaces the
 * system keyboard on the password field with a custom one, and supplies text watchers and a
 * copy-blocking callback for the fields. loginProving reads the two fields into userName and
 * password, and login() then sends those values to the SDK service as a JSON LoginData, so
 * loginProving must run first. Login failures are reported by posting Event.LOGIN_STATUS_FAIL on
 * the default EventBus. The static bgAutoLogin logs in again from stored preferences and shares
 * the static isLogining flag with callers.
 */
package com.prirator.android.mt.parent.biz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.LoginData;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager;
import com.prirator.android.mt.parent.adapter.SimpleTextWatcher;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.model.LoginInfo;
import com.prirator.android.mt.parent.sdkservice.SDKCallback;
import com.prirator.android.mt.parent.util.DeviceInfoUtil;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.KeyboardUtil;
import com.prirator.android.mt.parent.util.LogUtils;
import com.prirator.android.mt.parent.util.ManagerLoginInfo;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.util.PreferencesUtils;
import com.prirator.android.mt.parent.util.PsdUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import de.greenrobot.event.EventBus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 登录页面业务类
 *
 */
public class LoginBiz {
    /**
     * Used only by the log call in bgAutoLogin.
     */
    private static String TAG = LoginBiz.class.getSimpleName();
    private Activity activity;
    private EditText etUserName;
    private EditText etPassword;
    private ImageView ivPasswordClear;
    /**
     * Filled by loginProving and read by login(); if loginProving has not run, password is null
     * and login() only shows the error toast.
     */
    private String userName;
    private String password;
    
    /** 检测是否是点击登录操作 */
    private boolean isLoginClick = false;
    /** 是否正在登录 */
    public static boolean isLogining = false;
    /**
     * The logger is keyed to MTApplication, not LoginBiz, so its output appears under the
     * application's name.
     */
    private Logger logger;
    private KeyboardUtil keyboardUtil;

    public LoginBiz(Activity activity, EditText etUserName, EditText etPassword, ImageView ivPasswordClear) {
        this.ivPasswordClear = ivPasswordClear;
        this.etPassword = etPassword;
        this.etUserName = etUserName;
        this.activity = activity;
        this.logger = LoggerFactory.getLogger(MTApplication.class);
        // The custom keyboard is tied to the password field; setupPwdKeyboardListener and
        // hidePwdKeyboard show and hide it.
        keyboardUtil = new KeyboardUtil(activity, activity, etPassword);
    }

	/**
	 * Stops the system soft keyboard from opening on the password field and opens the custom
	 * keyboard on every touch instead. API 16 and up uses setShowSoftInputOnFocus, API 14 and 15
	 * use setSoftInputShownOnFocus, and anything older falls back to TYPE_NULL.
	 */
	public void setupPwdKeyboardListener() {
		int currentVersion = Build.VERSION.SDK_INT;
		String methodName = null;
		if (currentVersion >= 16) {
			methodName = "setShowSoftInputOnFocus";
		} else if (currentVersion >= 14) {
			methodName = "setSoftInputShownOnFocus";
		}
		if (methodName == null) {
			etPassword.setInputType(InputType.TYPE_NULL);  
		} else {  
			Class<EditText> cls = EditText.class;  
			Method method;  
			try { 
				// The method is looked up by name at run time, so a missing method raises
				// NoSuchMethodException instead of failing to load the class.
				method = cls.getMethod(methodName, boolean.class);  
				method.setAccessible(true);  
				// Passing false turns off the automatic soft input when the field takes focus.
				method.invoke(etPassword, false);  
			} catch (NoSuchMethodException e) {  
				// If the method cannot be found, TYPE_NULL is used as the fallback, as on API
				// levels below 14.
				etPassword.setInputType(InputType.TYPE_NULL);  
				e.printStackTrace();
			} catch (IllegalAccessException e) {}
			catch (InvocationTargetException e) {} 
		}
		etPassword.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d("loginAnim", " onTouch v = " + v.getId() +  "_event = " + event.getAction());
				keyboardUtil.showKeyboard();
				// Returning false leaves the event unconsumed, so the EditText still handles the
				// touch for focus and cursor placement.
				return false;
			}
		});
	}
	
	 /**
	  * Hides the system keyboard through the given view's window token and clears focus from the
	  * username field first; nothing happens if the input manager or the decor view is null.
	  */
	 public void hideAccKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View decorViewview = activity.getWindow().getDecorView();
        if (imm != null && decorViewview != null) {
        	if (etUserName.hasFocus()) {
        		etUserName.clearFocus();
        	}
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
	
	/**
	 * Counterpart to setupPwdKeyboardListener: it drops focus from the password field and hides
	 * the custom keyboard.
	 */
	public void hidePwdKeyboard() {
		if (etPassword.hasFocus()) {
			etPassword.clearFocus();
    	} 
		keyboardUtil.hideKeyboard();
    }

    /**
     * 获取登录历史记录
     */
    public List<LoginInfo> getLoginInfos() {
        // May return null or an empty list; in both cases the dropdown icon is hidden and the
        // username is cleared.
        List<LoginInfo> loginInfos = ManagerLoginInfo.getLoginInfo(activity);

        if (loginInfos != null && loginInfos.size() > 0) {
            activity.findViewById(R.id.iv_pop).setVisibility(View.VISIBLE);// 登陆过
            // The last entry in the list is treated as the most recent login, so its name is
            // prefilled.
            etUserName.setText(loginInfos.get(loginInfos.size() - 1).getUserName());
        } else {
            activity.findViewById(R.id.iv_pop).setVisibility(View.GONE);// 没有登录过
            etUserName.setText("");
        }

        return loginInfos;
    }

    /**
     * 登录之前做一些基础校验
     */
    public boolean loginProving() {
        // Only the username is trimmed, so " bob " becomes "bob", while spaces in the password are
        // kept as typed.
        userName = etUserName.getText().toString().trim();
        password = etPassword.getText().toString();

        // 用户名或者密码为空提示
        if (userName.isEmpty()) {
            // The checks run in order (username, then password, then network), so at most one
            // toast is shown.
            DialogMessage.showToast(activity, R.string.input_no);
            return false;
        } else if (password.isEmpty()) {
            DialogMessage.showToast(activity, R.string.input_password);
            return false;
        }

        // 网络不可用提示
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            DialogMessage.showToast(activity, activity.getString(R.string.connect_service_fail));
            return false;
        }

        return true;
    }

    /**
     * The flag is only stored here; callers set, read and reset it.
     */
    public boolean isLoginClick() {
        return isLoginClick;
    }

    public void resetLoginClick() {
        isLoginClick = false;
    }

    public void setLoginClick() {
        isLoginClick = true;
    }

    /**
     * 登陆sdk
     */
    public void login() {
        // Keeps calling bindSDKService for as long as getSdkService returns null or syncGetNtpTime
        // throws. A successful time sync counts as proof that the service is bound. It then sends
        // one login attempt, whose result arrives asynchronously outside this method.
        try {
            while (true) {
                if (logger.isInfoEnabled()) {
                    logger.info("login to bind sdk service..");
                }
                MtSdkServiceManager.bindSDKService();
                if (MtSdkServiceManager.getSdkService() != null) {
                    // 同步时间,同步成功就当服务已经绑定
                    try {
                        MtSdkServiceManager.getSdkService().syncGetNtpTime();
                    } catch (Exception e) {
                        if (logger.isErrorEnabled()) {
                            logger.error("bind sdk service fail..");
                        }
                        // Starts over with a fresh bind attempt.
                        continue;
                    }

                    if (password != null && !"".equals(password)) {
                        // Unlike bgAutoLogin, this call also passes the locale "zh_cn".
                        LoginData data = new LoginData(userName, password, Messages.Status.ONLINE.name(),
                                Messages.Role.PARENT_MOBILE.name(), DeviceInfoUtil.getMyUUID(activity), "zh_cn");
                        if (logger.isInfoEnabled()) {
                            logger.info("LoginBiz:login, userName=" + userName);
                        }
                        try {
                            String loginStr = null;
                            loginStr = JSONObject.toJSONString(data);
                            if (loginStr != null) {
                                MtSdkServiceManager.getSdkService().asyncLogin(loginStr);
                            } else {
                                // A null JSON string is reported as a failure through the same
                                // event as the exceptions.
                                EventBus.getDefault().post(Event.LOGIN_STATUS_FAIL);
                            }
                        } catch (NullPointerException ex) {
                            EventBus.getDefault().post(Event.LOGIN_STATUS_FAIL);
                            ex.printStackTrace();
                        }
                    } else {
                      // An empty password shows a toast only; no failure event is posted.
                      DialogMessage.showToast(MTApplication.getContext(), "当前登录信息有误，请重新登录");
                    }
                    // Leaves the loop after one attempt, whether the request was sent or the toast
                    // was shown.
                    break;
                }
            }
        } catch (RemoteException e) {
            // A RemoteException from asyncLogin ends up here and posts the failure event.
            EventBus.getDefault().post(Event.LOGIN_STATUS_FAIL);
            e.printStackTrace();
        }
    }

    /**
     * 监听用户名, 用户名清空时清空密码
     */
    public TextWatcher setUserNameWatcher() {
        // Returns the watcher without attaching it, so the caller must add it to the username
        // field. Emptying the username also clears the password and hides iv_clear; any other text
        // shows iv_clear.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etUserName.getText().toString().isEmpty()) {
                    etPassword.setText("");
                    activity.findViewById(R.id.iv_clear).setVisibility(View.GONE);
                } else {
                    activity.findViewById(R.id.iv_clear).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        return watcher;
    }

    /**
     * 监听密码 文字改变, 然后控制删除图标显示和隐藏
     */
    public TextWatcher setPasswordWatcher() {
        // SimpleTextWatcher lets only onTextChanged be overridden here; the clear icon shows only
        // while the password is non-empty.
        TextWatcher watcher = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etPassword.getText().toString().isEmpty()) {
                    ivPasswordClear.setVisibility(View.GONE);
                } else {
                    ivPasswordClear.setVisibility(View.VISIBLE);
                }
            }
        };

        return watcher;
    }

    /**
     * 密码输入框不可以复制
     */
    @SuppressLint("NewApi")
    public ActionMode.Callback setPasswordCannotCopy() {
        // Returning false from onCreateActionMode cancels the action mode, so no copy or paste
        // menu appears for the field this is attached to.
        ActionMode.Callback callback = new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        };

        return callback;
    }

    /**
     * 后台自动重新登录
     * 如果本地缓存保存了密码,则使用账户密码重新登录服务器;否则提示用户登录信息有误.
     * @param mContext
     */
    public static synchronized void bgAutoLogin(Context mContext) {
        // Synchronized on the class, so two threads cannot both pass the isLogining check. It runs
        // only when no login is in flight, SDKCallback.IS_CAN_LOGIN_BG is true and the stored
        // loginState is true; otherwise it does nothing.
        LogUtils.LOGI(TAG, "bgAutoLogin");
        if (!isLogining && SDKCallback.IS_CAN_LOGIN_BG.get() &&
        		PreferencesUtils.getBoolean(PreferencesUtils.PREFERENCE_LOGIN, "loginState")) {
            try {
                String account = PreferencesUtils.getString(PreferencesUtils.PREFERENCE_LOGIN, PreferencesUtils.LOGIN_ACCOUNT);
                String password = null;
                try {
                    // Tries the encrypted stored password first; if decryption throws, it uses the
                    // plain LOGIN_PSD value instead.
                    password = PsdUtils.decryptPsd(PreferencesUtils.getString(PreferencesUtils.PREFERENCE_LOGIN, PreferencesUtils.LOGIN_PSD_ENCRYPT));
                } catch (Exception e) {
                    password=PreferencesUtils.getString(PreferencesUtils.PREFERENCE_LOGIN, PreferencesUtils.LOGIN_PSD);
                }
                if (password != null && !"".equals(password)) {
                    // Set before the request is sent, so later calls to bgAutoLogin are skipped
                    // while this one is pending.
                    isLogining = true;
                    LoginData data = new LoginData(account, password, Messages.Status.ONLINE.name(),
                            Messages.Role.PARENT_MOBILE.name(), DeviceInfoUtil.getMyUUID(mContext));
                    MtSdkServiceManager.getSdkService().asyncLogin(JSONObject.toJSONString(data));
                }else {
                  DialogMessage.showToast(MTApplication.getContext(), "当前登录信息有误，请重新登录");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
