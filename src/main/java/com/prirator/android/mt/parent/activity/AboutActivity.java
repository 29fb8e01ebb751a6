/*
 * Shows the about screen and runs the app-upgrade check that feeds it. NewAboutBiz reports each
 * check result to a listener. The listener clears the in-progress flag, stores any UpgradeData in
 * the FocusTeachData singleton and posts an EventBus event. onEventMainThread handles that event
 * on the main thread. It reads the singleton back, switches the "new version" row between its two
 * looks, and shows an advise or must-upgrade dialog, or installs a downloaded APK whose path
 * arrives the same way. mLastCheckNoEnd is set before every checkNewVersion call, so a row tap
 * made while a check is pending is ignored. Repeated logo taps lead to a hidden log screen.
 */
package com.prirator.android.mt.parent.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.components.mt.sdk.MTRuntime;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.biz.NewAboutBiz;
import com.prirator.android.mt.parent.biz.SettingsAppBiz;
import com.prirator.android.mt.parent.event.Event;
import com.prirator.android.mt.parent.model.FocusTeachData;
import com.prirator.android.mt.parent.model.UpgradeData;
import com.prirator.android.mt.parent.util.ActivityUtil;
import com.prirator.android.mt.parent.util.AlertInfoUtil;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.LogUtils;
import com.prirator.android.mt.parent.util.TimeHelper;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;

/**
 * 关于
 * <ul>
 * <li>1.检测是否有新版本</li>
 * <li>2.下载新版本- NewAboutBiz</li>
 * <li>3.显示软件授权协议入口</li>
 * </ul>
 *
 * <i>非发布版：长按关于页面logo，可以将上次升级检测时间置为0。</i>
 *
 */
