/*
 * Checks the server for a newer app version, decides between a forced upgrade, an advised upgrade
 * or none, and reports the result through an OnUpgradeListener. checkNewVersion first tries to
 * reuse an upgrade decision saved in shared settings while its validity window is open. Otherwise
 * it asks the server, and for an upgrade answer it sends a second request, keyed by the returned
 * token, to get the download policy and address. The instance's upgrade fields carry state between
 * these steps and are read by remindUserToUpgrade, and the chosen download address is saved for
 * later checks. installApk reports the token back to the server and launches the system installer.
 */
package com.prirator.android.mt.parent.biz;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.MTRuntime;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.model.CheckNewVersionResponse;
import com.prirator.android.mt.parent.model.CheckUpgradeAdviseResponse;
import com.prirator.android.mt.parent.model.UpgradeAction;
import com.prirator.android.mt.parent.model.UpgradePolicy;
import com.prirator.android.mt.parent.util.OkHttpClientRequest;
import com.prirator.android.mt.parent.util.TimeHelper;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import static com.prirator.android.mt.parent.util.LogUtils.LOGD;
import static com.prirator.android.mt.parent.util.LogUtils.LOGE;
import static com.prirator.android.mt.parent.util.LogUtils.LOGI;
import static com.prirator.android.mt.parent.util.LogUtils.LOGW;

/**
 * <p/>
 * 可以针对Application发布的版本的新老检查更新逻辑。
 */
public class NewAboutBiz {

    private final String mClass = getClass().getSimpleName();

    /**
     * When true, the server's download address is ignored and one is built from the upgrade token;
     * the constructor turns this on in non-publish builds.
     */
    private boolean mIgnoreDownload = false;

    /**
     * Upgrade decision shared by the cached path, the version check and the advise request;
     * restoreInSharedPreference persists all five.
     */
    private String mTargetVersion, mUpgradeAction, mUpgradeToken, mValidTime, mUpgradeDesc;

    /**
     * May be null; every callback site checks, so after releaseListener a pending request finishes
     * without notifying anyone.
     */
    private OnUpgradeListener mListener;

    public NewAboutBiz() {
        if(!MTRuntime.isPublish()) optionParamIgnoreDownload(true);
    }

    /**
     * currentLatestVersion gets the parsed response together with its class so it can be cast;
     * onFailure receives HTTP status errors and parse exceptions wrapped as IOException.
     */
    public interface OnUpgradeListener {

        public void onFailure(Request request, IOException e) ;

        public void currentLatestVersion(Object response, Class clazz);

        public void onInterrupt(String reason);

        public void onMustUpgrade(String newVersion, String desc, String downloadUrl);

        public void onAdviseUpgrade(String newVersion, String desc, String downloadUrl);
    }

    /**
     * No-op adapter so callers override only what they need; only onInterrupt does anything, and
     * it logs the reason as a warning.
     */
    public static class SimpleOnUpgradeListener implements OnUpgradeListener {

        @Override
        public void onFailure(Request request, IOException e) {
        }

        @Override
        public void currentLatestVersion(Object response, Class clazz) {

        }

        @Override
        public void onInterrupt(String reason) {
            LOGW(reason);
        }

        @Override
        public void onMustUpgrade(String newVersion, String desc, String downloadUrl) {

        }

        @Override
        public void onAdviseUpgrade(String newVersion, String desc, String downloadUrl) {

        }

    }

    public void setOnUpgradeListener(OnUpgradeListener onUpgradeListener) {
        this.mListener = onUpgradeListener;
    }

    public void optionParamIgnoreDownload(boolean ignoreDownload) {
        this.mIgnoreDownload = ignoreDownload;
    }

