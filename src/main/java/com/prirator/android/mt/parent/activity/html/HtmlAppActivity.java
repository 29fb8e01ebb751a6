/*
 * Hosts a web page in an SFWebView and lets that page's JavaScript call native actions through
 * named bridge handlers. initViews wires the web view, the page-load listener and the handlers.
 * initData reads the url, title and supplementaryType from the launching intent and loads the page
 * with the session token appended, or shows the network-error layout when offline. Page-load
 * callbacks switch the loading view between animation, hidden and error states, and doRefresh,
 * fired from that view, reloads the stored url. Back navigation steps through web history before
 * leaving the activity.
 */
package com.prirator.android.mt.parent.activity.html;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.lib.ActivityManager;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.activity.main.MainActivity;
import com.prirator.android.mt.parent.activity.myalbum.NetPhotoBrowserActivity;
import com.prirator.android.mt.parent.bridge.notification.NotificationManager;
import com.prirator.android.mt.parent.bridge.session.UserSession;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.util.LoginManager;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;
import com.prirator.android.mt.parent.view.sfwebview.SFWebView;
import com.prirator.android.mt.parent.view.sfwebview.SFWebViewPageLoadListener;
import com.prirator.android.mt.parent.view.sfwebview.jsBridge.BridgeHandler;
import com.prirator.android.mt.parent.view.sfwebview.jsBridge.CallBackFunction;
import com.prirator.android.mt.parent.view.sfwebview.jsBridge.DefaultHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class HtmlAppActivity extends BaseActivity implements SFLoadingView.LoadingRefreshListener, SFWebViewPageLoadListener, Observer {
    private SFWebView mWebView;
    private String    url;
    private String title;
    private String supplementaryType;

    private void clearNotificationIfOk() {
        // getBoolean returns false when the key is absent, so only launches that set the flag
        // clear the notifications.
        boolean isFromNotification = getIntent().getExtras().getBoolean("isFromNotification");
        if (isFromNotification) {
            // 清空通知
            NotificationManager.getInstance(this).cancelAllNotifications();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_html_app;
    }

    @Override
    public void initViews(Context context, View view, Bundle savedInstanceState) {
        // mWebView must be assigned before registerHandlers runs, because every method* call
        // registers on it.
        mWebView = (SFWebView) findViewById(R.id.html_app_wv);

        mWebView.setLoadPageListener(this);
        mWebView.setDefaultHandler(new DefaultHandler());
        registerHandlers();
    }

    /**
     * 注册供HTML5页面调用的接口
     */
    private void registerHandlers() {
        // Each call registers one handler under a fixed name, which is the name the page's
        // JavaScript uses to reach it.
        methodUpdateIconNo();
        methodOpenPage();
        methodClosePage();
        methodSetPageTitle();
        methodShowToast();
        methodGetToken();
        methodOpenPhoto();
    }

    @Override
    public void initListeners() {
        mLoadView.setRefreshListener(this);
    }

    @Override
    public void initData() {
        clearNotificationIfOk();
        // The url is kept in a field so doRefresh can reload it later; when it is null or empty
        // nothing is loaded.
        url = getIntent().getStringExtra("htmlappUrl");
        supplementaryType = getIntent().getStringExtra("supplementaryType");

        title = getIntent().getStringExtra("htmlappTitle");
        if (title != null && !title.isEmpty()) {
            mHeader.setActionTitle(title);
        }
        if (url != null && !url.isEmpty()) {
            // Checking connectivity first avoids a load that would only fail; the error layout's
            // refresh action leads back through doRefresh.
            if (!NetworkUtil.isNetworkConnected()) {
                showNetNullLayout();
            } else {
                refreshWebView(url, UserSession.getInstance().getEduToken());
            }
        }
    }

    /**
     * 刷新webview
     *
     * @param url
     * @param token
     */
    private void refreshWebView(String url, String token) {
        Log.w(getClass().getName(), "loadUrl = " + url);
        if (url.contains("?")) {
            url += "&" + "token" + "=" + token;
        } else {
            url += "?" + "token" + "=" + token;
        }

        mWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // The null check covers an activity destroyed before initViews assigned the web view.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    /*
     * ==================================================================
     * JS 调用 native
     * ==================================================================
     */

    /**
     * 更新通知数量
     *
     * @param typeId
     * @param reduceCount
     */
    public void updateIconNo(String typeId, int reduceCount) {

    }

    /**
     * 打开界面
     *
     * @param url
     */
    public void openPage(String typeId, String url) {
        // The child page is another instance of this activity and inherits this one's title and
        // supplementaryType until its page sets a new title.
        Bundle bundle = new Bundle();
        Intent it = new Intent(HtmlAppActivity.this, HtmlAppActivity.class);
        bundle.putString("supplementaryType", supplementaryType);
        bundle.putString("htmlappUrl", url);
		bundle.putString("htmlappTitle", title);
        it.putExtras(bundle);
        startActivity(it);
    }

    /**
     * 关闭界面
     *
     * @param isOperation 如果 true 返回上一页， 否则回到主界面
     */
    public void closePage(boolean isOperation) {
        // True goes through leftBtnClick to onBackPressed, so web history is stepped back first;
        // false pops the activity stack back to MainActivity.
        if (isOperation) {
            leftBtnClick();
        } else {
            ActivityManager.getInstance().popToActivity(MainActivity.class.getName());
        }
    }

    @Override
    public void leftBtnClick() {
        onBackPressed(); // 返回上一页
    }

    /**
     * 设置界面标题
     *
     * @param title
     */
    public void setPageTitle(String title) {
        mHeader.setActionTitle(title);
    }

    /**
     * 弹出Toast消息
     *
     * @param msg
     */
    public void showToast(String msg) {
        ToastUtil.showFocusToast(this, msg);
    }
    public void openPhoto(String currentFile, List<String> allFileNames){
        Bundle bundle = new Bundle();
        bundle.putString(Constants.NET_PHOTO_CURRENT_FILE_KEY,currentFile);
        // The browser activity gets the full list plus the selected file name, so it can start on
        // that file.
        bundle.putStringArrayList(Constants.NET_PHOTO_FILES_KEY,(ArrayList<String>)allFileNames);
        startActivity(NetPhotoBrowserActivity.class,bundle);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
    }

    /*
     * ==================================================================
     * WebViewClient 控制
     * ==================================================================
     */

    public void onPageFailed(WebView view) {
        // Offline failures get the network-error layout; failures while connected get the
        // load-failed layout. Both offer click-to-refresh.
        if (!NetworkUtil.isNetworkConnected(this)) {
            showNetNullLayout();
        } else {
            showLoadDataFail();
        }
    }

    public void onPageFinished(WebView view, String url) {
        showLoadFinish();
    }

    public void onPageStarted(WebView view, String url, Bitmap icon) {
        showLoadAnimator();
    }

    /**
     * The user cache is cleared before logging out, so the login screen does not start from the
     * old session.
     */
    public void onTokenFailed() {
        LoginManager.getInstance().clearUserCache();
        LoginManager.getInstance().logoutToLogin();
    }

    /*************************************************************************
     * loadLayout控制
     *************************************************************************/

    /**
     * 显示加载动画
     */
    private void showLoadAnimator() {
        mLoadView.showLoading(R.string.loading);
    }

    /**
     * 显示网络断开布局
     */
    private void showNetNullLayout() {
        mLoadView.showErr(R.string.connect_service_fail, R.string.clickrefresh);
    }

    /**
     * 显示加载失败布局
     */
    private void showLoadDataFail() {
        mLoadView.showErr(R.string.load_fail, R.string.clickrefresh);
    }

    /**
     * 隐藏加载动画
     */
    private void showLoadFinish() {
        mLoadView.setGone();
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    @Override
    public String getName() {
        return null;
    }

    /*
     * ==================================================================
     * JS 注册
     * ==================================================================
     */

    /**
     * 获取token
     */
    private void methodGetToken() {
        // The request data is ignored; the reply is the token current at call time, not the one
        // appended to the url.
        mWebView.registerHandler("getAppToken", new BridgeHandler() {

            public void handler(String data, CallBackFunction function) {
                // 将token返回给javascript
                function.onCallBack(UserSession.getInstance().getEduToken());
            }

        });
    }

    /**
     * 更新模块标签数量
     */
    private void methodUpdateIconNo() {
        mWebView.registerHandler("updateIconNo", new BridgeHandler() {
            public void handler(String data, CallBackFunction function) {
                // Expects a JSON object such as {"typeId":"x","decrementCount":2}; fastjson's
                // getIntValue yields 0 when the count is missing.
                JSONObject jo = JSONObject.parseObject(data);
                String typeId = jo.getString("typeId");
                int reduceCount = jo.getIntValue("decrementCount");
                updateIconNo(typeId, reduceCount);
            }
        });
    }

    /**
     * 打开新的界面
     */
    private void methodOpenPage() {
        mWebView.registerHandler("openPage", new BridgeHandler() {
            public void handler(String data, CallBackFunction function) {
                JSONObject jo = JSONObject.parseObject(data);
                String typeId = jo.getString("typeId");
                String url = jo.getString("url");
                // The page sends a relative path, which is prefixed with the configured base URL,
                // for example base + "/a/b".
                openPage(typeId, APPConfiguration.getFocusteachURL() + url);
            }
        });
    }

    /**
     * 关闭界面
     */
    private void methodClosePage() {
        mWebView.registerHandler("closePage", new BridgeHandler() {
            public void handler(String data, CallBackFunction function) {
                // Boolean.parseBoolean is true only for "true" in any case; any other payload,
                // including null, returns to the main screen.
                boolean isOperation = Boolean.parseBoolean(data);
                closePage(isOperation);
            }
        });
    }

    /**
     * 设置标题
     */
    private void methodSetPageTitle() {
        mWebView.registerHandler("setPageTitle", new BridgeHandler() {
            public void handler(String data, CallBackFunction function) {
                // The raw data string is used as the title as-is.
                setPageTitle(data);
            }
        });
    }

    /**
     * 显示消息
     */
    private void methodShowToast() {
        mWebView.registerHandler("showToast", new BridgeHandler() {
            public void handler(String data, CallBackFunction function) {
                showToast(data);
            }
        });
    }

    /**
     * 大图浏览.
     */
    private void methodOpenPhoto() {
        mWebView.registerHandler("openPhoto", new BridgeHandler() {
            public void handler(String data, CallBackFunction function) {
                // Expects {"currentIndex":"1","imgIds":"[\"a\",\"b\",\"c\"]"}; with that input
                // allFileNames is [a, b, c] and the current file is "b". An empty payload or an
                // empty field does nothing.
                if (GeneralUtils.isNotNullOrEmpty(data)) {
                    JSONObject parseObject = JSON.parseObject(data);
                    String currentIndex = parseObject.getString("currentIndex");
                    String imgIds = parseObject.getString("imgIds");
                    if(GeneralUtils.isNullOrEmpty(currentIndex) || GeneralUtils.isNullOrEmpty(imgIds)) return;
                    List<String> allFileNames = GsonHelper.toArray(imgIds, String.class);
                    if (GeneralUtils.isNotNullOrZeroSize(allFileNames)) {
                        int position = Integer.parseInt(currentIndex);
                        String currentFile = allFileNames.get(position);
                        openPhoto(currentFile, allFileNames);
                    }

                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Web history is consumed first, so back only leaves the activity once the page cannot go
        // back further.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void doRefresh() {
        // While offline the current layout is left as it is; otherwise the stored url is reloaded
        // with a freshly read token.
        if (!NetworkUtil.isNetworkConnected(this)) {
            return;
        }
        showLoadAnimator();
        refreshWebView(url, UserSession.getInstance().getEduToken());
    }
}
