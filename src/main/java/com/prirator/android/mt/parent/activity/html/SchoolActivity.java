/*
 * Shows a web page passed in the launching intent inside a custom WebView, appending the session
 * token to its URL, and drives a loading/error view from the page-load callbacks. initViews wires
 * the view callbacks, initData reads the intent and starts the first load, and doRefresh reloads
 * the same URL from the error view. Each onStart requests camera and storage permissions. A
 * refusal opens a dialog whose OK button either asks again or opens system settings and closes the
 * screen, while Cancel always closes it. Back presses walk the web history before leaving the
 * activity.
 */
package com.prirator.android.mt.parent.activity.html;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.bridge.notification.NotificationManager;
import com.prirator.android.mt.parent.bridge.session.UserSession;
import com.prirator.android.mt.parent.util.LoginManager;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.view.dialog.SFAlertDialog;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;
import com.prirator.android.mt.parent.view.sfwebview.CustomVueVideoWebView;
import com.prirator.android.mt.parent.view.sfwebview.SFWebViewPageLoadListener;

public class SchoolActivity extends BaseActivity implements SFAlertDialog.SFAlertDialogListener, SFLoadingView.LoadingRefreshListener, SFWebViewPageLoadListener{

    private CustomVueVideoWebView mWebView;
    private String url;
    private String title;

    /**
     * Set by showPermissionRationale and read by clickOk to choose between asking again and
     * opening settings.
     */
    private boolean showRationale = false;
    /**
     * Created on the first showAlert call and reused after that, so later calls only change its
     * text and theme.
     */
    protected SFAlertDialog mAlertDialog;

    /**
     * Kept in a field so onActivityResult can pass results on to it.
     */
    private BaseWebChromeClient mWebClient;

    @Override
    public int getLayoutId() {
        return R.layout.activity_html_school;
    }

    @Override
    public String getName() {
        return null;
    }

    private void clearNotificationIfOk() {
        Bundle b = getIntent().getExtras();
        // A missing key reads as false, so notifications are cleared only when the sender set the
        // flag to true.
        boolean isFromNotification = b.getBoolean("isFromNotification");
        if(isFromNotification) {
            NotificationManager.getInstance(this).cancelAllNotifications();
        }
    }

