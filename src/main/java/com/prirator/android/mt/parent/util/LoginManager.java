/*
 * Reacts to session-failure events posted on the app's EventBus (token invalid, auto-login
 * failure, kick-out, logout, login failure) by either logging in again quietly through the SDK
 * service or wiping local user data and sending the user to the login screen. Token-invalid events
 * arrive on a background thread, where checkToken probes an HTTP endpoint synchronously and, if
 * the token is rejected, doBgLogin reads the stored credentials and login hands them to the SDK
 * service. The other events arrive on the main thread and end in showToLoginUI, which clears
 * caches and shows a modal dialog whose only button calls logoutToLogin. Token-invalid and
 * login-failure handling run only between enable() and disable().
 */
package com.prirator.android.mt.parent.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.LoginData;
import com.prirator.android.lib.ActivityManager;
import com.prirator.android.lib.BaseConstant;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.capability.log.LogFormat;
import com.prirator.android.lib.capability.request.BaseResp;
import com.prirator.android.lib.capability.request.OkHttpClientHelper;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.lib.util.device.Device;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.login.LoginActivity;
import com.prirator.android.mt.parent.activity.media.RecorderActivity;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.event.LoginFailEvent;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefManager;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefUser;
import com.prirator.android.mt.parent.bridge.notification.NotificationManager;
import com.prirator.android.mt.parent.bridge.session.UserSession;
import com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.function.edge.EdgeFactory;
import com.prirator.android.mt.parent.function.push.AppPushManager;
import com.prirator.android.mt.parent.view.dialog.SFAlertDialog;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringUtils;

/**
 * 单例方式---处理token失效、被踢、登录失败等情况，必要时在后台重新登录或跳转到登录界面
 */
public class LoginManager
{
    /**
     * Lazily created singleton; volatile so the double-checked locking in getInstance publishes a
     * fully constructed object.
     */
    private static volatile LoginManager instance = null;
    /**
     * Used only by login; the other methods log through mL.
     */
    private L logger = new L(LoginManager.class);
    /**
     * Gates token-invalid and login-failure events only; it starts false, so those events are
     * dropped until enable() is called, while kick-out, auto-login failure and logout are always
     * handled.
     */
    private boolean isEnable = false;
    /**
     * Set when the overdue dialog is shown and reset only by its OK button, so repeated 9005
     * failures produce a single dialog.
     */
    private boolean mShowingLoginOverdue = false;
    /**
     * True while doTokenInvalid runs, so token-invalid events arriving during a check are dropped
     * instead of queuing behind the synchronized method.
     */
    private AtomicBoolean IS_DOING_TOKEN_INVALID = new AtomicBoolean(false);

    /**
     * Last dialog built by showToLoginUI; the kick-out, auto-login and password-error paths skip
     * creating another while this one is still on screen.
     */
    private SFAlertDialog mSFAlertDialog = null;
    private L mL = new L(LoginManager.class);

