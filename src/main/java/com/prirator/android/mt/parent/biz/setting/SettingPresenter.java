/*
 * Drives the settings screen. It loads the stored notification and handset switches into the view,
 * writes each switch change back to shared preferences, shows the cache size, verifies the old
 * password before a change, and logs out. Cache clearing runs mRun on a new thread, which clears
 * each cache category in turn. The worker posts to mHandler on the main looper: message 1 to
 * start, 2 with a cumulative percentage, and 3 to finish. mInClearCache is set by the worker while
 * a run is in progress, and a run that finds it set returns at once. Handler and HTTP callbacks
 * drop their updates once the view has detached.
 */
package com.prirator.android.mt.parent.biz.setting;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.prirator.android.lib.capability.request.http.ITRequestWithHeadResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.lib.util.device.Device;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefManager;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefSetting;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefUser;
import com.prirator.android.mt.parent.bridge.notification.NotificationManager;
import com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.function.push.XiaoMiConfig;
import com.prirator.android.mt.parent.util.CacheUtil;
import com.prirator.android.mt.parent.util.LoginManager;
import com.prirator.android.mt.parent.util.encry.AES1;
import com.prirator.android.mt.parent.util.encry.UrlConst;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @description setting
 */
public class SettingPresenter extends BasePresenter<ISettingView> {
    /**
     * Set and cleared only inside mRun; a run that finds it true returns without clearing
     * anything.
     */
    private boolean mInClearCache = false;
    /**
     * Starts as true until initLocalData loads the stored value. setSmsStatus reads it to pick the
     * request type and to restore the switch when offline.
     */
    private boolean mSmsChecked = true;
    /**
     * Both preference fields come from the same shared-preference bridge; this one holds the
     * settings switches.
     */
    private FTSharedPrefSetting ftSharedPrefSetting = ((FTSharedPrefManager) BridgeFactory
                                                            .getBridge(
                                                                    "com.prirator.android.mt.parent.SHARED_PREFERENCE",
                                                                    MTApplication
                                                                            .getContext()))
                                                            .getKDPreferenceSetting();
    private FTSharedPrefUser ftSharedPrefUser = ((FTSharedPrefManager) BridgeFactory
                                                         .getBridge(
                                                                 "com.prirator.android.mt.parent.SHARED_PREFERENCE",
                                                                 MTApplication
                                                                         .getContext()))
                                                         .getKDPreferenceUserInfo();
    private NotificationManager mNotificationManager = NotificationManager.getInstance(mAppContext);

    public SettingPresenter(boolean needAuth) {
        super(needAuth);
    }

    /**
     * 页面初始化
     */
    public void initLocalData() {
        if (mvpView == null) {
            return;
        }

        // Loaded here because setSmsStatus relies on the stored value rather than the field's
        // initial true.
        mSmsChecked = ftSharedPrefSetting.getSmsNotice();
        mvpView.showReceiveSmsNotification(mSmsChecked);
        mvpView.showSoundNotice(ftSharedPrefSetting.getSoundReminder());
        mvpView.showViberationNotice(ftSharedPrefSetting.getVibrationReminder());
        mvpView.showHandsetMode(ftSharedPrefSetting.getHandsetMode());
        getCacheSize();
    }

    /**
     * 获取缓存文件大小
     */
    private void getCacheSize() {
        // The pattern keeps at most two decimals and drops trailing zeros.
        DecimalFormat fnum = new DecimalFormat("#.##");

        long size = CacheUtil.getAllFilesSize(mAppContext);
        String sizeStr = null;

        // A size of zero or less is shown as 0M.
        if (size <= 0) {
            sizeStr = 0 + "M";
        } else {
            // Examples: 1,572,864 bytes is 1536 KB or 1.5 MB and shows as 1.5M; 524,288 bytes is
            // 512 KB or 0.5 MB and shows as 512KB. Exactly 1,048,576 bytes gives mb equal to 1,
            // which fails mb > 1, so it shows as 1024KB.
            double kb = (double) size / 1024;
            double mb = 0;
            mb = kb / 1024;

            if (mb > 1) {
                sizeStr = fnum.format(mb) + "M";
            } else {
                sizeStr = fnum.format(kb) + "KB";
            }
        }

        if (mvpView != null) {
            mvpView.showCacheSize(sizeStr);
        }
    }

