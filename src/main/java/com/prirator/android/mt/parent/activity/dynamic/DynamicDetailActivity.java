/*
 * Shows one dynamic entry in a JS-bridge web view and lets the user share it through WeChat.
 * initData, and onNewIntent when the activity is reused, read the entry's id, type, title and
 * content from the intent extras, clear notifications, hide the share button and call loadData.
 * loadData either loads the token-bearing detail URL or shows a no-network error. The web view's
 * page-load callbacks drive the loading overlay and reveal the share button if the intent allows
 * it. The share actions build a link without the login token, pick an icon by type and hand both
 * to WechatShareManager.
 */
package com.prirator.android.mt.parent.activity.dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.lib.util.device.Device;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.activity.myalbum.NetPhotoBrowserActivity;
import com.prirator.android.mt.parent.bridge.notification.NotificationManager;
import com.prirator.android.mt.parent.bridge.session.UserSession;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.util.DensityUtil;
import com.prirator.android.mt.parent.util.wechat.WechatShareManager;
import com.prirator.android.mt.parent.view.dialog.SFAlertDialog;
import com.prirator.android.mt.parent.view.dialog.SFProgressDialog;
import com.prirator.android.mt.parent.view.dialog.SFShareDialog;
import com.prirator.android.mt.parent.view.sfwebview.SFWebViewPageLoadListener;
import com.prirator.android.mt.parent.view.sfwebview.jsBridge.BridgeHandler;
import com.prirator.android.mt.parent.view.sfwebview.jsBridge.BridgeWebView;
import com.prirator.android.mt.parent.view.sfwebview.jsBridge.CallBackFunction;
import com.prirator.android.mt.parent.view.sfwebview.jsBridge.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DynamicDetailActivity extends BaseActivity implements SFShareDialog.SFShareDialogItemSelected, SFWebViewPageLoadListener {

    private BridgeWebView mWebView;
    /**
     * Entry id from the "dynamic_detail_id" extra; it goes into both detail URLs, and its hashCode
     * is the id of the notification cancelled for this entry.
     */
    public String id = "";
    /**
     * Type code from "dynamic_detail_type", defaulting to 0; only getResIdByType reads it, to
     * choose the share icon.
     */
    private int mDynamicType;   //动态类型
    private String mTitle = "";
    private String mContent = "";

    /**
     * Created lazily on the first share click and reused after that; leftBtnClick checks it so
     * back closes the dialog first.
     */
    private SFShareDialog mShareDialog;// 分享弹框
    /**
     * Shown around the WeChat check and again when a share starts; onRestart dismisses it once the
     * user comes back from WeChat.
     */
    private SFProgressDialog mProgressDialog;

    @Override
    public void initViews(Context context, View contentView, Bundle savedInstanceState) {
        mWebView = (BridgeWebView) findViewById(R.id.web_view);
        // The page-load callbacks onPageStarted, onPageFailed and onPageFinished come back to this
        // activity.
        mWebView.setJsPageLoadListener(this);
        mWebView.setDefaultHandler(new DefaultHandler());
    }

    @Override
    public void initData() {
        // The handlers are registered before loadData runs, so they exist before the page can call
        // them.
        initJsBridge();
        mHeader.setActionTitle(getName());
        id = getIntent().getStringExtra("dynamic_detail_id");
        // getExtras() is dereferenced directly, unlike onNewIntent, which checks the bundle for
        // null first.
        mDynamicType = getIntent().getExtras().getInt("dynamic_detail_type", 0);
        mTitle = getIntent().getStringExtra("dynamic_detail_title");
        mContent = getIntent().getStringExtra("dynamic_detail_content");
        boolean isFromNotification = getIntent().getBooleanExtra("isFromNotification", false);
        // A launch from a notification clears every notification. Otherwise only the one keyed by
        // id.hashCode() is cleared, which matches whatever id the notification was posted with.
        if (isFromNotification) {
            //  点击通知消息进入的行为不仅清除本条消息，清除其他通知消息
            NotificationManager.getInstance(this).cancelAllNotifications();
        } else {
            // 不是点击通知栏消息进入的,只清除本条消息
            NotificationManager.getInstance(this).cancelNotificaitonById(id.hashCode());
        }
        // The share button stays hidden until onPageFinished decides from the intent whether to
        // show it.
        refreshRightBtn(false);
        loadData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because onPageFinished reads the share flag through getIntent();
        // without it the old intent's flag would apply to the new entry.
        setIntent(intent);
        Bundle bundle = intent.getExtras();
        // If the new intent has no extras, the previous id, type, title and content stay, and the
        // same entry is reloaded below.
        if (bundle != null) {
            id = bundle.getString("dynamic_detail_id");
            mDynamicType = bundle.getInt("dynamic_detail_type", 0);
            mTitle = bundle.getString("dynamic_detail_title");
            mContent = bundle.getString("dynamic_detail_content");
            boolean isFromNotification = bundle.getBoolean("isFromNotification", false);
            if (isFromNotification) {
                //  点击通知消息进入的行为不仅清除本条消息，清除其他通知消息
                NotificationManager.getInstance(this).cancelAllNotifications();
            } else {
                // 不是点击通知栏消息进入的,只清除本条消息
                NotificationManager.getInstance(this).cancelNotificaitonById(id.hashCode());
            }
        }
        refreshRightBtn(false);
        loadData();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // The share methods show the progress dialog and never dismiss it themselves, so it is
        // closed here when the activity restarts after WeChat returns.
        dismissProgress();
    }

    private void loadData() {
        // With no connection the URL is never loaded and only the error layout is shown; doRefresh
        // calls this method again to retry.
        if (NetworkUtil.isNetworkConnected(this)) {
            showLoadAnimator();
            refresh();
        } else {
            showNetNullLayout();
        }
    }

    private void initJsBridge() {
        // Half of the 48dp header height in pixels, captured once. For example, if dip2px returns
        // 96, the page receives the string "48.0", because titleHeight is a float.
        final float titleHeight = DensityUtil.dip2px(this, 48.0F) / 2;

        mWebView.registerHandler("setTitleHeight", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // 返回页面头部的高度
                function.onCallBack(titleHeight + "");
            }
        });
        // The page sends JSON with "currentIndex" and "imgIds", where imgIds holds a JSON array of
        // image ids; a missing field makes the handler do nothing.
        mWebView.registerHandler("openPhoto", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (StringUtils.isNotEmpty(data)) {
                    JSONObject jsonObject = JSON.parseObject(data);
                    String currentIndex = jsonObject.getString("currentIndex");  //当前item的下标
                    String imgIds = jsonObject.getString("imgIds");   // 图片id
                    if (GeneralUtils.isNullOrEmpty(currentIndex) || GeneralUtils.isNullOrEmpty(imgIds)) {
                        return;
                    }
                    // The id string is parsed a second time with GsonHelper into a list; an empty
                    // or null list skips opening the browser.
                    List<String> files = GsonHelper.toArray(imgIds, String.class);
                    if (GeneralUtils.isNotNullOrZeroSize(files)) {
                        // currentIndex arrives as a string and is parsed to an int, which picks
                        // the file the photo browser opens on.
                        int index = Integer.parseInt(currentIndex);
                        Bundle bundle = new Bundle();
                        bundle.putString(Constants.NET_PHOTO_CURRENT_FILE_KEY, files.get(index));
                        bundle.putStringArrayList(Constants.NET_PHOTO_FILES_KEY, (ArrayList<String>) files);
                        // Source code 2 is the same value DynamicFragment passes when it opens
                        // NetPhotoBrowserActivity.
                        bundle.putInt(Constants.NET_PHOTO_SOURCE, 2);
                        startActivity(NetPhotoBrowserActivity.class, bundle);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            }
        });
    }

    // 是否显示右侧分享按钮
    private void refreshRightBtn(boolean refreshVisible) {
        // Passing true sets the share icon and shows the button; passing false removes it from the
        // layout with GONE.
        if (refreshVisible) {
            mHeader.setActionRightDrawable(R.drawable.common_nav_bt_share_selector);
            mHeader.setActionRightVisible(View.VISIBLE);
        } else {
            mHeader.setActionRightVisible(View.GONE);
        }
    }

    private String getUrl() {
        // Device info is wrapped in DynamicDevice so Gson writes it as an object with a "device"
        // field, which is sent in the "json" query parameter.
        String device = GsonHelper.toJson(new DynamicDevice(Device.getInstance().info()));
        String token = UserSession.getInstance().getEduToken();
        StringBuilder url = new StringBuilder();
        // Parameters are appended with "&" directly after the detail URL built for this id.
        url.append(APPConfiguration.getDynamicDetailUrl(id));
        // The user's edu token goes only into the URL the web view loads; getShareUrl leaves it
        // out.
        url.append("&token=").append(token);
        url.append("&json=").append(device);
        return url.toString();
    }

    /**
     * 分享给他人的链接，不带用户的登录凭证
     */
    private String getShareUrl() {
        String device = GsonHelper.toJson(new DynamicDevice(Device.getInstance().info()));
        StringBuilder url = new StringBuilder();
        url.append(APPConfiguration.getDynamicDetailUrl(id));
        url.append("&json=").append(device);
        return url.toString();
    }

    private void refresh() {
        String url = getUrl();
        mWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before super.onDestroy, while the activity is still valid.
        releaseWebView();
        super.onDestroy();
    }

    /*** 释放webView资源**/
    private void releaseWebView() {
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always finishes with RESULT_OK, so a caller started for a result gets a success
        // code whatever happened in the page.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dynamic_detail;
    }

    @Override
    public String getName() {
        return getString(R.string.dynamic_detail);
    }

    @Override
    public void initListeners() {

    }

    /**
     * 以JSON形式传给页面的设备信息
     */
    public class DynamicDevice {
        private String device;

        public DynamicDevice(String device) {
            this.device = device;
        }
    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {

    }

    @Override
    public void onPageFailed(WebView webView) {
        // A failed load replaces the page with the retry error layout; the retry goes through
        // doRefresh to loadData.
        showLoadDataFail();
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        showLoadFinish();
        // The share button appears only after a load succeeds, and only when the opener set
        // "dynamic_show_share_entrance"; DynamicFragment sets it when the entry's shareWeixin
        // equals 1.
        refreshRightBtn(getIntent().getBooleanExtra("dynamic_show_share_entrance", false));

    }

    @Override
    public void onTokenFailed() {

    }

    @Override
    public void leftBtnClick() {
        // If the share dialog is open, the header's left button closes it; otherwise it behaves
        // like back and finishes the activity.
        if (mShareDialog != null && !isFinishing() && mShareDialog.isShowing()) {
            mShareDialog.dismiss();
        } else {
            onBackPressed();
        }
    }

    @Override
    public void rightBtnClick() {
        //判断当前是否可以分享
        showProgress();
        // The progress dialog is shown and dismissed around this synchronous check. If WeChat is
        // unavailable, an alert is shown and no share dialog opens.
        boolean isWeixinInstalled = WechatShareManager.isWeixinAvilible(this);
        dismissProgress();
        if (!isWeixinInstalled) {
            mLayerHelper.showAlert(getString(R.string.wechat_not_install), SFAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
            return;
        }
        if (mShareDialog == null) {
            mShareDialog = new SFShareDialog(this);
        }
        mShareDialog.show();
        // The listener is set after every show, so the same dialog instance keeps reporting its
        // choices to this activity.
        mShareDialog.setOnItemSelectedListener(this);
    }

    private void showLoadAnimator() {
        mLoadView.showLoading(R.string.loading);
    }

    private void showNetNullLayout() {
        mLoadView.showErr(R.string.connect_service_fail);
    }

    private void showLoadDataFail() {
        mLoadView.showErr(R.string.common_toast_load_fail_try_again);
    }

    private void showLoadFinish() {
        mLoadView.setGone();
    }

    @Override
    public void doRefresh() {
        loadData();
    }

    /**
     * 分享到朋友圈
     */
    @Override
    public void onSharedByCircle() {
        // This is the same as onSharedBySession except that the scene argument passed to
        // shareByWebchat is 1 instead of 0.
        showProgress();
        String url = getShareUrl();
        int resId = getResIdByType(mDynamicType);
        String description = getContentContentByType(mDynamicType);
        // The title comes from the intent extras, the description from getContentContentByType and
        // the icon from the entry type. The link is the token-free share URL.
        WechatShareManager.ShareContentWebpage shareContentWebpag = (WechatShareManager.ShareContentWebpage) WechatShareManager.getInstance(this).getShareContentWebpag(mTitle, description, url, resId);
        WechatShareManager.getInstance(this).shareByWebchat(shareContentWebpag, 1);
    }

    /**
     * 分享给朋友
     */
    @Override
    public void onSharedBySession() {
        showProgress();
        String url = getShareUrl();
        int resId = getResIdByType(mDynamicType);
        String description = getContentContentByType(mDynamicType);
        WechatShareManager.ShareContentWebpage shareContentWebpag = (WechatShareManager.ShareContentWebpage) WechatShareManager.getInstance(this).getShareContentWebpag(mTitle, description, url, resId);
        // Scene 0 is passed here, where onSharedByCircle passes 1.
        WechatShareManager.getInstance(this).shareByWebchat(shareContentWebpag, 0);
    }

    /**
     * 展现等待进度框
     */
    private void showProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = new SFProgressDialog(this, "");
        }
        // The cancel settings are applied only when the dialog is shown: a touch outside does not
        // close it, but the back key does.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(true);
        }
    }

    /**
     * 取消进度框的显示
     */
    private void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 根据类型获取对应类型的内容描述
     */
    private String getContentContentByType(int type) {
        // The empty string is returned for every type, so shares carry only the title, link and
        // icon.
        String description = "";
        return description;
    }

    /***
     * 根据动态类型 获取图标资源
     */
    private int getResIdByType(int currentType) {
        int resId;
        switch (currentType) {
            // Type 13 gets its own moral-education icon; every other type, including the default
            // type 0, falls back to the default head icon.
            case 13:
                resId = R.drawable.dynamic_logo_stu_moral_education;
                break;
            default:
                resId = R.drawable.dynamic_default_head;
                break;
        }

        return resId;
    }
}
