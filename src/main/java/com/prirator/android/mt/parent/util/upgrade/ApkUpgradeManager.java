package com.prirator.android.mt.parent.util.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.lib.ActivityManager;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.capability.request.OkHttpClientHelper;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefManager;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefUpgrade;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.view.dialog.SFAlertDialog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * 应用升级检查。
 * <ol>
 * <li>GET {mtURl}/tm/upgrade.json?currentVersion={版本}&userNameWithDomain={域}_{账号}，
 * 返回 {upgradeAction: NONE|PRE_DOWNLOAD|ADVISE_UPGRADE|MUST_UPGRADE, validTime, token, upgradeVersion, desc}；</li>
 * <li>需要升级（ADVISE_UPGRADE / MUST_UPGRADE）时 GET {mtURl}/tm/upgrade/advise.json?token={token}，
 * 返回 {download, policy: IMMEDIATE|WAIT_RETRY|WAIT_PACKAGE_RETRY}：download 不为空时从该地址下载；
 * 为空且 policy 为 IMMEDIATE 时从 {mtURl}/tm/upgrade/download?token={token} 下载；其他情况暂不升级。</li>
 * </ol>
 * 结果通过 EventBus 发出：NEED_UPGRADE、UN_NEED_UPGRADE、CHECK_UPGRADE_FAIL；
 * 需要时在当前界面弹出升级提示（建议升级可以稍后，强制升级只能升级）。
 * 启动后的检查结束（含用户关闭提示）时发出 CHECK_UPGRADE_COMPLETE。
 */
public class ApkUpgradeManager {

    private static final L l = new L(ApkUpgradeManager.class);

    private static final String ACTION_NONE = "NONE";
    private static final String ACTION_ADVISE = "ADVISE_UPGRADE";
    private static final String ACTION_MUST = "MUST_UPGRADE";
    private static final String POLICY_IMMEDIATE = "IMMEDIATE";

    /**
     * FTSharedPrefUpgrade 中保存的最近一次检查结果
     */
    private static final String KEY_VERSION = "upgradeVersion";
    private static final String KEY_ACTION = "upgradeAction";
    private static final String KEY_DESC = "desc";
    private static final String KEY_DOWNLOAD_URL = "download.url";
    private static final String KEY_CHECK_TIME = "requestTime";

    private static volatile ApkUpgradeManager INSTANCE;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 本进程是否已做过启动检查
     */
    private boolean mCheckedOnce = false;

    /**
     * 是否有检查正在进行
     */
    private boolean mChecking = false;

    private ApkUpgradeManager() {
    }