    /**
     * 语音提醒开关
     */
    public void switchVoiceNty(boolean isVoice) {
        mNotificationManager.setmSound(isVoice);
        ftSharedPrefSetting.setSoundReminder(isVoice);
        // The sound and vibration switches both end with this call, after updating the
        // notification manager and the stored preference.
        XiaoMiConfig.setLocalNotificationType(MTApplication.getContext());
    }

    /**
     * 振动提醒开关
     */
    public void switchShockNty(boolean isShock) {
        mNotificationManager.setmVibration(isShock);
        ftSharedPrefSetting.setVibrationReminder(isShock);
        XiaoMiConfig.setLocalNotificationType(MTApplication.getContext());
    }

    /**
     * 切换到听筒模式
     */
    public void switchHandsetMode(boolean isHandsetMode) {
        // Only stored; unlike the sound and vibration switches, no other component is updated
        // here.
        ftSharedPrefSetting.setHandsetMode(isHandsetMode);
    }

    /**
     * 清理缓存
     */
    public void cleanCacheBegin() {
        // Each call starts a new thread, and overlapping runs depend on the mInClearCache check
        // inside mRun to return early.
        Thread thread = new Thread(mRun);
        thread.start();
    }

    /**
     * 修改密码
     *
     */
    public void modifyPwd(String oldPassword) {
        // A password change begins by verifying the old password; on success the view receives
        // passwordConfirmed with that password.
        verifyOldPassword(oldPassword);
    }

