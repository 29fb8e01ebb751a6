/*
 * Loads the web page named by the "WEB_URL" intent extra in a WebView and mirrors its load state
 * onto the shared loading view. A page start clears the error flag, an error shows the retry
 * message, and a finish without an error hides the loading view and, once only, clears the
 * history. Page console output is logged, JS alerts become a native dialog, the page title goes to
 * the header, and a page closing its window finishes the activity. A file input opens an image
 * chooser whose result returns through onActivityResult. Back walks WebView history first, and a
 * retry reloads the same URL when the network is up.
 */
package com.prirator.android.mt.parent.activity.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.biz.web.CommonWebPresenter;
import com.prirator.android.mt.parent.biz.web.ICommonWebView;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;

import de.greenrobot.event.EventBus;

public class CommonWebActivity extends BaseActivity<CommonWebPresenter> implements ICommonWebView, SFLoadingView.LoadingRefreshListener {

    private WebView mWebView;
    private ValueCallback mUploadMessage;
    /**
     * Holds the WebView's file callback from onShowFileChooser until onActivityResult delivers a
     * value to it; it is nulled after that single delivery.
     */
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    /**
     * Request codes that onActivityResult uses to route a picker result to the matching callback.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    private String mUrl;

    /**
     * Set by onReceivedError and reset by onPageStarted; onPageFinished still runs after a failed
     * load and checks this flag so the error view stays up.
     */
    private boolean mError;
    /**
     * Makes showSuccess clear the history only after the first successful load, not after every
     * one.
     */
    private boolean mHistoryCleared;



    @Override
    public void initViews(Context context, View root, Bundle savedInstanceState) {

        mWebView = (WebView) findViewById(R.id.wv);
        // On API 19 and up, web contents debugging is turned on for all WebViews in the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Text zoom is pinned at 100 so the system font scale doesn't resize the page; older APIs
        // fall back to NORMAL text size, and a failure there is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mWebView.getSettings().setTextZoom(100);
        } else
        {
            try {
                mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // JavaScript is needed for the page scripts and for the object injected in initListeners.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
    }

    @Override
    public void initListeners() {
        // The loading view's retry action calls doRefresh on this activity.
        mLoadView.setRefreshListener(this);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Reset on each navigation so an error from an earlier page can't hide the success
                // of this one.
                mError = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d("MainActivity ", "onPageFinished"+url);
                if(mError)return;
                showSuccess();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                mError = true;
                showError();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("MainActivity",url);
                // The super call returns false, so the WebView loads every link itself; the
                // override only logs.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                Log.i("MainActivity", message + "(" + sourceID + ":" + lineNumber + ")");
                super.onConsoleMessage(message, lineNumber, sourceID);
            }

            /***
             * 运行支持 JavaScript 的应用程序显示一个对话框。如果从这个方法返回 true ，WebView 将假定客户端会处理
             * 这个对话框，并且在对话框关闭的时候调用 result 上的方法。如果返回 false 将，WebView 将禁止 JavaSCript 再生成其他对话框
             *
             * @param view
             * @param url
             * @param message
             * @param result
             * @return
             */
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // The dialog can't be cancelled and its button has no handler. result.confirm()
                // runs right after show(), so the page's script resumes at once rather than
                // waiting for the user to dismiss the dialog.
                AlertDialog.Builder localBuilder = new AlertDialog.Builder(view.getContext());
                localBuilder.setTitle("提示").setMessage(message).setPositiveButton("确定", null);
                localBuilder.setCancelable(false);
                localBuilder.create().show();
                /*
                 * 重点：
                 * 这里一定要调用这个方法
                 */
                result.confirm();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view,title);
                // Whenever the page reports a title, it replaces the header's action title.
                mHeader.setActionTitle(title);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true promises the WebView a reply on filePathCallback, so
                // onActivityResult must call onReceiveValue on it.
                openFileChooserImplForAndroid5(filePathCallback);
                return true;
            }

            /***
             * 页面请求关闭窗口时结束当前页面
             */
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                // Runs when the page's script closes its window, and ends this screen.
                CommonWebActivity.this.finish();
                Log.i("MainActivity", "onCloseWindow");
            }
        });
        // The page reaches JsObject as window.injectedObject; on API 17 and up, only its
        // @JavascriptInterface methods are visible.
        mWebView.addJavascriptInterface(new JsObject(), "injectedObject");
    }



    @Override
    public int getLayoutId() {
        return R.layout.activity_common_web;
    }


    @Override
    public void leftBtnClick() {
        // The header's left button takes the same path as the system back key, so it also steps
        // back through web history.
        onBackPressed();
    }


    /**
     * for android 5.0+
     * @param uploadMsg
     */
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        // Any earlier pending callback is replaced. The chooser offers apps that can return an
        // openable image, and its result comes back under request code 2.
        mUploadMessageForAndroid5 = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    private void showError()
    {
        // Posted to the application's handler so the loading view is changed from the main thread.
        MTApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoadView.showErr(R.string.common_toast_load_fail_try_again);
            }
        });
    }

    @Override
    public void initData() {
        // The presenter is attached before the first load starts.
        presenter = new CommonWebPresenter();
        presenter.attachView(this);
        // mUrl is reused by doRefresh and by onBackPressed, which calls contains on it, so the
        // extra is expected to be present.
        mUrl = getIntent().getStringExtra("WEB_URL");
        mWebView.loadUrl(mUrl);

    }

    private void showSuccess()
    {
        // Each successful finish hides the loading view. The first one also schedules clearHistory
        // one second later on the WebView, so canGoBack in onBackPressed then counts only pages
        // visited after that.
        MTApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoadView.setGone();
                if (mHistoryCleared) return;
                mHistoryCleared = true;
                mWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.clearHistory();
                    }
                },1000);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode == FILECHOOSER_RESULTCODE){
            if (null == mUploadMessage) return;
            // A cancel or an empty reply delivers null to this single-Uri callback.
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        }
        else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5) return;
            // A cancelled chooser (resultCode RESULT_CANCELED) delivers an empty array, not null.
            // The field is then nulled so a later result can't reach an answered callback.
            Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
            if (result != null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }
            mUploadMessageForAndroid5 = null;
        }
    }

    @Override
    public String getName() {
        return getString(R.string.common_web);
    }

    @Override
    public void onBackPressed() {
        // Back goes through web history first; for example, after following two links, two backs
        // return to the first page before a third leaves. When the URL contains "mistake", leaving
        // also posts REFRESH_MISTAKE_COLL to EventBus subscribers.
        if (mWebView.canGoBack()) {
            mWebView.goBack();                            //安卓手机上回退到前一个页面
        } else if(mUrl.contains("mistake")){
            EventBus.getDefault().post(Event.REFRESH_MISTAKE_COLL);
            super.onBackPressed();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void doRefresh() {
        // When offline, the error view stays up with the same message and no load is tried.
        if(NetworkUtil.isNetworkConnected())
        {
            mLoadView.showLoading(R.string.loading);
            mWebView.loadUrl(mUrl);
        }else{
            mLoadView.showErr(R.string.common_toast_load_fail_try_again);
        }
    }

    /**
     * Its methods are called from page JavaScript on a WebView background thread, not on the main
     * thread.
     */
    class JsObject{
        @JavascriptInterface
        public void openScanPrint(String extra, String url) {
            Intent intent = new Intent();
            // Both arguments are joined into the URI as given. The intent names no component, so
            // the system resolves it by its data URI.
            intent.setData(Uri.parse("focusparent://scan/print?extra="+extra+"&url="+url));
            startActivity(intent);
        }
    }
}
