/*
 * Drives the login screen: it fills the username from stored history, sends login requests through
 * the SDK service and reacts to the asynchronous result events. On success it stores the
 * credentials, puts the account at the head of a history list of at most five entries, and opens
 * the main screen. On failure it maps the error code to a toast and, once the counter from
 * initCountTool finishes, fetches a captcha image over HTTP. setCurrentHistory must run before
 * deleteCurrentHistory, which acts on the entry it stores. HTTP results are posted back to the
 * main thread.
 */
package com.prirator.android.mt.parent.biz.personcenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.prirator.android.components.mt.sdk.android.service.pojo.LoginData;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.log.LogFormat;
import com.prirator.android.lib.capability.request.OkHttpClientHelper;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.device.Device;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.event.LoginFailEvent;
import com.prirator.android.mt.parent.bean.personcenter.HistoryLoginInfo;
import com.prirator.android.mt.parent.bean.rsp.RespLoginIdCode;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefLogin;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefManager;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefUser;
import com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager;
import com.prirator.android.mt.parent.util.CountTool;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class LoginPresenter extends BasePresenter<IUserLoginView> {

    /**
     * Created once, on the first wrong-password failure, and kept across attempts so those
     * failures accumulate toward showing the captcha.
     */
    private CountTool mCount;

    /**
     * Entry selected in the history list; deleteCurrentHistory matches stored entries against its
     * user id and does nothing while it is null.
     */
    private HistoryLoginInfo mHistoryLoginInfo;

    public LoginPresenter(boolean allowLatestListener) {
        super(allowLatestListener);
    }

    /**
     * 初始化ui，填充默认数据，如历史登录账号
     */
    public void initData() {
        // Storage keeps the most recent login first because saveHistoryLoginInfo inserts at index
        // 0, so entry 0 prefills the username.
        if (mvpView == null) {
            return;
        }
        List<HistoryLoginInfo> historyLoginInfos = getLoginHistorys();
        if (historyLoginInfos == null || historyLoginInfos.isEmpty()) {
            mvpView.hideHistoryLoginIv();
        } else {
            mvpView.showHistoryLoginIv();
            HistoryLoginInfo historyLoginInfo = historyLoginInfos.get(0);
            if (GeneralUtils.isNotNullOrEmpty(historyLoginInfo.getUsername())) {
                //设置为最近一次登录的账号
                mvpView.setLoginUsername(historyLoginInfo.getUsername());
            }
        }
    }

    /**
     * Blocks the calling thread until the SDK service is bound and answers an NTP time sync, then
     * sends the login asynchronously. The result comes back later as a LOGIN_SUCCESS Event or a
     * LoginFailEvent.
     */
    public void login(final String user, final String password, final String identityCode, final boolean needIdentify) {
        l.i("do login:"+user);
        try {
            // Repeats the bind and sync calls with no delay or limit; it exits only when
            // syncGetNtpTime returns without throwing.
            while (true) {
                MtSdkServiceManager.bindSDKService();
                if (MtSdkServiceManager.getSdkService() != null) {
                    try {
                        MtSdkServiceManager.getSdkService().syncGetNtpTime();
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            String deviceInfo = Device.getInstance().info();
            l.i("deviceInfo:" + deviceInfo);
            LoginData data = new LoginData(user, password, Messages.Status.ONLINE.name(), Messages.Role.PARENT_MOBILE.name(),
                    deviceInfo, "zh_cn");
            data.setIdentityCode(identityCode);
            data.setNeedIdentify(needIdentify);
            data.setNeedOverdue(false);

            String params = GsonHelper.toJson(data);
            // The view is checked only after the SDK work, since it may have detached while the
            // loop was waiting.
            if (mvpView == null) {
                return;
            }
            if (StringUtils.isEmpty(params)) {
                mvpView.loginFail();
                return;
            }
            mvpView.showLoading(R.string.logining);
            MtSdkServiceManager.getSdkService().asyncLogin(params);
        } catch (Exception e) {
            if (mvpView != null) {
                mvpView.loginFail();
            }
        }
    }

    public void saveLoginSuccessInfo(String username, String password) {
        FTSharedPrefManager mySharedPrefManager = (FTSharedPrefManager) BridgeFactory.getBridge("com.prirator.android.mt.parent.SHARED_PREFERENCE", MTApplication.getContext());
        FTSharedPrefUser kdPreferenceUserInfo = mySharedPrefManager.getKDPreferenceUserInfo();
        kdPreferenceUserInfo.setUserName(username);
        kdPreferenceUserInfo.setPsd(password);
        kdPreferenceUserInfo.setLoginState(true);

        saveHistoryLoginInfo(username);
    }

    private void saveHistoryLoginInfo(String username) {
        FTSharedPrefManager myShearPrefManager = (FTSharedPrefManager) BridgeFactory.getBridge("com.prirator.android.mt.parent.SHARED_PREFERENCE", MTApplication.getContext());
        FTSharedPrefLogin kdPreferenceLoginInfo = myShearPrefManager.getKDPreferenceLoginInfo();
        List<HistoryLoginInfo> historyInfos = kdPreferenceLoginInfo.getLoginInfo();

        if (historyInfos == null) {
            historyInfos = new ArrayList<>();
        }

        // Removes any earlier entry for the current model user id so each account appears once;
        // the break ends the loop right after the removal, so the for-each iterator is not
        // advanced over the modified list.
        for (HistoryLoginInfo info : historyInfos) {
            if (MTApplication.getModel().getUserId().equals(info.getUserId())) {
                historyInfos.remove(info);
                break;
            }
        }

        // 最多保留5个历史账号
        if (historyInfos.size() >= 5) {
            // Drops the last, oldest entry when the list is full. For example, five stored entries
            // of other users become four, and the insert below makes five again.
            historyInfos.remove(historyInfos.size() - 1);
        }

        // The user id comes from the app model, not from the username argument, so the model must
        // already hold the logged-in user.
        historyInfos.add(0, new HistoryLoginInfo(MTApplication.getModel().getUserId(), username));
        kdPreferenceLoginInfo.setLoginInfo(historyInfos);
    }

    /**
     * Every failure first hides loading and clears the SDK user status; the toast is then chosen
     * by code.
     */
    public void onEventMainThread(LoginFailEvent event) {
        if (mvpView == null) {
            return;
        }
        mvpView.hideLoading();
        clearSdkUserStatus();
        if (event.getCode() == 10001) {
            mvpView.showToast(2, R.string.no_or_password_error);
            // Only code 10001 advances the counter; other failures leave it unchanged.
            initCountTool();
            mCount.count();
        } else if (event.getCode() == 20005) {
            mvpView.showToast(2, R.string.student_info_delete);
        } else if (event.getCode() == 10021) {
            mvpView.showToast(2, R.string.login_identify_code_error);
            // Codes 10021 and 10022 reload the captcha at once for the name currently typed in the
            // view.
            String username = mvpView.getLoginUsername().trim();
            gainAndRefreshICode(username);
        } else if (event.getCode() == 10022) {
            mvpView.showToast(2, R.string.login_identify_code_expire);
            String username = mvpView.getLoginUsername().trim();
            gainAndRefreshICode(username);
        } else if (event.getCode() == (-1)) {
            mvpView.showToast(2, R.string.connect_service_fail);
        } else {
            // Codes not listed above show a generic message with the numeric code appended.
            String commonErrorMessage = "登录失败(code:" + event.getCode() + ")";
            mvpView.showToast(2, commonErrorMessage);
        }
    }

    /**
     * 初始化计数器，在密码错误3次后显示验证码
     */
    private void initCountTool() {
        // Counts from 1 toward 3 in steps of 1; its end-up listener reveals the captcha input and
        // loads an image for the typed username.
        if (mCount == null) {
            mCount = new CountTool.Builder().startFrom(1.0).targetTo(3.0).perStep(1.0).endUp(
                    new CountTool.InTheEndListener() {
                        @Override
                        public void endUp(double count) {
                            if (mvpView != null) {
                                mvpView.showIdentifyCodeView();
                                String username = mvpView.getLoginUsername().trim();
                                gainAndRefreshICode(username);
                            }
                        }
                    }
            ).build();
        }
    }

    @Override
    public void onEventMainThread(Event event) {
        if (mvpView == null) {
            return;
        }
        switch (event) {
            case LOGIN_SUCCESS:
                clearSdkUserStatus();
                mvpView.hideLoading();
                // Credentials are read back from the view's fields, not from the values passed to
                // login, so they reflect what the fields hold when the event arrives.
                saveLoginSuccessInfo(mvpView.getLoginUsername(), mvpView.getLoginPsd());
                Bundle data = new Bundle();
                data.putBoolean("login_into_main", true);
                mvpView.jump2Main(data);
                break;
            default:
                break;
        }
    }

    public List<HistoryLoginInfo> getLoginHistorys() {
        FTSharedPrefManager myShearPrefManager = (FTSharedPrefManager) BridgeFactory.getBridge("com.prirator.android.mt.parent.SHARED_PREFERENCE", MTApplication.getContext());
        FTSharedPrefLogin kdPreferenceLoginInfo = myShearPrefManager.getKDPreferenceLoginInfo();
        return kdPreferenceLoginInfo.getLoginInfo();
    }

    public void setCurrentHistory(HistoryLoginInfo info) {
        mHistoryLoginInfo = info;
    }

    public void deleteCurrentHistory() {
        if (GeneralUtils.isNull(mHistoryLoginInfo)) {
            return;
        }

        FTSharedPrefManager usersSPMgr = (FTSharedPrefManager) BridgeFactory.getBridge("com.prirator.android.mt.parent.SHARED_PREFERENCE", MTApplication.getContext());
        FTSharedPrefLogin sharedPreLoginInfo = usersSPMgr.getKDPreferenceLoginInfo();
        List<HistoryLoginInfo> loginInfoList = sharedPreLoginInfo.getLoginInfo();

        // Matches by user id rather than by object identity because the list is freshly read from
        // storage.
        int deletePosition = -1;
        for (int i = 0; i < loginInfoList.size(); i++) {
            HistoryLoginInfo loginInfo = loginInfoList.get(i);
            if (loginInfo.getUserId().equals(mHistoryLoginInfo.getUserId())) {
                deletePosition = i;
                break;
            }
        }

        // When no entry matches, nothing is removed or saved and neither afterDel callback fires.
        if (deletePosition >= 0 && deletePosition < loginInfoList.size()) {
            loginInfoList.remove(deletePosition);
            sharedPreLoginInfo.setLoginInfo(loginInfoList);

            // After a deletion the view receives the new first entry, which is the most recent
            // remaining login, or is told that none remain.
            if (GeneralUtils.isNotNullOrZeroSize(loginInfoList)) {
                mvpView.afterDelHasMoreAccount(loginInfoList.get(0));
            } else {
                mvpView.afterDelHasNoAccount();
            }
        }

        // Runs whether or not anything was deleted, hiding the history icon whenever the stored
        // list is empty.
        if (GeneralUtils.isNullOrZeroSize(loginInfoList) && mvpView != null) {
            mvpView.hideHistoryLoginIv();
        }
    }

    /**
     * Used on both success and failure; it does nothing while the service is unbound and swallows
     * errors from the sync call.
     */
    private void clearSdkUserStatus() {
        if (MtSdkServiceManager.getSdkService() != null) {
            try {
                MtSdkServiceManager.getSdkService().syncClearUserStatus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取并刷新验证码。
     */
    public void gainAndRefreshICode(String username) {
        if (mvpView == null) {
            return;
        }
        // The emptiness check reads the view's field while the URL uses the argument; the callers
        // in this class pass that same trimmed field.
        if (mvpView.getLoginUsername().trim().isEmpty()) {
            return; // 用户尚未填写用户名，不展示验证码
        }
        String identifyUrl = MTApplication.getServer().getMtIdentifyUrl();
        // The username is URL-encoded, so a name containing a space is sent with %20 in its place.
        String imageUrl = identifyUrl + "/im/identity?userName=" + Uri.encode(username) + "&equipment=MOBILE_ANDROID";
        Request request = new Request.Builder().get().url(imageUrl).build();
        // OkHttp runs these callbacks off the main thread, so each outcome goes through
        // processSuccess or processFailure, which post to the main handler.
        OkHttpClientHelper.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                l.i(LogFormat.LogModule.NET, LogFormat.Operation.HTTP_REQUEST,
                    "request fail, url:" + request.url().toString() + " exception:" + Log.getStackTraceString(e));
                processFailure();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Any path that yields no decodable bitmap ends in processFailure: a non-2xx
                // status, an empty body, JSON that parses to null, a missing code or image, or a
                // thrown exception.
                try {
                    if(response.isSuccessful()) {
                        String result = response.body().string();
                        l.i(LogFormat.LogModule.NET, LogFormat.Operation.HTTP_REQUEST, "url:" + response.request()
                                .urlString()
                            + " result:" + result);
                        if(result.isEmpty()) {
                            processFailure();
                            return;
                        }

                        RespLoginIdCode loginIdDomain = GsonHelper.toType(result, RespLoginIdCode.class);
                        if(loginIdDomain == null) {
                            processFailure();
                            return;
                        }

                        // Both the code and the Base64 image must be present; a null result from
                        // BitmapFactory means the bytes were not a valid image.
                        if(GeneralUtils.isNotNullOrEmpty(loginIdDomain.getCode()) && GeneralUtils.isNotNullOrEmpty(loginIdDomain.getImageData())) {
                            byte[] bytes = Base64.decode(loginIdDomain.getImageData(), Base64.DEFAULT);
                            final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            if (bitmap != null) {
                                processSuccess(bitmap);
                            } else {
                                processFailure();
                            }
                        } else {
                            processFailure();
                        }
                    } else {
                        // The body is closed here because this path never reads it.
                        response.body().close();
                        processFailure();
                    }
                } catch (Exception e) {
                    processFailure();
                }
            }
        });
    }

    /**
     * Hands the Bitmap to the view on the main thread, and skips it if the view has detached
     * meanwhile.
     */
    private void processSuccess(final Bitmap bitmap) {
        MTApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mvpView != null) {
                    mvpView.refreshCodeView(bitmap);
                }
            }
        });
    }

    private void processFailure() {
        MTApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mvpView != null) {
                    mvpView.showFailureCodeView();
                }
            }
        });
    }
}