    /**
     * Description: 校验密码
     */
    private void verifyOldPassword(final String oldPassword) {
        if (mvpView == null) {
            return;
        }

        // Empty input is rejected locally and no request is sent. oldPassword must not be null,
        // since isEmpty is called on it.
        if (oldPassword.isEmpty()) {
            mvpView.showError(R.string.require_password);
            return;
        }

        mvpView.showLoading();
        List<Param> params = new ArrayList<Param>();
        Param request = new Param("token", mUserSession.getEduToken());
        Param password = null;

        try {
            // The old password is encrypted with AES1 before it is added to the request.
            password = new Param("password", AES1.encryptAES(oldPassword, "AES_KEY_16_BYTES"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        params.add(request);
        params.add(password);
        params.add(new Param(UrlConst.REQUEST_DEVICE, Device.getInstance().getUserAgent()));
        mOkHttpManager.requestAsyncWithHeadPost(APPConfiguration.getVerifyPasswordURL(),
                new ITRequestWithHeadResult<String>() {
                    @Override
                    public void onSuccessful(String response) {
                        if (mvpView != null) {
                            mvpView.passwordConfirmed(oldPassword);
                        }
                    }

                    @Override
                    public void onFailure(String message, int code, String response) {
                        if (mvpView == null) {
                            return;
                        }
                        // A non-empty failure message is treated as a connection problem, and an
                        // empty one as a wrong password.
                        if (GeneralUtils.isNotNullOrEmpty(message)) {
                            mvpView.showError(R.string.connect_service_fail);
                        } else {
                            mvpView.showError(R.string.password_error);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // Runs after either outcome and pairs with the showLoading call above.
                        if (mvpView != null) {
                            mvpView.hideLoading();
                        }
                    }
                }, String.class,
                params);
    }

    /**
     * 清理缓存任务
     */
    Runnable mRun = new Runnable() {
        @Override
        public void run() {
            if (mInClearCache == true) {
                return;
            }

            // Message 1 tells the view that cleaning has begun, after a 200 ms delay.
            mHandler.sendEmptyMessageDelayed(1, 200);
            mInClearCache = true;
            long total = 0;
            long size = 0;
            long fileSize = CacheUtil.getInternalCacheSize(mAppContext);
            long filesSize = CacheUtil.getFiles(mAppContext);
            long keyValueSize = CacheUtil.getKeyValueCacheSize(mAppContext);
            long databaseSize = CacheUtil.getDatabaseSize(mAppContext);
            long htmlFileSize = CacheUtil.getHtmlFileDir();
            // All five category sizes are measured before anything is deleted, so progress is
            // reported against a fixed total.
            total = fileSize + filesSize + keyValueSize + databaseSize + htmlFileSize;

            // When there is nothing to clean, the finish message is posted with no percentage
            // updates.
            if (total <= 0) {
                mHandler.sendEmptyMessageDelayed(3, 200);
                mInClearCache = false;
                return;
            }

            // Each non-empty category adds its size to the running sum before it is cleared and
            // posts the cumulative share of the total. For example, with a total of 400 and
            // categories of 100 and 300, the messages carry 25 and then 100.
            if (fileSize > 0) {
                size += fileSize;
                CacheUtil.cleanInternalCache(mAppContext);
                Message msg = mHandler.obtainMessage();
                msg.what = 2;
                // size * 100 is computed as a long before dividing, and only the result is cast to
                // int.
                msg.arg1 = (int) (size * 100 / total);
                mHandler.sendMessageDelayed(msg, 50);
            }

            if (filesSize > 0) {
                size += filesSize;
                CacheUtil.cleanFiles(mAppContext);
                Message msg = mHandler.obtainMessage();
                msg.what = 2;
                msg.arg1 = (int) (size * 100 / total);
                mHandler.sendMessageDelayed(msg, 50);
            }

            if (keyValueSize > 0) {
                size += keyValueSize;
                CacheUtil.cleanKeyValueCache(mAppContext);
                Message msg = mHandler.obtainMessage();
                msg.what = 2;
                msg.arg1 = (int) (size * 100 / total);
                mHandler.sendMessageDelayed(msg, 50);
            }

            if (databaseSize > 0) {
                size += databaseSize;
                CacheUtil.cleanDatabase();
                Message msg = mHandler.obtainMessage();
                msg.what = 2;
                msg.arg1 = (int) (size * 100 / total);
                mHandler.sendMessageDelayed(msg, 50);
            }

            if (htmlFileSize > 0) {
                CacheUtil.cleanCustomHtmlDir();
                Message msg = mHandler.obtainMessage();
                msg.what = 2;
                // As the last category, it reports size + htmlFileSize against the total, which
                // gives 100 when no earlier size was negative.
                msg.arg1 = (int) ((size + htmlFileSize) * 100 / total);
                mHandler.sendMessageDelayed(msg, 50);
            }
            mInClearCache = false;
            // Posted with the same 50 ms delay as the percentage messages but after them, so it is
            // handled after them.
            mHandler.sendEmptyMessageDelayed(3, 50);
        }
    };

    /**
     * Bound to the main looper, so view updates happen on the UI thread even though mRun posts
     * from its worker thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (mvpView == null) {
                return;
            }

            switch (msg.what) {
            case 1:
                mvpView.cleanCacheBegin();
                break;
            case 2:
                int count = msg.arg1;
                mvpView.cleanCachePercent(count);
                break;
            case 3:
                // Resets the shown size to 0M instead of measuring the cache again.
                mvpView.showCacheSize("0M");
                mvpView.cleanCacheEnd();
                break;
            default:
                break;
            }
        }
    };

    /**
     * 是否接收短信通知
     */
    public void setSmsStatus() {
        if (mvpView == null) {
            return;
        }

        // When offline, the switch is redrawn from the stored value, which undoes the user's
        // toggle, and no request is made.
        if (!NetworkUtil.isNetworkConnected()) {
            mvpView.showNetErrorToast(R.string.common_toast_net_null);
            mvpView.showReceiveSmsNotification(mSmsChecked);
            return;
        }

        mvpView.showSmsSettingProcess();
        // Passes 0 when the stored value is on and 1 when it is off. smsStatus only logs a
        // warning, and mSmsChecked is not changed.
        if (mSmsChecked) {
            this.smsStatus(0);
        } else {
            this.smsStatus(1);
        }
    }

    @Deprecated
    public void smsStatus(final int type) {
        Log.w(getName(), "smsStatus Deprecated.");
    }

    /**
     * Description: 退出
     */
    public void logout() {
        try {
            // Asks the SDK service to log out asynchronously. Only if that call throws does this
            // method clear the user cache and return to the login screen itself.
            MtSdkServiceManager.getSdkService().asyncLogout();
        } catch (Exception e) {
            e.printStackTrace();
            LoginManager.getInstance().clearUserCache();
            LoginManager.getInstance().logoutToLogin();
        }
    }
}
