/*
 * Splash screen that gates startup on the storage and phone-state permissions on Android 6.0 and
 * later, then may remind the user once a day that notifications are off, and finally initializes
 * the app and lets LoadingPresenter route to the guide, main or login screen. initData either
 * shows SFPermissionDialog, whose next step (nextBtnClick) asks for both permissions under request
 * code 102, or goes straight to hasPermission. requestPermissionsResult handles codes 102, 103 and
 * 104, requesting whichever permission is still missing or showing an alert that explains it;
 * clickOk on that alert either asks again or opens system settings, depending on showRationale.
 * hasPermission leads to initApplication, either directly or through the notification dialog,
 * whose settings trip is resumed by onResume through isSettingNotification.
 */
package com.prirator.android.mt.parent.activity.loading;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.prirator.android.lib.capability.log.LogFormat;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BasePermissionActivity;
import com.prirator.android.mt.parent.activity.login.LoginActivity;
import com.prirator.android.mt.parent.activity.main.MainActivity;
import com.prirator.android.mt.parent.biz.loading.ILoadingView;
import com.prirator.android.mt.parent.biz.loading.LoadingPresenter;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.cache.KeyValueDiskCache;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefManager;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefSetting;
import com.prirator.android.mt.parent.bridge.db.DBManager;
import com.prirator.android.mt.parent.util.NotificationPermissnionUtil;
import com.prirator.android.mt.parent.util.host.ChooseCallback;
import com.prirator.android.mt.parent.util.host.HostChooseManage;
import com.prirator.android.mt.parent.view.dialog.SFAlertDialog;
import com.prirator.android.mt.parent.view.dialog.SFPermissionDialog;

/**
 * <p>类功能描述 闪屏页。申请权限</p>
 */