    /**
     * Registering here means the onEvent methods below receive events for as long as the singleton
     * lives.
     */
    private LoginManager() {
        mL.i("init LoginManager");
        EventBus.getDefault().register(this);
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    private boolean IS_IN_CHECK_FIRST = false;

    /**
     * 在后台线程处理token失效事件
     * 
     * @param event
     */
    public void onEventBackgroundThread(BaseConstant.BaseEvent event) {
        // Returns before any work when disabled, so token failures before enable() trigger neither
        // a check nor a background login.
        if (!isEnable) {
            return;
        }
        switch (event) {
            case TOKEN_INVALID:// token失效
                // A check already in progress covers this event; the flag is cleared at the end of
                // doTokenInvalid.
                if (IS_DOING_TOKEN_INVALID.get()) {
                    return;
                }
                doTokenInvalid();
                break;
        }
    }

    public void onEventMainThread(Event event) {
        // SDK user status is cleared first for all three session-ending events, then each gets its
        // own handling; any other Event value does nothing here.
        if (event == Event.AUTO_LOGIN_FAIL || event == Event.KICKOUT || event == Event.LOGOUT_SUCCESS) {
            clearSdkUserStatus();
        }
        if (event == Event.AUTO_LOGIN_FAIL) {
            doAutoLoginFail();
        } else if (event == Event.KICKOUT) {
            doKickOut();
        } else if (event == Event.LOGOUT_SUCCESS) {
            // Logout clears local data and goes straight to the login screen without a dialog.
            clearUserCache();
            logoutToLogin();
        }
    }

    private void doKickOut() {
        // Returns while a dialog from an earlier failure is still showing, so several failures in
        // a row produce one prompt.
        if (mSFAlertDialog != null && mSFAlertDialog.isShowing()) {
            return;
        }
        showToLoginUI(MTApplication.getContext().getString(R.string.you_user_had_other_use));
    }

    private void doAutoLoginFail() {
        if (mSFAlertDialog != null && mSFAlertDialog.isShowing()) {
            return;
        }
        showToLoginUI(MTApplication.getContext().getString(R.string.service_is_fail_login_again));
    }

    /**
     * 登录失败：根据错误码提示用户或跳转到登录界面
     * <p>
     * 10001 账号或密码错误，9005 登录过期，-1 登录超时，其他错误码直接吐司提示
     */
    public void onEventMainThread(LoginFailEvent event) {
        if (!isEnable) {
            return;
        }
        // SDK status is cleared for every code before the prompt is chosen; code 9005 relies on
        // the mShowingLoginOverdue flag rather than the dialog check, and any unlisted code toasts
        // its number, e.g. 500 shows 登录失败：500.
        clearSdkUserStatus();

        if (event.getCode() == 10001) {
            doUserOrPsdError();
        } else if (event.getCode() == 9005) {
            dealLoginOverdue();
        } else if (event.getCode() == -1) {
            ToastUtil.showFocusToast(MTApplication.getContext(), R.string.login_time_out);
        } else {
            ToastUtil.showFocusToast(MTApplication.getContext(), "登录失败：" + event.getCode());
        }
    }

    /**
     * tcp用户登录过期
     */
    public void dealLoginOverdue() {
        if (mShowingLoginOverdue) {
            return;
        }
        mShowingLoginOverdue = true;
        showToLoginUI(MTApplication.getContext().getString(R.string.login_status_overdue));
    }

    private void doUserOrPsdError() {
        if (mSFAlertDialog != null && mSFAlertDialog.isShowing()) {
            return;
        }
        showToLoginUI(MTApplication.getContext().getString(R.string.psd_changed_login_again));
    }

    /**
     * 清除登录状态
     */
    private void clearSdkUserStatus() {
        // Skips the call when the SDK service is not bound; exceptions from the service are
        // printed and swallowed so event handling continues.
        if (MtSdkServiceManager.getSdkService() != null) {
            try {
                MtSdkServiceManager.getSdkService().syncClearUserStatus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 弹框提示后跳转到登录界面
     */
    private void showToLoginUI(String message) {
        // Local user data is cleared before the dialog appears, so the session is already gone
        // even if the user never presses OK.
        clearUserCache();
        Activity lastActivity = ActivityManager.getInstance().getLastActivity();
        // hideInputSoft dereferences the activity, so this expects ActivityManager to hold at
        // least one activity.
        hideInputSoft(lastActivity);

        // 如果最后一个是RecorderActivity,特殊处理
        if (lastActivity instanceof RecorderActivity) {
            lastActivity.finish();
            ActivityManager.getInstance().removeActivity(lastActivity);
            lastActivity = ActivityManager.getInstance().getLastActivity();
        }

        mSFAlertDialog = new SFAlertDialog(lastActivity, message, SFAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        mSFAlertDialog.setCanceledOnTouchOutside(false);
        mSFAlertDialog.show();
        mSFAlertDialog.setOKText("确定");
        mSFAlertDialog.setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener()
        {
            @Override
            public void singleOk(String editText, int identify) {
                mL.i(LogFormat.LogModule.LOGIN, LogFormat.Operation.RE_LOGIN, "singleOk");
                // Resetting the overdue flag lets a later 9005 show a dialog again before the app
                // leaves for the login screen.
                mShowingLoginOverdue = false;
                logoutToLogin();
            }

            @Override
            public void clickOk(String editText, int identify) {
            }

            @Override
            public void clickCancel(int identify) {
            }
        });

        // 屏蔽返回键
        mSFAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Consumes the first Back press (repeat count 0) so Back cannot dismiss the dialog
                // and OK is the way out; other keys and repeated Back events get default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 隐藏输入软件键盘
     */
    public void hideInputSoft(Activity activity) {
        InputMethodManager inputmethodmanager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputmethodmanager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Push is paused for the current user before the session is cleared, because the user id is
     * read from that session; then shared preferences, the edge cache if present, and the
     * application model are emptied.
     */
    public void clearUserCache() {
        UserSession userSession = UserSession.getInstance();
        if (userSession.getUserBase() != null) {
            AppPushManager.pausePush(MTApplication.getContext(), userSession.getUserBase().getUserId());
        }
        userSession.clear();

        FTSharedPrefManager kdSharedPrefManager = (FTSharedPrefManager) BridgeFactory.getBridge(
                "com.prirator.android.mt.parent.SHARED_PREFERENCE", MTApplication.getContext());
        kdSharedPrefManager.clear();

        if (EdgeFactory.getInstance() != null) {
            EdgeFactory.getInstance().clear();
        }
        MTApplication.getModel().clear();
    }

    public void logoutToLogin() {
        // Cancels notifications and finishes every tracked activity, then starts LoginActivity
        // with is_logout=true; FLAG_ACTIVITY_NEW_TASK is required because the start comes from the
        // application context.
        NotificationManager.getInstance(MTApplication.getContext()).cancelAllNotifications();

        ActivityManager.getInstance().removeAllActivity();
        Intent intent = new Intent(MTApplication.getContext(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("is_logout", true);
        MTApplication.getContext().startActivity(intent);
    }

    /**
     * 处理服务器异常--token失效--且是异步处理
     */
    private synchronized void doTokenInvalid() {
        // synchronized serializes concurrent callers and the flag lets onEventBackgroundThread
        // drop events meanwhile; checkToken blocks on the network, so this must run off the main
        // thread.
        IS_DOING_TOKEN_INVALID.set(true);

        // A rejected or uncheckable token leads to a quiet background login; otherwise
        // TOKEN_IS_VALID tells listeners the token still works.
        if (!checkToken()) {// false 掉线了
            mL.i(LogFormat.LogModule.SERVICE, LogFormat.Operation.LOGIN, "checkToken false");
            doBgLogin();
        } else {// true 没掉线
            // 发送Event.TOKEN_IS_VALID
            mL.i(LogFormat.LogModule.SERVICE, LogFormat.Operation.LOGIN, "checkToken true");
            EventBus.getDefault().post(Event.TOKEN_IS_VALID);
        }

        IS_DOING_TOKEN_INVALID.set(false);
    }

    /**
     * 后台登录
     */
    public void doBgLogin() {
        // Without a network connection nothing happens and no event is posted.
        if (!NetworkUtil.isNetworkConnected()) {
            return;
        }

        try {
            FTSharedPrefManager kdSharedPrefManager = (FTSharedPrefManager) BridgeFactory.getBridge(
                    "com.prirator.android.mt.parent.SHARED_PREFERENCE", MTApplication.getContext());
            FTSharedPrefUser user = kdSharedPrefManager.getKDPreferenceUserInfo();
            String loginName = user.getUserName();
            String passWord = user.getPsd();

            // Missing stored credentials are reported through LOCAL_USER_AND_PSD_EMPTY instead of
            // attempting a login.
            if (GeneralUtils.isNullOrEmpty(loginName) || GeneralUtils.isNullOrEmpty(passWord)) {
                // 本地用户名或密码为空，发送通知
                EventBus.getDefault().post(Event.LOCAL_USER_AND_PSD_EMPTY);
                return;
            }

            login(loginName, passWord);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录逻辑
     * 
     * @param userName
     * @param password
     */
    private void login(String userName, String password) {
        logger.i("do login:" + userName);
        try {
            // 一直等到SDK服务绑定成功且能获取Ntp时间后再登录
            while (true) {
                // Loops until the SDK service is bound and answers an NTP time request; a null
                // service or a throwing NTP call just repeats the loop with no delay or retry
                // limit, blocking the calling thread.
                MtSdkServiceManager.bindSDKService();
                if (MtSdkServiceManager.getSdkService() != null) {
                    try {
                        MtSdkServiceManager.getSdkService().syncGetNtpTime();
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }

                    String deviceInfo = Device.getInstance().info();
                    logger.i("deviceInfo:" + deviceInfo);
                    // Builds the payload as an online PARENT_MOBILE client with this device's info
                    // and the zh_cn locale, with no identity code and needOverdue set.
                    LoginData loginData = new LoginData(userName, password, Messages.Status.ONLINE.name(),
                            Messages.Role.PARENT_MOBILE.name(), deviceInfo, "zh_cn");
                    loginData.setNeedIdentify(false);
                    loginData.setIdentityCode("");
                    loginData.setNeedOverdue(true);
                    String json = GsonHelper.toJson(loginData);
                    if (StringUtils.isEmpty(json)) {
                        mL.i(LogFormat.LogModule.SERVICE, LogFormat.Operation.LOGIN, "login info is empty");
                        return;
                    }
                    mL.i(LogFormat.LogModule.SERVICE, LogFormat.Operation.LOGIN, "do login");
                    // Only submits the request; the login outcome is not awaited here.
                    MtSdkServiceManager.getSdkService().asyncLogin(json);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否需要重新登录---检测登陆token---同步操作
     * 
     * @return 返回 true，则不需要进行登录操作
     */
    private boolean checkToken() {
        UserSession userSession = UserSession.getInstance();
        // A missing session or empty token counts as logged out without any network call.
        if (GeneralUtils.isNull(userSession) || GeneralUtils.isNullOrEmpty(userSession.getEduToken())) {
            return false;
        }

        // Validity is probed with a GET on the unread-count endpoint carrying the token as a query
        // parameter; the log line shows only the base URL, not the token.
        String url = APPConfiguration.getUnreadCount() + "?token=" + userSession.getEduToken();
        try {
            mL.i(LogFormat.format(LogFormat.LogModule.SERVICE, LogFormat.Operation.LOGIN, "checkToken GET url="
                    + APPConfiguration.getUnreadCount()));
            Response response = OkHttpClientHelper.getInstance().getOkHttpClient()
                    .newCall(new Request.Builder().get().url(url).build()).execute();
            if (response.isSuccessful()) {
                String result = response.body().string();
                mL.i(LogFormat.format(LogFormat.LogModule.SERVICE, LogFormat.Operation.LOGIN,
                        "checkToken RESPONSE result:" + result));
                BaseResp baseResp = JSONObject.parseObject(result, BaseResp.class);
                // A successful HTTP response means the token is valid unless its code is 10005 or
                // 10011; an HTTP error status or any exception, including unparsable JSON, counts
                // as invalid.
                if ("10005".equals(baseResp.getCode()) || "10011".equals(baseResp.getCode())) {
                    return false;
                } else {
                    return true;
                }
            } else {
                mL.i(LogFormat.format(LogFormat.LogModule.SERVICE, LogFormat.Operation.LOGIN,
                        "checkToken RESPONSE code:" + response.code()));
                // The unread body is closed so the connection is released.
                response.body().close();
                return false;
            }
        } catch (Exception e) {
            mL.e(LogFormat.format(LogFormat.LogModule.SERVICE, LogFormat.Operation.LOGIN,
                    "checkToken RESPONSE exception! cause:" + Log.getStackTraceString(e)));
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Starts handling of token-invalid and login-failure events; disable() turns it off again.
     */
    public void enable() {
        isEnable = true;
    }

    public void disable() {
        isEnable = false;
    }
}
