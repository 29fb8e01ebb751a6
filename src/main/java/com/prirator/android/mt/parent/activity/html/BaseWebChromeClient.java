/*
 * Handles two WebView requests for one activity. Full-screen video moves the page's custom view
 * into a black container over the decor view, hides the WebView, goes full screen and forces
 * sensor landscape; hiding undoes all of it and restores the saved orientation. File upload keeps
 * the page's ValueCallback until the host passes the chooser result to onActivityResult. Each path
 * holds one pending request at a time.
 */
package com.prirator.android.mt.parent.activity.html;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * 网页的 WebChromeClient：网页视频全屏播放（把视频View铺满窗口并横屏）与网页选择文件上传。
 * 全屏开始/结束时回调 {@link SFWebChromClientCallBack}，宿主可借此隐藏/恢复自己的导航栏。
 * 选择文件的结果要由宿主在 onActivityResult 中转给 {@link #onActivityResult(int, int, Intent)}。
 */
public class BaseWebChromeClient extends WebChromeClient {

    /**
     * 选择文件的请求码
     */
    public static final int REQUEST_CODE_FILE_CHOOSER = 0x5F1;

    private final Activity mActivity;
    private final WebView mWebView;
    private final SFWebChromClientCallBack mCallBack;

    /**
     * A non-null value means full screen is active.
     */
    private View mCustomView;
    private FrameLayout mFullscreenContainer;
    private CustomViewCallback mCustomViewCallback;
    private int mOriginalOrientation;

    /**
     * The page waits until this callback receives a value, even null.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    public BaseWebChromeClient(Activity activity, WebView webView, SFWebChromClientCallBack callBack) {
        this.mActivity = activity;
        this.mWebView = webView;
        this.mCallBack = callBack;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second full-screen request while one is showing is refused.
        if (mCustomView != null) {
            // Answering at once tells the WebView the refused view is already gone.
            callback.onCustomViewHidden();
            return;
        }
        mCustomView = view;
        mCustomViewCallback = callback;
        // Saved so hiding can restore whatever orientation the activity had requested before.
        mOriginalOrientation = mActivity.getRequestedOrientation();

        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        mFullscreenContainer = new FrameLayout(mActivity);
        mFullscreenContainer.setBackgroundColor(Color.BLACK);
        mFullscreenContainer.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added to the decor view, so the container covers the whole window, the activity's own
        // header included.
        decor.addView(mFullscreenContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWebView.setVisibility(View.GONE);
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        if (mCallBack != null) {
            mCallBack.onShowCustomView(view, callback);
        }
    }

    @Override
    public void onHideCustomView() {
        // Nothing to undo when not in full screen, so a second call does nothing.
        if (mCustomView == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        decor.removeView(mFullscreenContainer);
        mFullscreenContainer = null;
        mCustomView = null;
        mWebView.setVisibility(View.VISIBLE);
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity.setRequestedOrientation(mOriginalOrientation);
        if (mCustomViewCallback != null) {
            // Tells the WebView its custom view is gone; the reference is then dropped.
            mCustomViewCallback.onCustomViewHidden();
            mCustomViewCallback = null;
        }
        if (mCallBack != null) {
            mCallBack.onHideCustomView();
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // An unanswered earlier request is closed first, or the page would wait forever.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String[] acceptTypes = fileChooserParams == null ? null : fileChooserParams.getAcceptTypes();
        intent.setType(acceptTypes != null && acceptTypes.length > 0 && acceptTypes[0] != null
                && acceptTypes[0].length() > 0 ? acceptTypes[0] : "*/*");
        try {
            mActivity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE_FILE_CHOOSER);
        } catch (ActivityNotFoundException e) {
            // When no app can open the chooser, the page is answered with null at once and the
            // stored callback is cleared.
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
            return false;
        }
        return true;
    }

    /**
     * 把选择文件的结果交给网页；不是本类发起的请求时忽略
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_FILE_CHOOSER || mFilePathCallback == null) {
            return;
        }
        Uri[] result = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Multiple selections arrive as ClipData, one URI per item, so picking three files
            // gives an array of three. Otherwise the single data URI is used. Cancelling or
            // getting no URI leaves null, which tells the page nothing was chosen.
            if (data.getClipData() != null && data.getClipData().getItemCount() > 0) {
                int count = data.getClipData().getItemCount();
                result = new Uri[count];
                for (int i = 0; i < count; i++) {
                    result[i] = data.getClipData().getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                result = new Uri[]{data.getData()};
            }
        }
        mFilePathCallback.onReceiveValue(result);
        // Cleared so a later request doesn't answer this one again.
        mFilePathCallback = null;
    }
}