    @Override
    public void initViews(final Context context, View rootView, Bundle savedInstanceState) {
        mWebView = (CustomVueVideoWebView) findViewById(R.id.html_app_wv);
        mWebView.setJsLoadListener(this);
        // Hides the system bars while a full-screen custom view from the page is shown and
        // restores them when it is hidden.
        mWebClient = new BaseWebChromeClient(this, mWebView, new SFWebChromClientCallBack() {
            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
                closeBottomNavBar();
            }

            @Override
            public void onHideCustomView() {
                showBottomNavBar();
            }
        });
        mWebView.setWebChromeClient(mWebClient);
    }

    /**
     * 关闭底引导栏
     */
    public void closeBottomNavBar() {
        try {
            // API 12–18 can only hide the navigation bar. API 19 and later also hide the status
            // bar and use sticky immersive mode so the bars hide again after a swipe. API 11 and
            // below change nothing, and any exception is ignored.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 显示底引导栏
     */
    public void showBottomNavBar() {
        // View.VISIBLE is 0 here, so every system UI flag set by closeBottomNavBar is cleared.
        getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);
    }

    public void toastError(String errMsg) {
        ToastUtil.showFocusToast(this, errMsg);
    }

    @Override
    public void initListeners() {
        mLoadView.setRefreshListener(this);
    }

    @Override
    public void initData() {
        // A null or empty URL loads nothing and leaves the load view as it was, though the title
        // may still be set.
        clearNotificationIfOk();
        url = getIntent().getStringExtra("htmlappUrl");
        title = getIntent().getStringExtra("htmlappTitle");
        if(title != null && !title.isEmpty()) {
            mHeader.setActionTitle(title);
        }
        if(url != null && !url.isEmpty()) {
            if (!NetworkUtil.isNetworkConnected()) {
                showNetNullLayout();
            } else {
                // The token is read again on each load, so a reload picks up the current session
                // token.
                refreshWebView(url, UserSession.getInstance().getEduToken());
            }
        }
    }

    private void refreshWebView(String url, String token) {
        String resultUrl;
        // The separator depends on an existing query string: "a.html" becomes "a.html?token=T",
        // and "a.html?id=3" becomes "a.html?id=3&token=T".
        if(url.contains("?")) {
            resultUrl = url + "&token=" + token;
        } else {
            resultUrl = url + "?token=" + token;
        }
        // Logs the URL as passed in, before the token is added.
        Log.w(getClass().getName(), "loadUrl = " + url);
        mWebView.loadUrl(resultUrl);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the base class tears down the activity.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void leftBtnClick() {
        onBackPressed();
    }

    @Override
    public void onPageFailed(WebView view) {
        // Connectivity at failure time picks the message: offline shows the connection error,
        // online shows the load failure. Both offer tap-to-refresh, which calls doRefresh.
        if(!NetworkUtil.isNetworkConnected(this)) {
            showNetNullLayout();
        } else {
            showLoadDataFail();
        }
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        showLoadFinish();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        showLoadAnimator();
    }

    /**
     * Called when the page reports a rejected token. Cached user data is cleared before returning
     * to login.
     */
    @Override
    public void onTokenFailed() {
        LoginManager.getInstance().clearUserCache();
        LoginManager.getInstance().logoutToLogin();
    }

    private void showLoadAnimator() {
        mLoadView.showLoading(R.string.loading);
    }

    private void showNetNullLayout() {
        mLoadView.showErr(R.string.connect_service_fail, R.string.clickrefresh);
    }

    private void showLoadDataFail() {
        mLoadView.showErr(R.string.load_fail, R.string.clickrefresh);
    }

    private void showLoadFinish() {
        mLoadView.setGone();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history first and leaves the activity only when there
        // is none.
        if(mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void doRefresh() {
        // Offline, the tap does nothing and the error layout stays.
        if(!NetworkUtil.isNetworkConnected(this)) {
            return;
        }
        showLoadAnimator();
        refreshWebView(url, UserSession.getInstance().getEduToken());
    }

    @Override
    public void singleOk(String tag, int tagType) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, which is the camera entry because reqPermission puts
        // it first. A denial or any other request code leads to the camera dialog with code 100.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            hasPermission();
        } else {
            showPermissionRationale("android.permission.CAMERA", 100);
        }
    }

    public void showPermissionRationale(final String permission, final int requestCode) {
        // True when the camera permission was refused before but may still be asked for. False
        // after "don't ask again", so the dialog then points to settings instead.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            showRationale = true;

            showAlert("获取相机", String.format(getString(R.string.permission_tip_none), "相机", "方便您使用拍照功能"));
            // The button labels are set after showAlert because the dialog may not exist before
            // that call.
            mAlertDialog.setCancelText("取消");
            mAlertDialog.setOKText("确定");
        } else {//失败不再提醒->打开设置界面引导
            showRationale = false;

            showAlert("获取相机", String.format(getString(R.string.permission_tip_new), "相机", "方便您使用拍照功能"));
            mAlertDialog.setCancelText("取消");
            mAlertDialog.setOKText("去设置");
        }
        mAlertDialog.setTag(requestCode);
        // With cancel and outside-touch turned off, the dialog can only be closed through clickOk
        // or clickCancel.
        mAlertDialog.setCancelable(false);
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.setSFAlertDialogListener(this);
    }

    private void showAlert(String title, String msg) {
        if (mAlertDialog == null) {
            mAlertDialog = new SFAlertDialog(this, title, msg);
        } else {
            mAlertDialog.setTitle(title);
            mAlertDialog.setDialogTheme(SFAlertDialog.MTDIALOG_THEME.HAS_TITLE_TWO);
            mAlertDialog.setContent(msg);

        }
        // The isShowing check stops the same dialog from being shown twice when it is already
        // visible.
        if (!mAlertDialog.isShowing()) {
            mAlertDialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, including a return from the settings screen, so the permission
        // check is repeated each time.
        reqPermission("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", 100);
    }

    public void reqPermission(String permission, String permission1, int requestCode) {
        // Only the first permission is checked. When it is missing, both permissions are requested
        // together.
        if (lacksPermission(permission)) {
            ActivityCompat.requestPermissions(this, new String[]{permission, permission1}, requestCode);
        } else {
            hasPermission();
        }
    }

    public void hasPermission() {
        Log.i(TAG, "hasPermission");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the chrome client, and the base class handler is not called.
        if(mWebClient != null) {
            mWebClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void clickCancel(int tagType) {
        // Cancelling the permission dialog closes the screen.
        finish();
    }

    @Override
    public void clickOk(String tag, int tagType) {
        if (showRationale) {
            reqPermission("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", 100);
        } else {
            // The activity finishes right after launching settings, so the page is reopened only
            // from scratch.
            jumpToPermissionSetting(this);
            finish();
        }
    }

    /**
     * 跳转权限界面
     *
     * @param context
     */
    public void jumpToPermissionSetting(Activity context) {
        // The model-specific path is tried only when the model string matches. If it fails, the
        // generic app-details settings screen is opened.
        if(Build.MODEL.contains("HUAWEI") && goToHWPermissionSetting(context)){
            return;
        }

        // The package name is fixed here, so it must match the app's real package.
        Uri packageUri = Uri.parse("package:com.prirator.android.mt.parent");
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
        context.startActivity(intent);
    }

    /**
     * 跳转华为权限设置
     *
     * @param context
     */
    private boolean goToHWPermissionSetting(Activity context){
        try {
            // Shows a hint toast, then opens the general settings screen. Returns true on success
            // and false if starting the activity throws.
            Toast.makeText(context, "请到设置->隐私和安全->权限管理中打开权限", Toast.LENGTH_LONG).show();
            context.startActivity(new Intent(Settings.ACTION_SETTINGS));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