public class AboutActivity extends AbstractBaseActivity implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = AboutActivity.class.getSimpleName();

    /**
     * Becomes true after a no-upgrade result, and while true, taps on the version row do nothing.
     * Only changeUpdateView sets it back to false.
     */
    private boolean alreadyNewVersion = false;

    //上次版本检测是否尚未结束
    private boolean mLastCheckNoEnd = false;

    //下载的apk 地址
    private String mDownloadApkPath;

    /**
     * Created in initDatas. The row click, the install step and the retry in onActivityResult all
     * use this one instance.
     */
    private NewAboutBiz biz;

    private RelativeLayout aboutNewVersion;
    private ImageView aboutNewIcon;
    private TextView aboutNewRightTxt;
    private ImageView aboutNewRight;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about);
        initViews();
        initDatas();
    }

    private void initDatas() {

        biz = new NewAboutBiz();
        // Every callback first calls the superclass, then clears mLastCheckNoEnd so the row can
        // start a new check. The two upgrade callbacks store their UpgradeData before posting, so
        // the event handler finds it in FocusTeachData when it runs.
        biz.setOnUpgradeListener(new NewAboutBiz.SimpleOnUpgradeListener() {
            @Override
            public void onInterrupt(String reason) {
                super.onInterrupt(reason);
                mLastCheckNoEnd = false;
            }

            @Override
            public void currentLatestVersion(Object rsp, Class clazz) {
                super.currentLatestVersion(rsp, clazz);
                mLastCheckNoEnd = false;
                // This event carries no data. onEventMainThread turns it into changeNoUpdateView.
                EventBus.getDefault().post(Event.NONE_UPGRADE_ACTION);
            }

            @Override
            public void onMustUpgrade(String newVersion, String desc, String downloadUrl) {
                super.onMustUpgrade(newVersion, desc, downloadUrl);
                mLastCheckNoEnd = false;
                FocusTeachData.getInstance().set_Obj(new UpgradeData(newVersion, downloadUrl, desc));
                EventBus.getDefault().post(Event.MUST_UPGRADE_ACTION);
            }

            @Override
            public void onAdviseUpgrade(String newVersion, String desc, String downloadUrl) {
                super.onAdviseUpgrade(newVersion, desc, downloadUrl);
                mLastCheckNoEnd = false;
                FocusTeachData.getInstance().set_Obj(new UpgradeData(newVersion, downloadUrl, desc));
                EventBus.getDefault().post(Event.ADVISE_UPGRADE_ACTION);
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                mLastCheckNoEnd = false;
                EventBus.getDefault().post(Event.INTERNET_FAIL);
            }
        });

        //检查是否需要升级
        mLastCheckNoEnd = true;
        // This automatic check runs when the screen opens. The flag was raised just before it, so
        // a row tap during the check only logs and returns.
        biz.checkNewVersion();
    }

    private void showNetworkError() {
        DialogMessage.showToast(this, R.string.connect_service_fail);
    }

    private void initViews() {
        ImageView aboutLogo = (ImageView) findViewById(R.id.about_activity_about_logo);
        aboutLogo.setOnLongClickListener(this);
        aboutLogo.setOnClickListener(this);
        LinearLayout leftMenuBtn = (LinearLayout) findViewById(R.id.left_back);
        leftMenuBtn.setOnClickListener(this);
        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText(R.string.about_title);

        aboutNewVersion = (RelativeLayout) findViewById(R.id.about_new_rl);
        aboutNewVersion.setOnClickListener(this);

        RelativeLayout aboutLicenseAgreement = (RelativeLayout) findViewById(R.id.about_license_agreement_rl);
        aboutLicenseAgreement.setOnClickListener(this);

        RelativeLayout aboutFeedback = (RelativeLayout) findViewById(R.id.about_feedback_rl);
        aboutFeedback.setOnClickListener(this);

        aboutNewIcon = (ImageView) findViewById(R.id.about_new_icon);
        aboutNewRightTxt = (TextView) findViewById(R.id.about_new_right_txt);
        aboutNewRight = (ImageView) findViewById(R.id.about_new_right);

        TextView aboutTxtVersion = (TextView) findViewById(R.id.about_txt_version);
        // Fills the version label's format string with the running app's version name.
        aboutTxtVersion.setText(String.format(getString(R.string.about_activity_version_desc), MTApplication.getCurrentVersionName()));

        final TextView aboutLink = (TextView) findViewById(R.id.about_link);
        // Opens whatever text the link view shows, parsed as a URI, with ACTION_VIEW. The text
        // must be a URI that some installed app can handle.
        aboutLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri url  = Uri.parse(aboutLink.getText().toString());
                intent.setData(url);
                startActivity(intent);
            }
        });
    }

    /**
     * Counts consecutive logo taps for the hidden log screen and the tap animation.
     */
    private int clickTimes = 0;

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.about_activity_about_logo:
                // The first tap sets the count to 1. A later tap adds 1 only when
                // ActivityUtil.isSeriesClick() treats it as part of a series; otherwise the count
                // restarts at 1. For example, seven quick taps give 1 through 7, and the seventh
                // opens LogActivity. A pause before the fourth tap resets the count to 1.
                if (clickTimes == 0) {
                    clickTimes++;
                } else if (ActivityUtil.isSeriesClick()) {
                    clickTimes++;
                } else {
                    clickTimes = 1;
                }
                // This is an equality test, so LogActivity opens only when the count reaches
                // exactly 7. Further taps in the same series go to 8, 9 and so on and do not
                // reopen it.
                if (clickTimes == 7) {
                    startActivity(new Intent(AboutActivity.this, LogActivity.class));
                }
                // From the second tap on, the logo shrinks to half size and grows back.
                // setDuration on the AnimatorSet gives each of the two steps 100 ms, so the whole
                // animation takes 200 ms.
                if (clickTimes >= 2) {
                    AnimatorSet animatorSet = new AnimatorSet();
                    PropertyValuesHolder propertyValuesHolder2XO = PropertyValuesHolder.ofFloat("scaleX", 0.5f);
                    PropertyValuesHolder propertyValuesHolder2YO = PropertyValuesHolder.ofFloat("scaleY", 0.5f);
                    PropertyValuesHolder propertyValuesHolder2XC = PropertyValuesHolder.ofFloat("scaleX", 1f);
                    PropertyValuesHolder propertyValuesHolder2YC = PropertyValuesHolder.ofFloat("scaleY", 1f);
                    animatorSet.playSequentially(ObjectAnimator.ofPropertyValuesHolder(v, propertyValuesHolder2XO, propertyValuesHolder2YO),
                    ObjectAnimator.ofPropertyValuesHolder(v, propertyValuesHolder2XC, propertyValuesHolder2YC));
                    animatorSet.setDuration(100);
                    animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                    animatorSet.start();
                }
                break;

            case R.id.about_new_rl:
                // The tap is ignored when the row already shows "latest version" or when
                // ActivityUtil.isFastClick() reports a rapid repeat. If a check is still pending,
                // the tap only logs.
                if (!alreadyNewVersion && !ActivityUtil.isFastClick()) {
                    if (mLastCheckNoEnd) {
                        LogUtils.LOGD(TAG, "mLast CheckNewVersion NoEnd");
                        return;
                    } else {
                        getLatestVersionAndDownload();
                    }
                }
                break;

            case R.id.about_license_agreement_rl:
                // 软件授权协议
                intent = new Intent(this, ProtocolActivity.class);
                startActivity(intent);
                break;

            case R.id.left_back:
                finish();
                break;
        }
    }

    /**
     * Starts a check and nothing more. Any download begins later, from the dialog's OK button
     * through UpdateAppActivity, after the listener's result comes back as an event.
     */
    private void getLatestVersionAndDownload() {
        mLastCheckNoEnd = true;
        biz.checkNewVersion();
    }

    /**
     * 处理版本检测结果事件：提示升级或显示已是最新版本
     * 处理升级包下载完成事件：执行安装
     */
    @Override
    public void onEventMainThread(Event event) {
        super.onEventMainThread(event);
        // Runs on the main thread, which is why the listener posts events instead of touching
        // views itself.
        switch (event) {
            case INTERNET_FAIL:
                showNetworkError();
                break;
            case ADVISE_UPGRADE_ACTION:
                changeUpdateView();
                //提示更新
                try {
                    // The cast, the reads from data and the dialog all sit inside the try. If the
                    // stored object is missing or of another type, the exception is swallowed: the
                    // row still shows "has new" but no dialog appears and the singleton is not
                    // cleared.
                    UpgradeData data = (UpgradeData) FocusTeachData.getInstance().get_Obj();
                    remindUserAdviseUpgrade(data.getTargetVersion(), data.getDesc(), data.getDownloadUrl());
                    // Clearing the singleton after use stops a later event from reading this stale
                    // UpgradeData.
                    FocusTeachData.getInstance().clearAllData();
                } catch (Exception e) {
                }
                break;
            case MUST_UPGRADE_ACTION:
                changeUpdateView();
                //提示更新
                try {
                    UpgradeData data = (UpgradeData) FocusTeachData.getInstance().get_Obj();
                    remindUserMustUpgrade(data.getTargetVersion(), data.getDesc(), data.getDownloadUrl());
                    FocusTeachData.getInstance().clearAllData();
                } catch (Exception e) {
                }
                break;
            //没有更新
            case NONE_UPGRADE_ACTION:
                changeNoUpdateView();
                break;
            //下载完成,执行安装过程。
            case UPGRADE_PACKAGE_COMPLETE_DOWNLOAD:
                if (biz != null) {
                    // The path comes through the same singleton. It is kept in a field so
                    // onActivityResult can delete the file if installing it fails.
                    mDownloadApkPath = (String) FocusTeachData.getInstance().get_Obj();
                    if (!StringUtils.isEmpty(mDownloadApkPath)) {
                        biz.installApk(this, mDownloadApkPath);
                    } else {
                        LogUtils.LOGD(TAG, "install path == null");
                    }
                }
                break;
        }
    }

    /**
     * 建议升级
     *
     * @param targetVersion
     * @param desc
     * @param downloadUrl
     */
    private void remindUserAdviseUpgrade(final String targetVersion, String desc, final String downloadUrl) {
        // A null or empty desc becomes "". Any other desc gets a leading newline, so it appears on
        // its own line below the version prompt.
        if (StringUtils.isEmpty(desc)) {
            desc = "";
        } else {
            desc = "\n" + desc;
        }
        // The advise dialog has OK and put-off buttons. OK opens UpdateAppActivity with canCancel
        // set to true; put-off only records the time.
        AlertInfoUtil.alertOKAndCancel(AboutActivity.this, "升级", getResources().getString(R.string.has_published_new_version) + targetVersion + getResources().getString(R.string.advise_update_now) + desc
                , null, getResources().getText(R.string.update_alert_ok).toString(), getResources().getString(R.string.update_put_off), true, true, new AlertInfoUtil.AlertCallback() {
                    @Override
                    public void onOKClicked() {
                        Bundle bundle = new Bundle();
                        bundle.putString("downloadUrl", downloadUrl);
                        bundle.putString("targetVersion", targetVersion);
                        bundle.putBoolean("canCancel", true);
                        openActivity(UpdateAppActivity.class, bundle);
                    }

                    @Override
                    public void onCancelClicked() {
                        // Stores the moment the user put off this upgrade in an application-wide
                        // field.
                        MTApplication.mLastTimeCancelUpgrade = TimeHelper.currentTimeMillis();
                    }
                }, null);
    }

    /**
     * 必须升级
     *
     * @param targetVersion
     * @param desc
     * @param downloadUrl
     */
    private void remindUserMustUpgrade(final String targetVersion, String desc, final String downloadUrl) {
        if (StringUtils.isEmpty(desc)) {
            desc = "";
        } else {
            desc = "\n" + desc;
        }
        // The must-upgrade dialog offers only an OK button, and it passes canCancel false to
        // UpdateAppActivity.
        AlertInfoUtil.alertOk(AboutActivity.this, "升级", getResources().getString(R.string.has_published_new_version) + targetVersion + getResources().getString(R.string.update_immediately) + desc
                , null, getResources().getText(R.string.update_alert_ok).toString(), false, new AlertInfoUtil.AlertCallback() {
                    @Override
                    public void onOKClicked() {
                        Bundle bundle = new Bundle();
                        bundle.putString("downloadUrl", downloadUrl);
                        bundle.putString("targetVersion", targetVersion);
                        bundle.putBoolean("canCancel", false);
                        openActivity(UpdateAppActivity.class, bundle);
                    }

                    // Left empty because this dialog shows no cancel button.
                    @Override
                    public void onCancelClicked() {
                    }
                }, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 102 is handled. For result code 0 or 1, the downloaded APK is deleted
        // if it exists, and the toast appears only when the delete succeeds. Result code 1 also
        // starts a new check, raising the flag first as elsewhere, so the cycle can repeat until
        // an install goes through. Other result codes do nothing.
        switch (requestCode) {
            case 102:
                switch (resultCode) {
                    //Install failed because signature error.
                    case 0:
                        LogUtils.LOGI(TAG, "Install failed because signature error. resultCode = 0.");
                        if (!StringUtils.isEmpty(mDownloadApkPath)) {
                            File apkFileexits = new File(mDownloadApkPath);
                            if (apkFileexits.exists()) {
                                if (apkFileexits.delete()) {
                                    DialogMessage.showToastBottom(this, getString(R.string.install_fail_redownload));
                                }
                            }
                        }
                        break;
                    //Install error and redownload.
                    case 1:
                        LogUtils.LOGI(TAG, "Install error and redownload. resultCode = 1.");
                        if (!StringUtils.isEmpty(mDownloadApkPath)) {
                            File apkFileexits = new File(mDownloadApkPath);
                            if (apkFileexits.exists()) {
                                if (apkFileexits.delete()) {
                                    DialogMessage.showToastBottom(this, getString(R.string.install_fail_redownload));
                                }
                            }
                        }
                        //retry until newest version.
                        mLastCheckNoEnd = true;
                        biz.checkNewVersion();

                        break;
                }
                break;
        }

    }

    /**
     * 切换为有新版本的显示
     */
    public void changeUpdateView() {
        // Clearing alreadyNewVersion makes the row respond to taps again. The icon, text and arrow
        // are then shown with the "has new" text.
        alreadyNewVersion = false;
        aboutNewVersion.setBackgroundResource(R.drawable.common_item_click);
        aboutNewIcon.setVisibility(View.VISIBLE);
        aboutNewRightTxt.setVisibility(View.VISIBLE);
        aboutNewRight.setVisibility(View.VISIBLE);
        aboutNewRightTxt.setText(R.string.about_has_new);
    }

    /**
     * Setting alreadyNewVersion makes row taps do nothing. The icon uses GONE and leaves no space,
     * while the arrow uses INVISIBLE and keeps its space.
     */
    public void changeNoUpdateView() {
        alreadyNewVersion = true;
        aboutNewVersion.setBackgroundColor(getResources().getColor(R.color.white));
        aboutNewRightTxt.setVisibility(View.VISIBLE);
        aboutNewIcon.setVisibility(View.GONE);
        aboutNewRight.setVisibility(View.INVISIBLE);
        aboutNewRightTxt.setText(R.string.update_alread_new);
    }

    @Override
    public String getName() {
        return getString(R.string.about);
    }

    @Override
    public boolean onLongClick(View v) {
        // On builds where MTRuntime.isPublish() is false, a long press writes "0" to the shared
        // setting "requestTime". Because this returns false, the press is not consumed, and
        // releasing it can also count as a logo tap in onClick.
        if (v.getId() == R.id.about_activity_about_logo && !MTRuntime.isPublish()) {
            SettingsAppBiz.setSharedSettingMode(MTApplication.getContext(), "requestTime", "0");
            DialogMessage.showToastOK(this, "上次升级时间已置为0");

        }

        return false;
    }


}
