/*
 * Downloads an app update package from a URL passed in the intent, shows its percent progress, and
 * routes every outcome. It acts as the DownloadTaskListener for its own DownloadTask: progress
 * callbacks update the bar and text, and a finished download hands the file path on. Errors are
 * sorted by exception class name and message; a 403 triggers a fresh version check for a new URL,
 * while other failures reset the stored validTime, delete the temp file and show a toast. An
 * EventBus event sets isKickOut, which makes exits that go through processKickOut open
 * LoginActivity instead of only closing.
 */
package com.prirator.android.mt.parent.activity;

import com.prirator.android.mt.parent.activity.login.LoginActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirator.android.components.mt.sdk.MTRuntime;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.biz.NewAboutBiz;
import com.prirator.android.mt.parent.biz.SettingsAppBiz;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.download.DownloadTask;
import com.prirator.android.mt.parent.download.DownloadTaskListener;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.model.FocusTeachData;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.LogUtils;
import com.prirator.android.mt.parent.util.TimeHelper;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public class UpdateAppActivity extends AbstractBaseActivity implements View.OnClickListener, View.OnLongClickListener, DownloadTaskListener {
    private final String TAG = UpdateAppActivity.class.getSimpleName();
    private TextView settingClearCacheCacle;
    private ProgressBar settingClearCachePbar;
    private TextView settingClearCachePtxt;
    /**
     * Current download, or null when the intent lacked a URL or version; redirect() replaces it,
     * and the cancel, long-click and finish handlers read it.
     */
    private DownloadTask task;
    private LinearLayout updateAppCancel;
    private TextView updateAppLine;
    
    /**
     * Set only by the CONTINUE_TO_UPGRADE_AND_LATER_KICK_OUT event and never cleared here;
     * processKickOut reads it on each exit.
     */
    private boolean isKickOut = false;
    
    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_update_app);
        
        initViews();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.LOGD(TAG, "onActivityResult  requestCode='" + requestCode + "' resultCode='" + resultCode + "'");
        // Any returning result closes this screen.
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public void onEventMainThread(Event event) {
        super.onEventMainThread(event);
        // Other events reach only the base class handler.
        if (event == Event.CONTINUE_TO_UPGRADE_AND_LATER_KICK_OUT) {
            this.isKickOut = true;
        }
    }
    
    private void initViews() {
        settingClearCacheCacle = (TextView) this.findViewById(R.id.setting_clear_cache_cancel);
        settingClearCachePbar = (ProgressBar) this.findViewById(R.id.setting_clear_cache_pbar);
        settingClearCachePtxt = (TextView) this.findViewById(R.id.setting_clear_cache_ptxt);

        settingClearCacheCacle.setOnClickListener(this);
        
        TextView activity_update_app_tv_title = (TextView) this.findViewById(R.id.activity_update_app_tv_title);
        activity_update_app_tv_title.setOnLongClickListener(this);

		updateAppCancel = (LinearLayout) this.findViewById(R.id.update_app_cancel);
		updateAppLine = (TextView) this.findViewById(R.id.update_app_line);
        // Defaults to false, so without the extra the cancel area and its line are hidden and,
        // with the back key blocked, only a download outcome closes the screen.
        boolean canCancel = getIntent().getBooleanExtra("canCancel", false);
        if(canCancel == false){
        	updateAppCancel.setVisibility(View.GONE);
        	updateAppLine.setVisibility(View.GONE);
        }
        

        String downloadUrl = getIntent().getStringExtra("downloadUrl");
        String targetVersion = getIntent().getStringExtra("targetVersion");
        // Both extras must be non-empty; otherwise no download starts and task stays null.
        if (!StringUtils.isEmpty(downloadUrl) && !StringUtils.isEmpty(targetVersion)) {
            task = new DownloadTask(this, downloadUrl, targetVersion, this);
            // 是断点下载，还是全部下载
            boolean optionsRange = APPConfiguration.optionsRangeDownloadNewVersion();
            // The same configuration flag decides in errorDownload whether a blocked network keeps
            // the temp file.
            task.setSupportRange(optionsRange);
            task.execute();
        }
    }
    
    /**
     * 服务器需要去另一个地址进行下载
     * */
    public void redirect() {
        LogUtils.LOGD(TAG, "======================== Upgrade URL redirect ========================= ");
        // A fresh version check supplies the new URL. The download restarts only if the check
        // reports a must or advise upgrade with a non-null URL, using the same range setting as
        // the first attempt. Any other answer ends as a failed download, so the screen closes.
        NewAboutBiz upgrade = new NewAboutBiz();
        upgrade.optionParamIgnoreDownload(true);
        upgrade.checkNewVersion();
        upgrade.setOnUpgradeListener(new NewAboutBiz.SimpleOnUpgradeListener() {
            @Override
            public void onFailure(Request request, IOException e) {
                redirectFail();
            }

            @Override
            public void currentLatestVersion(Object response, Class clazz) {
                redirectFail();
            }

            @Override
            public void onInterrupt(String reason) {
                super.onInterrupt(reason);
                redirectFail();
            }

            @Override
            public void onMustUpgrade(String newVersion, String desc, String downloadUrl) {
                if (downloadUrl != null) {
                    // Replacing the field points later cancel, long-click and finish handling at
                    // the new download.
                    task = new DownloadTask(UpdateAppActivity.this, downloadUrl, newVersion, UpdateAppActivity.this);
                    // 是断点下载，还是全部下载
                    boolean optionsRange = APPConfiguration.optionsRangeDownloadNewVersion();
                    task.setSupportRange(optionsRange);
                    task.execute();
                } else {
                    redirectFail();
                }
            }
            
            @Override
            public void onAdviseUpgrade(String newVersion, String desc, String downloadUrl) {
                if (downloadUrl != null) {
                    task = new DownloadTask(UpdateAppActivity.this, downloadUrl, newVersion, UpdateAppActivity.this);
                    // 是断点下载，还是全部下载
                    boolean optionsRange = APPConfiguration.optionsRangeDownloadNewVersion();
                    task.setSupportRange(optionsRange);
                    task.execute();
                } else {
                    redirectFail();
                }
            }
        });
    }

    /**
     * The version check answers on the HTTP client's thread; the failure is shown on the main thread.
     */
    private void redirectFail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadFail();
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_clear_cache_cancel:
                // The cancel button can be pressed when no task was ever created.
                if (task != null) {
                    task.onCancelled();
                }
                
                MTApplication.mLastTimeCancelUpgrade = TimeHelper.currentTimeMillis();
                
                // Passing false means LoginActivity never gets installApkPath after a cancel, even
                // in kick-out mode.
                processKickOut(false);
                break;
        }
    }
    
    /**
     * With isKickOut set, opens LoginActivity flagged notifyKickOut, adding installApkPath only
     * when finish is true and a task exists; this screen is closed in every case. For example,
     * kick-out plus finished download sends the path, kick-out plus cancel sends none, and no
     * kick-out only closes.
     */
    private void processKickOut(boolean finish) {
        if (this.isKickOut) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            intent.putExtra("notifyKickOut", true);
            if (finish && task != null) {
                intent.putExtra("installApkPath", task.getDownloadFilePath());
            }
            startActivity(intent);
        }
        // 结束当前的activity
        finish();
    }
    
    @Override
    public boolean onLongClick(View v) {
        boolean isHandle = false;
        // Only in non-publish builds does a long press on the title open the download URL in a
        // viewer.
        if (!MTRuntime.isPublish() && v.getId() == R.id.activity_update_app_tv_title) {
            try {
                Uri uri = Uri.parse(task.getUrl());
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            } catch (Exception e) {
                // A null task also lands here, since task.getUrl() throws, and the log then shows
                // "null".
                Log.e(TAG, String.valueOf(task == null ? null : task.getUrl()));
            }
            isHandle = true;
        }
        return isHandle;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Consuming the press means the screen closes only through the cancel button or a
            // download outcome.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * 通知完成时的动作
     */
    private void notifyDownloadFinish() {
        // Without kick-out, the path is left in the FocusTeachData singleton and an event is
        // posted for other listeners; with kick-out, the path travels in the intent to
        // LoginActivity instead.
        if (!isKickOut) {
            FocusTeachData.getInstance().set_Obj(task.getDownloadFilePath());
            EventBus.getDefault().post(Event.UPGRADE_PACKAGE_COMPLETE_DOWNLOAD);
            finish();
        } else {
            processKickOut(true);
        }
    }
    
    @Override
    public void updateProcess(DownloadTask task) {
        // The percent is truncated, so 57.9 shows as "57%" and sets the bar to 57.
        int current = (int) task.getDownloadPercent();
        String percentText = current + "%";
        
        settingClearCachePbar.setProgress(current);
        settingClearCachePtxt.setText(percentText);
    }
    
    @Override
    public void finishDownload(DownloadTask task) {
        notifyDownloadFinish();
    }
    
    @Override
    public void preDownload(DownloadTask task) {
    
    }
    
    @Override
    public void errorDownload(DownloadTask task, Throwable error) {
        // A null error does nothing: no toast, and the screen stays open.
        if (null != error) {
            // Matching uses the simple class name only, so a class of that name from any package
            // takes this branch; the message carries the HTTP status or reason.
            if (error.getClass().getSimpleName().equals("NetworkErrorException")) {
                // 取消任务
                task.onCancelled();
                LogUtils.LOGD(TAG, "errorDownload:url=" + task.getUrl() + ">>>> error code:" + (error.getMessage() == null ? "msg = null" : error.getMessage()));
                // 403 is the only case that retries, through redirect(), after clearing the stored
                // time and the partial file.
                if ("403".equals(error.getMessage())) {
                    // 错误链接，可能需要重定向
                    // WHEN download error, need delete the temp file
                    resetValidTime();
                    deleteFailedFile(task.getTempFile());
                    redirect();
                } else if ("404".equals(error.getMessage())) {
                    // WHEN download error, need delete the temp file
                    resetValidTime();
                    deleteFailedFile(task.getTempFile());
                    // 远程文件找不到
                    serverFail();
                } else if ("Network blocked.".equals(error.getMessage())) {
                    // 非断点下载时删除临时文件
                    if (!APPConfiguration.optionsRangeDownloadNewVersion()) {
                        resetValidTime();
                        deleteFailedFile(task.getTempFile());
                    }
                    networkError();
                } else {
                    // 下载失败，可能需要重试
                    downloadFail();
                }
            } else if (error.getClass().getSimpleName().equals("FileAlreadyExistException")) {
                // 取消任务
                task.onCancelled();
                
                // An already existing file is treated as a finished download.
                notifyDownloadFinish();
            } else if (error.getClass().getSimpleName().equals("NoMemoryException")) {
                // 取消任务
                task.onCancelled();
                
                System.out.println("设备空间不足");
                // WHEN download error, need delete the temp file
                resetValidTime();
                deleteFailedFile(task.getTempFile());
                noSDcardMemory();
            } else if (error.getClass().getSimpleName().equals("IOException")) {
                // 取消任务
                task.onCancelled();
                
                // 对于IO异常，未创建的temp文件无法删除
                System.out.println("下载失败" + error.getMessage());
                // WHEN download error, need delete the temp file
                resetValidTime();
                deleteFailedFile(task.getTempFile());
                downloadFail();
            } else {
                System.out.println("error.getMessage()");
                // WHEN download error, need delete the temp file
                resetValidTime();
                deleteFailedFile(task.getTempFile());
                downloadFail();
            }
        }
    }
    
    private void networkError() {
        // 提示用户网络错误，请检查网络设置
        DialogMessage.showToastFail(UpdateAppActivity.this, R.string.common_net_error);
        // Passing isKickOut as finish means that in kick-out mode LoginActivity still receives the
        // download path after a failure, if a task exists.
        processKickOut(this.isKickOut);
    }
    
    private void serverFail() {
        // 服务器故障
        DialogMessage.showToastFail(UpdateAppActivity.this, R.string.server_error_download_fail);
        processKickOut(this.isKickOut);
    }
    
    private void downloadFail() {
        // 提示下载失败，请重试
        DialogMessage.showToastFail(UpdateAppActivity.this, R.string.download_fail_retry);
        processKickOut(this.isKickOut);
    }
    
    private void noSDcardMemory() {
        // 存储空间不足
        DialogMessage.showToastFail(UpdateAppActivity.this, R.string.not_enough_sdcard_memory);
        processKickOut(this.isKickOut);
    }

    
    /**
     * 下载失败，将有效下载时间重置为0
     */
    private void resetValidTime() {
        // Stored as the string "0" under the key "validTime" in the app's shared settings.
        SettingsAppBiz.setSharedSettingMode(MTApplication.getContext(), "validTime", "0");
    }
    
    /**
     * 下载失败的，删除相关的临时文件
     * */
    private void deleteFailedFile(File tempFile) {
        // A missing file or a failed delete is silent; the confirmation toast shows only in
        // non-publish builds.
        if (tempFile != null && tempFile.exists()) {
            if (tempFile.delete()) {
                if (!MTRuntime.isPublish()) {
                    DialogMessage.showToastOK(UpdateAppActivity.this, R.string.temp_download_apk_delete);
                }
            }
        }
    }
    
    
    @Override
    public String getName() {
        return "升级";
    }
}
