/*
 * Shows the account-cancellation agreement as an H5 page in a web view and lets that page start
 * cancellation through a JavaScript bridge. initViews finds the web view. initData then creates
 * and attaches the presenter, loads the page with the user's phone as a query parameter, and
 * registers the bridge and title listener. When the page calls cancelAccount, the password goes to
 * the presenter on the UI thread. The presenter reports back through this activity's view methods:
 * showLoading and hideLoading drive a spinner, showError runs the page's showError script, and
 * logout ends the session.
 */
package com.prirator.android.mt.parent.activity.setting;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.biz.setting.CancelAccountPresenter;
import com.prirator.android.mt.parent.biz.setting.ICancelAccountView;
import com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.util.LoginManager;
import com.prirator.android.mt.parent.view.sfwebview.SFWebViewPageTitleListener;
import com.prirator.android.mt.parent.view.sfwebview.webview.CustomVueWebView;

/**
 * 注销账号
 */
public class CancelAccountActivity extends BaseActivity<CancelAccountPresenter>
        implements ICancelAccountView,
        SFWebViewPageTitleListener {

    /**
     * Assigned in initViews; initData, the bridge methods and loadErrorUrl all dereference it.
     */
    private CustomVueWebView mWebView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_focusteach_service_protocol;
    }

    @Override
    public void initViews(Context context,
                          View rootView,
                          Bundle savedInstanceState) {
        mWebView = findViewById(R.id.about_agreement_first_profile);
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initData() {
        // The presenter is created here, so it exists only once initData has run; attachView lets
        // it call back into this activity's view methods.
        presenter = new CancelAccountPresenter(true);
        presenter.attachView(this);
        final String mobilePhone = presenter.getMobilePhone();
        // The page loads only when a phone number is known; with an empty one the web view stays
        // blank, but the header and bridge are still set up.
        if (!TextUtils.isEmpty(mobilePhone)) {
            mWebView.loadUrl(APPConfiguration.getFocusteachH5URL()
                    + "/assets/h5-mobile/#/account-cancellation/agreement?phone="
                    + mobilePhone);
        }
        // This fixed title shows until the page reports its own title through onPageTitle.
        mHeader.setActionTitle(getString(R.string.cancel_account));
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The page's scripts reach cancelAccount and closeAccountDialog through the global name
        // web_js_bridge.
        mWebView.addJavascriptInterface(new JsCancelAccount(), "web_js_bridge");
        mWebView.setJsTitleListener(this);
    }

    @Override
    public String getName() {
        return getString(R.string.cancel_account);
    }

    @Override
    public void onPageTitle(WebView view,
                            String title) {
        // Empty titles are ignored, so a page without a title keeps the previous header text.
        if (!TextUtils.isEmpty(title)) {
            mHeader.setActionTitle(title);
        }
    }

    /**
     * Methods annotated with JavascriptInterface can be called from the page's scripts, and the
     * WebView runs them on a background thread rather than the UI thread.
     */
    class JsCancelAccount {

        @JavascriptInterface
        public void cancelAccount(final String phone,
                                  final String password) {
            // Posting to the web view moves the presenter call onto the UI thread, because the
            // presenter's callbacks update views and Android allows that only on the UI thread.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    presenter.requestCancelAccount(password);
                }
            });
        }

        @JavascriptInterface
        public void closeAccountDialog() {
            leftBtnClick();
        }
    }

    @Override
    public void logout() {
        // Logout normally goes through the SDK service; if getting or calling the service throws,
        // the local user cache is cleared and the app goes straight to the login screen.
        try {
            MtSdkServiceManager.getSdkService().asyncLogout();
        } catch (Exception e) {
            e.printStackTrace();
            LoginManager.getInstance().clearUserCache();
            LoginManager.getInstance().logoutToLogin();
        }
    }

    @Override
    public void showLoading() {
        mLayerHelper.showTurningView(R.string.data_validating);
    }

    @Override
    public void hideLoading() {
        mLayerHelper.hideTurningView();
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void showError(int resId) {
        loadErrorUrl(getString(resId));
    }

    /**
     * Shows an error inside the page by calling its showError script function with the message
     * text; the result passed to the callback is ignored.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void loadErrorUrl(final String message) {
        // evaluateJavascript is only available from KitKat on
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.loadUrl("javascript:showError('" + message + "')");
        } else {
            mWebView.evaluateJavascript(
                    "javascript:showError('" + message + "')",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
        }
    }
}