    public static ApkUpgradeManager getInstance() {
        if (INSTANCE == null) {
            synchronized (ApkUpgradeManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ApkUpgradeManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 启动（登录页、登录成功）时的检查，每个进程只做一次。有新版本时弹出提示；
     * 检查结束（含用户关闭提示）后发出 CHECK_UPGRADE_COMPLETE。
     *
     * @return true：本次开始了检查；false：之前已检查过，本次什么也不做
     */
    public boolean checkForUpgradeOnlyOnce() {
        synchronized (this) {
            if (mCheckedOnce) {
                return false;
            }
            mCheckedOnce = true;
        }
        checkForNewVersion(true, true);
        return true;
    }

    /**
     * 用户手动检查更新（关于页"检查更新"）：有新版本时弹出提示
     */
    public void checkForUpgrade() {
        checkForNewVersion(true, false);
    }

    /**
     * 检查新版本
     *
     * @param showUpgradeDialog 有新版本时是否弹出升级提示；false 时只发出结果事件（如关于页标记"有新版本"）
     * @param notifyComplete    检查结束（含用户关闭提示）后是否发出 CHECK_UPGRADE_COMPLETE
     */
    public void checkForNewVersion(final boolean showUpgradeDialog, final boolean notifyComplete) {
        synchronized (this) {
            if (mChecking && !notifyComplete) {
                // A check is already running; its result events reach this caller too.
                return;
            }
            mChecking = true;
        }
        String url = APPConfiguration.getCheckCurrentVersionUrl() + getVersionName()
                + "&userNameWithDomain=" + encode(APPConfiguration.getUpgradeDomain() + "_" + getUserName());
        l.i("checkForNewVersion -> " + url);
        get(url, new ResultHandler() {
            @Override
            public void onResult(JSONObject rsp) {
                String action = rsp.getString("upgradeAction");
                String version = rsp.getString("upgradeVersion");
                if ((ACTION_ADVISE.equals(action) || ACTION_MUST.equals(action))
                        && !getVersionName().equals(version)) {
                    checkAdvise(rsp, showUpgradeDialog, notifyComplete);
                } else {
                    // NONE, PRE_DOWNLOAD (the server only prepares a package) or already the latest.
                    l.i("checkForNewVersion -> no upgrade, action=" + action + ", version=" + version);
                    clearSaved();
                    finish(Event.UN_NEED_UPGRADE, notifyComplete);
                }
            }

            @Override
            public void onFail(String reason) {
                l.e("checkForNewVersion -> failed: " + reason);
                finish(Event.CHECK_UPGRADE_FAIL, notifyComplete);
            }
        });
    }

    /**
     * 第二步：取得下载地址与升级策略
     */
    private void checkAdvise(final JSONObject check, final boolean showUpgradeDialog, final boolean notifyComplete) {
        final String token = check.getString("token");
        get(APPConfiguration.getUpdateAdviseUrl() + encode(token == null ? "" : token), new ResultHandler() {
            @Override
            public void onResult(JSONObject advise) {
                String download = advise.getString("download");
                String downloadUrl;
                if (GeneralUtils.isNotNullOrEmpty(download)) {
                    downloadUrl = download;
                } else if (POLICY_IMMEDIATE.equals(advise.getString("policy"))) {
                    downloadUrl = APPConfiguration.getUpdateDownloadUrl() + encode(token == null ? "" : token);
                } else {
                    // The package is not ready yet (WAIT_RETRY / WAIT_PACKAGE_RETRY): no upgrade this time.
                    l.i("checkAdvise -> upgrade postponed, policy=" + advise.getString("policy"));
                    finish(Event.UN_NEED_UPGRADE, notifyComplete);
                    return;
                }
                String action = check.getString("upgradeAction");
                String version = check.getString("upgradeVersion");
                String desc = check.getString("desc");
                save(version, action, desc, downloadUrl);
                synchronized (ApkUpgradeManager.this) {
                    mChecking = false;
                }
                EventBus.getDefault().post(Event.NEED_UPGRADE);
                if (showUpgradeDialog) {
                    showUpgradeDialog(ACTION_MUST.equals(action), version, desc, downloadUrl, notifyComplete);
                } else if (notifyComplete) {
                    EventBus.getDefault().post(Event.CHECK_UPGRADE_COMPLETE);
                }
            }

            @Override
            public void onFail(String reason) {
                l.e("checkAdvise -> failed: " + reason);
                finish(Event.CHECK_UPGRADE_FAIL, notifyComplete);
            }
        });
    }

    private void finish(Event result, boolean notifyComplete) {
        synchronized (this) {
            mChecking = false;
        }
        EventBus.getDefault().post(result);
        if (notifyComplete) {
            EventBus.getDefault().post(Event.CHECK_UPGRADE_COMPLETE);
        }
    }

    /**
     * 在当前界面弹出升级提示。建议升级：立即升级 / 以后再说；强制升级：只有立即升级，不能关闭。
     * 立即升级用浏览器打开下载地址；强制升级同时退出到桌面，旧版本不再使用。
     */
    private void showUpgradeDialog(final boolean must, final String version, final String desc,
                                   final String downloadUrl, final boolean notifyComplete) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final Activity activity = ActivityManager.getInstance().getLastActivity();
                if (activity == null || activity.isFinishing()) {
                    if (notifyComplete) {
                        EventBus.getDefault().post(Event.CHECK_UPGRADE_COMPLETE);
                    }
                    return;
                }
                String title = activity.getString(R.string.base_upgrade_found, version == null ? "" : version);
                String content = GeneralUtils.isNotNullOrEmpty(desc) ? title + "\n" + desc : title;
                SFAlertDialog dialog = new SFAlertDialog(activity, content,
                        must ? SFAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE : SFAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO);
                dialog.setOKText(activity.getString(R.string.base_upgrade_now));
                dialog.setSingleBtnText(activity.getString(R.string.base_upgrade_now));
                dialog.setCancelText(activity.getString(R.string.base_upgrade_later));
                dialog.setCancelable(!must);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        // Back on an advice dialog counts as "later".
                        if (notifyComplete) {
                            EventBus.getDefault().post(Event.CHECK_UPGRADE_COMPLETE);
                        }
                    }
                });
                dialog.setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener() {
                    @Override
                    public void clickOk(String inputText, int tag) {
                        openDownload(activity, downloadUrl);
                        if (notifyComplete) {
                            EventBus.getDefault().post(Event.CHECK_UPGRADE_COMPLETE);
                        }
                    }

                    @Override
                    public void singleOk(String inputText, int tag) {
                        openDownload(activity, downloadUrl);
                        // A must-upgrade leaves the old version: every screen is closed.
                        ActivityManager.getInstance().removeAllActivity();
                    }

                    @Override
                    public void clickCancel(int tag) {
                        if (notifyComplete) {
                            EventBus.getDefault().post(Event.CHECK_UPGRADE_COMPLETE);
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    private void openDownload(Context context, String downloadUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            l.e("openDownload failed: " + e.getMessage());
        }
    }

    private interface ResultHandler {
        void onResult(JSONObject json);

        void onFail(String reason);
    }

    /**
     * GET 请求，响应为平铺的 JSON 对象（不是 {code, value} 包装）
     */
    private void get(final String url, final ResultHandler handler) {
        Request request = new Request.Builder().url(url).get().build();
        try {
            OkHttpClientHelper.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    handler.onFail("network: " + e.getMessage());
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        response.body().close();
                        handler.onFail("http " + response.code());
                        return;
                    }
                    JSONObject json;
                    try {
                        json = JSON.parseObject(response.body().string());
                    } catch (Exception e) {
                        handler.onFail("bad response: " + e.getMessage());
                        return;
                    }
                    if (json == null) {
                        handler.onFail("empty response");
                        return;
                    }
                    handler.onResult(json);
                }
            });
        } catch (Exception e) {
            handler.onFail("request not sent: " + e.getMessage());
        }
    }

    private void save(String version, String action, String desc, String downloadUrl) {
        FTSharedPrefUpgrade pref = getPref();
        if (pref == null) {
            return;
        }
        pref.saveString(KEY_VERSION, version);
        pref.saveString(KEY_ACTION, action);
        pref.saveString(KEY_DESC, desc);
        pref.saveString(KEY_DOWNLOAD_URL, downloadUrl);
        pref.saveLong(KEY_CHECK_TIME, System.currentTimeMillis());
    }

    private void clearSaved() {
        FTSharedPrefUpgrade pref = getPref();
        if (pref != null) {
            pref.clear();
        }
    }

    private FTSharedPrefUpgrade getPref() {
        try {
            FTSharedPrefManager manager = (FTSharedPrefManager) BridgeFactory.getBridge(
                    "com.prirator.android.mt.parent.SHARED_PREFERENCE", MTApplication.getContext());
            return manager == null ? null : manager.getKDPreferenceUpgradeInfo();
        } catch (Exception e) {
            return null;
        }
    }

    private String getUserName() {
        try {
            FTSharedPrefManager manager = (FTSharedPrefManager) BridgeFactory.getBridge(
                    "com.prirator.android.mt.parent.SHARED_PREFERENCE", MTApplication.getContext());
            String name = manager == null ? null : manager.getKDPreferenceUserInfo().getUserName();
            return GeneralUtils.isNullOrEmpty(name) ? "none" : name;
        } catch (Exception e) {
            return "none";
        }
    }

    private String getVersionName() {
        Context context = MTApplication.getContext();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