    /**
     * Answers from settings without a request only when the window is open, a download address is
     * saved, version, action and token are all non-empty, and the saved version differs from the
     * installed one.
     */
    public void checkNewVersion() {
        if(tokenIsInValidTime()) {
            String downloadUrl = SettingsAppBiz.getSharedSettingMode(MTApplication.getContext(), "download.url", "");
            if (StringUtils.isNotEmpty(downloadUrl)) {
                mTargetVersion = SettingsAppBiz.getSharedSettingMode(MTApplication.getContext(), "upgradeVersion", "");
                mUpgradeAction = SettingsAppBiz.getSharedSettingMode(MTApplication.getContext(), "upgradeAction", "");
                mUpgradeDesc = SettingsAppBiz.getSharedSettingMode(MTApplication.getContext(), "desc", "");
                mUpgradeToken = SettingsAppBiz.getSharedSettingMode(MTApplication.getContext(), "token", "");
                // The empty branch lets missing saved fields, or a saved version equal to the
                // installed one, fall through to the server request below.
                if (!StringUtils.isNotEmpty(mTargetVersion) || !StringUtils.isNotEmpty(mUpgradeAction) || !StringUtils.isNotEmpty(mUpgradeToken) || isLatestVersion(mTargetVersion)) {

                } else {
                    remindUserToUpgrade(downloadUrl);
                    return;
                }
            }
        }

        String url = formatUpgradeUrl();
        LOGI(mClass, "checkNewVersion -> url = " + url);
        OkHttpClientRequest.requestGet(url, null, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LOGD(mClass, "checkNewVersion -> failure: network error. ");
                if (mListener != null)
                    mListener.onFailure(request, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    CheckNewVersionResponse rsp = null;
                    try {
                        rsp = JSONObject.parseObject(result, CheckNewVersionResponse.class);
                        // A version equal to the installed one ends the check before the action is
                        // read; a null parsed response throws here and reaches onFailure through
                        // the catch.
                        if (isLatestVersion(rsp.getUpgradeVersion())) {
                            LOGD(mClass, "checkNewVersion -> this is latest version. need not upgrade." + rsp);
                            if (mListener != null)
                                mListener.currentLatestVersion(rsp, CheckNewVersionResponse.class);
                        } else {
                            process(rsp);
                        }
                    } catch (Exception e) {
                        LOGW(mClass, "checkNewVersion -> response processing: occur exception.");
                        e.printStackTrace();
                        if (mListener != null)
                            mListener.onFailure(response.request(), new IOException(e));
                    }
                } else {
                    response.body().close();
                    LOGW(mClass, "checkNewVersion -> failure: network error. " + response.code());
                    if (mListener != null)
                        mListener.onFailure(response.request(), new IOException("HTTP " + response.code()));
                }
            }
        });
    }

    /**
     * Elapsed milliseconds since the saved requestTime are compared with the saved validTime. With
     * the defaults, 1800000 and 0, the difference is the whole current epoch time, so the window
     * stays closed until a request time is saved. With requestTime 1000000 and now 2000000, the
     * difference of 1000000 is below 1800000, so the window is open. Also loads mValidTime, which
     * restoreInSharedPreference later writes back.
     */
    private boolean tokenIsInValidTime() {
         mValidTime = SettingsAppBiz.getSharedSettingMode(MTApplication.getContext(), "validTime", "1800000");
         String time = SettingsAppBiz.getSharedSettingMode(MTApplication.getContext(), "requestTime", "0");
         long now = TimeHelper.currentTimeMillis(), lastRequest = Long.parseLong(time), valid = Long.parseLong(mValidTime);
         LOGD(mClass, String.format("tokenInValidTime -> now=%d, lastRequestTime=%d, valid=%d", now,lastRequest, valid));
         //小于
         return now - lastRequest < valid;
    }

    /**
     * Only ADVISE_UPGRADE or MUST_UPGRADE store the decision and start the advise request on a new
     * thread. NONE reports the current version as latest, any other non-empty action goes to
     * onInterrupt, and an empty action produces no callback.
     */
    private void process(final CheckNewVersionResponse rsp) {
        LOGD(mClass, "checkNewVersion -> response:" + rsp);
        final String upgradeAction = rsp.getUpgradeAction();
        if (UpgradeAction.ADVISE_UPGRADE.name().equals(upgradeAction)
                || UpgradeAction.MUST_UPGRADE.name().equals(upgradeAction)) {
            mValidTime =  rsp.getValidTime();
            mUpgradeToken = rsp.getToken();
            mTargetVersion = rsp.getUpgradeVersion();
            mUpgradeAction = rsp.getUpgradeAction();
            mUpgradeDesc = rsp.getDesc();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    checkUpgradeAdvise(rsp.getToken());
                }
            }).start();
        } else {
            if (mListener != null && UpgradeAction.NONE.name().equals(upgradeAction)) {
                mListener.currentLatestVersion(rsp, CheckNewVersionResponse.class);
            } else if (mListener != null && !StringUtils.isEmpty(rsp.getUpgradeAction())) {
                mListener.onInterrupt("interrupt reasoned by upgradeAction = " + rsp.getUpgradeAction());
            }
        }
    }

    /**
     * The address is written before the try, so it stays saved even if a later write throws a
     * NullPointerException, which is only logged. requestTime, which opens the window read by
     * tokenIsInValidTime, is written only when the range option is on.
     */
    private void restoreInSharedPreference(String downloadUrl) {
        SettingsAppBiz.setSharedSettingMode(MTApplication.getContext(), "download.url", downloadUrl);
        try {
            SettingsAppBiz.setSharedSettingMode(MTApplication.getContext(), "validTime", mValidTime);
            SettingsAppBiz.setSharedSettingMode(MTApplication.getContext(), "upgradeVersion", mTargetVersion);
            SettingsAppBiz.setSharedSettingMode(MTApplication.getContext(), "upgradeAction", mUpgradeAction);
            SettingsAppBiz.setSharedSettingMode(MTApplication.getContext(), "desc", mUpgradeDesc);
            SettingsAppBiz.setSharedSettingMode(MTApplication.getContext(), "token", mUpgradeToken);
            //范围内多次检查更新（参数是否检查时间控制）
            if(APPConfiguration.optionsRangeDownloadNewVersion()) {
                long now = TimeHelper.currentTimeMillis();
                SettingsAppBiz.setSharedSettingMode(MTApplication.getContext(), "requestTime", String.valueOf(now));
            }
        } catch (NullPointerException e) {
            LOGE(mClass, "server upgrade domain may have problems.please check it");
        }
    }


    /**
     * The token is appended directly to the advise URL; status and parse errors are handled as in
     * checkNewVersion.
     */
    private void checkUpgradeAdvise(String token) {
        String url = APPConfiguration.getUpdateAdviseUrl() + token;
        LOGI(mClass, "checkUpgradeAdvise -> url = " + url);
        OkHttpClientRequest.requestGet(url, null, new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                LOGD(mClass, "checkUpgradeAdvise -> failure: network error.");
                if (mListener != null)
                    mListener.onFailure(request, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    try {
                        CheckUpgradeAdviseResponse rsp = JSONObject.parseObject(result, CheckUpgradeAdviseResponse.class);
                        process(rsp);
                    } catch (Exception e) {
                        LOGW(mClass, "checkUpgradeAdvise -> response processing: occur exception.");
                        e.printStackTrace();
                        if (mListener != null)
                            mListener.onFailure(response.request(), new IOException(e));
                    }
                } else {
                    LOGW(mClass, "checkUpgradeAdvise -> failure: network error." + response.code());
                    response.body().close();
                    if (mListener != null)
                        mListener.onFailure(response.request(), new IOException("HTTP " + response.code()));
                }
            }
        });
    }

    /**
     * When downloads are ignored or the server sent no address, a token-based address is used only
     * under policy IMMEDIATE. Any other non-empty policy interrupts, and an empty policy ends
     * silently. Otherwise the server's address is used as given. The address is persisted only if
     * non-empty, after the listener has been told.
     */
    private void process(CheckUpgradeAdviseResponse rsp) {
        LOGD(mClass, "checkUpgradeAdvise -> response:" + rsp);
        String downloadUrl = null;
        if (downloadFromOurCompanyServer(rsp.getDownload()) ) {
            if(preparedForDownload(rsp.getPolicy())) {
                downloadUrl = APPConfiguration.getUpdateDownloadUrl() + mUpgradeToken;
                remindUserToUpgrade(downloadUrl);
            }else if(mListener != null && !StringUtils.isEmpty(rsp.getPolicy())) {
                mListener.onInterrupt("interrupt reasoned by upgradePolicy = " + rsp.getPolicy());
            }
        } else {
            downloadUrl = rsp.getDownload();
            remindUserToUpgrade(downloadUrl);
        }

        //将下载路径保存至配置文件，以便跳转页面刷新之后依然可以获取，便于在下载完成后直接重启安装
        if (StringUtils.isNotEmpty(downloadUrl))
            restoreInSharedPreference(downloadUrl);
    }

    /**
     * Any action other than MUST_UPGRADE or ADVISE_UPGRADE notifies nothing.
     */
    private void remindUserToUpgrade(String downloadUrl) {
        if (mListener != null) {
            if (UpgradeAction.MUST_UPGRADE.name().equals(mUpgradeAction))
                mListener.onMustUpgrade(mTargetVersion, mUpgradeDesc, downloadUrl);
            else if (UpgradeAction.ADVISE_UPGRADE.name().equals(mUpgradeAction))
                mListener.onAdviseUpgrade(mTargetVersion, mUpgradeDesc, downloadUrl);
        }
    }

    private boolean downloadFromOurCompanyServer(String download) {
        return mIgnoreDownload || StringUtils.isEmpty(download);
    }

    private boolean preparedForDownload(String policy) {
        return UpgradePolicy.IMMEDIATE.name().equals(policy);
    }

    /**
     * This is an exact string match, so an older or a newer server version both count as not
     * latest, and a null one is never latest.
     */
    private boolean isLatestVersion(
            String serverVersion) {
        return MTApplication.getCurrentVersionName().equals(serverVersion);
    }

    /**
     * The user key is the domain, an underscore and the account name, so domain d and user u give
     * d_u; with no account or an empty name it becomes d_none. Values are concatenated without URL
     * encoding.
     */
    private String formatUpgradeUrl() {
        UserBase account = MTApplication.getModel().getAccount();
        String name =
                (account == null || StringUtils.isEmpty(account.getUserName())) ? "none" : account
                        .getUserName();
        String userNameWithDomain = APPConfiguration.getUpgradeDomain()+"_"+name;
        return APPConfiguration.getUpdateCurrentVersionUrl()+MTApplication.getCurrentVersionName()+
                "&userNameWithDomain="+ userNameWithDomain;
    }

    /**
     * Completion is reported before the file is checked, so the server is told even when no
     * install starts.
     */
    public void installApk(Activity activity, String path) {
        //安装进行告知服务器
        if(mUpgradeToken==null) {
            mUpgradeToken = SettingsAppBiz.getSharedSettingMode(activity, "token", "");
        }
        updateComplete(mUpgradeToken);

        //提示用户安装已下载的新版本app
        File apkfile = new File(path);
        if (apkfile.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LOGD(mClass, "install apk path : file://" + apkfile.getPath());
            intent.setDataAndType(Uri.parse("file://" + apkfile.getPath()), "application/vnd.android.package-archive");
            activity.startActivityForResult(intent, 102);
        }
    }


    /**
     * The result is only logged and never reaches the listener.
     */
    public void updateComplete(String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        String url = APPConfiguration.getUpdateCompleteUrl();
        OkHttpClientRequest.requestPost(url, params, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LOGD(mClass, "notify server download result failed");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    LOGD(mClass, "notify server that user has download new apk successfully. response="
                            + result);
                } else {
                    LOGD(mClass, "notify server download result failed code=" + response.code());
                    response.body().close();
                    if (response.code() == 403) {
                    }
                }
            }
        });
    }


    public void releaseListener() {
        if (mListener != null) mListener = null;
    }

}