public class LoadingActivity extends BasePermissionActivity<LoadingPresenter> implements ILoadingView,
                                                                                         SFAlertDialog.SFAlertDialogListener,
                                                                                         SFPermissionDialog.PermissionDialogListener {
    /**
     * Set once hasPermission runs; after that a back press also terminates the application.
     */
    private boolean hasPermissnion = false;
    //是否显示权限申请说明（可再次请求权限）
    private boolean showRationale = false;
    /**
     * True after the user leaves for the app's settings page from the notification dialog;
     * onResume uses it to continue startup on return.
     */
    private boolean isSettingNotification = false;

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, small enough for int arithmetic before widening to
     * long.
     */
    private long M_SECOND_24_H = 24 * 60 * 60 * 1000;


    @Override public void initViews(Context context, View containerView, Bundle savedInstanceState) {
        MTApplication.setHasLoading(true);
        // When the intent only brought an existing task to the front, this extra splash instance
        // closes.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        }
    }

    @Override public void initData() {
        // Runtime permissions exist only from API 23; on older devices they are granted at
        // install, so startup continues at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (lacksPermission(Manifest.permission.READ_PHONE_STATE) || lacksPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // This activity is the dialog's PermissionDialogListener, and its nextBtnClick
                // makes the joint request.
                new SFPermissionDialog(this).show();
            } else {
                hasPermission();
            }
        } else {
            hasPermission();
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // Clearing the flag first means only the first resume after the settings trip restarts
        // initialization, not later resumes.
        if (isSettingNotification) {
            isSettingNotification = false;
            initApplication();
        }
    }

    @Override public String getName() {
        return getString(R.string.loading_activity);
    }

    @Override public void skipToGuide() {
        startActivity(GuideActivity.class, null);
        finish();
    }

    @Override public void skipToCurrentGuide(int version) {
        Bundle bundle = new Bundle();
        // The key must match the one GuideActivity.initTag reads.
        bundle.putInt("guideVersion", version);
        startActivity(GuideActivity.class, bundle);
        finish();
    }

    @Override public void skipToMain() {
        startActivity(MainActivity.class, null);
        finish();
    }

    @Override public void skipToLogin() {
        startActivity(LoginActivity.class, null);
        finish();
    }

    @Override public void hasPermission() {
        hasPermissnion = true;
        Boolean isEnable = NotificationPermissnionUtil.isNotificationEnabled(MTApplication.getContext());
        // A null result means the state could not be determined and is treated like enabled, so
        // startup just continues.
        if (isEnable != null && !isEnable) {
            //检测手机系统通知是否关闭
            FTSharedPrefSetting setting = ((FTSharedPrefManager) BridgeFactory.getBridge(
                    "com.prirator.android.mt.parent.SHARED_PREFERENCE", this)).getKDPreferenceSetting();
            // Limits the reminder to once per 24 hours: if the last check was 90,000,000 ms ago it
            // shows and the stored time is reset to now before the dialog appears; at 80,000,000
            // ms it is skipped.
            if (System.currentTimeMillis() - setting.getNotifiCheckTime() > M_SECOND_24_H) {
                setting.setNotifiCheckTime(System.currentTimeMillis());

                SFAlertDialog dialog = new SFAlertDialog(this, getString(R.string.close_sys_notification_please_open),
                                                           SFAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO);
                dialog.setCanceledOnTouchOutside(false);

                dialog.show();
                //更新按钮文字
                dialog.setOKText(getString(R.string.go_setting));
                dialog.setCancelText(getString(R.string.later));
                dialog.setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener() {
                    @Override public void clickOk(String msg, int tag) {

                        Intent mIntent = new Intent();
                        mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Opens the system details page for this package; startup resumes in
                        // onResume once isSettingNotification is seen.
                        Uri uri = Uri.fromParts("package", "com.prirator.android.mt.parent", null);
                        mIntent.setData(uri);
                        startActivity(mIntent);
                        isSettingNotification = true;
                    }

                    @Override public void clickCancel(int tag) {
                        // Choosing "later" continues startup straight away without changing the
                        // notification setting.
                        initApplication();
                    }

                    @Override public void singleOk(String msg, int tag) {
                    }
                });
            } else {
                initApplication();
            }
        } else {
            initApplication();
        }
    }

    // requestCode 103: 存储权限；104: 设备信息权限
    @Override public void showPermissionRationale(String permission, int requestCode) {
        // The platform returns true when the permission was denied before without "don't ask
        // again"; then OK can simply ask again, otherwise the user must be sent to settings.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            showRationale = true;
            String msg = "";
            if (requestCode == 103) {
                msg = String.format(getString(R.string.permission_tip_none), "存储空间", "为您存储个人信息");
                mLayerHelper.showAlert("获取存储空间", msg);
                mLayerHelper.getAlertDialog().setCancelText("取消");
                mLayerHelper.getAlertDialog().setOKText("确定");
            } else if (requestCode == 104) {
                msg = String.format(getString(R.string.permission_tip_none), "设备信息", "为您推送新消息");
                mLayerHelper.showAlert("获取设备信息", msg);
                mLayerHelper.getAlertDialog().setCancelText("取消");
                mLayerHelper.getAlertDialog().setOKText("确定");
            }
            // The request code travels on the dialog as its tag so clickOk knows which permission
            // the alert was about.
            mLayerHelper.getAlertDialog().setTag(requestCode);
            // The alert cannot be dismissed without choosing OK or cancel, so startup always takes
            // one of those two paths.
            mLayerHelper.getAlertDialog().setCancelable(false);
            mLayerHelper.getAlertDialog().setCanceledOnTouchOutside(false);
            mLayerHelper.getAlertDialog().show();
        } else {
            showRationale = false;
            String msg = "";
            if (requestCode == 103) {
                msg = String.format(getString(R.string.permission_tip_new), "存储空间", "为您存储个人信息");
                mLayerHelper.showAlert("获取存储空间", msg);
                mLayerHelper.getAlertDialog().setCancelText("取消");
                mLayerHelper.getAlertDialog().setOKText("去设置");
            } else if (requestCode == 104) {
                msg = String.format(getString(R.string.permission_tip_new), "设备信息", "为您推送新消息");
                mLayerHelper.showAlert("获取设备信息", msg);
                mLayerHelper.getAlertDialog().setCancelText("取消");
                mLayerHelper.getAlertDialog().setOKText("去设置");
            }
            mLayerHelper.getAlertDialog().setTag(requestCode);
            mLayerHelper.getAlertDialog().setCancelable(false);
            mLayerHelper.getAlertDialog().setCanceledOnTouchOutside(false);
            mLayerHelper.getAlertDialog().show();
        }
    }

    @Override public void requestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                   @NonNull int[] grantResults) {
        l.i("requestPermissionsResult");
        // An empty result array, as when the request is interrupted, leaves the splash waiting
        // without any change.
        if (grantResults.length <= 0) {
            return;
        }
        // 102: 存储与设备信息权限一起申请
        if (102 == requestCode) {
            // Index 0 is WRITE_EXTERNAL_STORAGE and index 1 is READ_PHONE_STATE, matching the
            // array order in nextBtnClick; if both are denied, storage is explained first.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                hasPermission();
            } else {
                //第一个位置是读/写的结果   第二个位置是手机状态的结果
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    //表示没有写的权限
                    showPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, 103);
                } else if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
                    //表示没有手机状态的权限
                    showPermissionRationale(Manifest.permission.READ_PHONE_STATE, 104);
                }
            }
        }
        if (103 == requestCode) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // With storage granted, the phone-state permission is requested next if it is
                // still missing; the 104 branch below mirrors this for storage.
                if (lacksPermission(Manifest.permission.READ_PHONE_STATE)) {
                    reqPermission(Manifest.permission.READ_PHONE_STATE, 104);
                } else {
                    hasPermission();
                }
            } else {
                showPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, 103);
            }
        }
        if (104 == requestCode) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (lacksPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    reqPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 103);
                } else {
                    hasPermission();
                }
            } else {
                showPermissionRationale(Manifest.permission.READ_PHONE_STATE, 104);
            }
        }
    }

    private void initApplication() {
        try {
            MTApplication applicationLike = (MTApplication) getApplication();
            applicationLike.initPermissionData();
        } catch (Exception e) {
            l.e(LogFormat.LogModule.SERVICE, LogFormat.Operation.INIT_APP, "initApplication error");
        }
        // Host selection runs only when the system property app.mode is "publish"; its callback is
        // empty, so startup does not wait for it.
        if ("publish".equals(System.getProperty("app.mode"))) {
            HostChooseManage.chooseHost(new ChooseCallback() {
                @Override public void complete() {

                }
            });
        }
        // Each clear runs at most once per install, guarded by its own preference flag.
        clearCache07();
        clearCache47();
        // The presenter is created only here, so routing starts after permissions are settled and
        // the app has been initialized.
        presenter = new LoadingPresenter(true);
        presenter.attachView(this);
        presenter.loadingStart(true);
    }

    /**
     * 清除旧版本缓存
     */
    private void clearCache07() {
        FTSharedPrefSetting setting = ((FTSharedPrefManager) BridgeFactory.getBridge(
                "com.prirator.android.mt.parent.SHARED_PREFERENCE", this)).getKDPreferenceSetting();
        if (!setting.getIsClear07Cache()) {

            try {
                // The flag is saved before clearing, so a clear that throws is not retried on the
                // next launch.
                setting.setIsClear07Cache(true);

                KeyValueDiskCache.clear(KeyValueDiskCache.CacheType.WORKINFO);

                DBManager dbManager = (DBManager) BridgeFactory.getBridge("com.prirator.android.mt.parent.DATABASE", this);
                // Besides the WORKINFO disk cache, this older cleanup also empties the homework
                // data held in the database.
                dbManager.getHomeworkService().clean();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 清除旧版本缓存
     */
    private void clearCache47() {
        FTSharedPrefSetting setting = ((FTSharedPrefManager) BridgeFactory.getBridge(
                "com.prirator.android.mt.parent.SHARED_PREFERENCE", this)).getKDPreferenceSetting();
        if (!setting.getIsClear47Cache()) {

            try {
                setting.setIsClear47Cache(true);
                KeyValueDiskCache.clear(KeyValueDiskCache.CacheType.WORKINFO);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override public void onBackPressed() {
        super.onBackPressed();
        // The application is terminated only once startup has reached hasPermission.
        if (hasPermissnion) {
            getApplication().onTerminate();
        }
    }


    /**
     * 合并下一步
     */
    @Override public void nextBtnClick() {
        // The array order fixes the grantResults indices read for request code 102.
        reqPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                       102);
    }

    @Override public void initListeners() {

    }

    @Override public void clickOk(String msg, int tag) {
        if (showRationale) {
            if (tag == 104) {
                reqPermission(Manifest.permission.READ_PHONE_STATE, 104);
                return;
            }
            if (tag == 103) {
                reqPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 103);
                return;
            }
        } else {
            // The permission was permanently denied, so the user is sent to the settings page and
            // the splash closes.
            jumpToPermissionSetting(this);
            finish();
        }
    }

    @Override public void clickCancel(int tag) {
        // Cancelling either permission alert closes the splash without continuing startup.
        finish();
    }

    @Override public void singleOk(String msg, int tag) {
    }

    @Override public int getLayoutId() {
        return R.layout.activity_loading;
    }
}
