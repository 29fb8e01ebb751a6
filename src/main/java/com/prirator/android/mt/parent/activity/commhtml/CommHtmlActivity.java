/*
 * Shows an HTML detail page in an SFWebView, chosen by the accessId and from values read from the
 * launching intent. Extras are read in initData, or again in onNewIntent when the existing
 * instance is reused, and are then passed to the presenter. The presenter drives the page through
 * the view callbacks: the on...DetailPage methods set the header title and bridge handlers, and
 * the load...DetailPage methods load a URL. Page-load events show or hide the loading overlay, and
 * the first finished load of an unread item posts a ReadStatusEvent. On the invited page,
 * JavaScript bridge handlers show a progress dialog while a form is sent, then reload the page or
 * toast a failure.
 */
package com.prirator.android.mt.parent.activity.commhtml;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.event.ReadStatusEvent;
import com.prirator.android.mt.parent.biz.commhtml.CommHtmlPresenter;
import com.prirator.android.mt.parent.biz.commhtml.ICommHtmlView;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.util.DensityUtil;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;
import com.prirator.android.mt.parent.view.sfwebview.SFWebView;
import com.prirator.android.mt.parent.view.sfwebview.SFWebViewPageLoadListener;
import com.prirator.android.mt.parent.view.sfwebview.jsBridge.BridgeHandler;
import com.prirator.android.mt.parent.view.sfwebview.jsBridge.CallBackFunction;
import com.prirator.android.mt.parent.view.sfwebview.jsBridge.DefaultHandler;

import de.greenrobot.event.EventBus;

/**
 * 公共HTML Activity
 */
public class CommHtmlActivity extends BaseActivity<CommHtmlPresenter> implements View.OnClickListener,
        ICommHtmlView, SFLoadingView.LoadingRefreshListener, SFWebViewPageLoadListener {
    private SFWebView mWebView;

    public int from;
    public String accessId;

    /**
     * getIntent里面传过来的参数
     */
    private int mReadStatus;
    private boolean mFromNotification;

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_html;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void initViews(Context context, View containView, Bundle savedInstanceState) {
        mWebView = (SFWebView) findViewById(R.id.web_view);

    }

    @Override
    public void initListeners() {
        mWebView.setLoadPageListener(this);
        mLoadView.setRefreshListener(this);
    }

    @Override
    public void initData() {
        presenter = new CommHtmlPresenter(true);
        presenter.attachView(this);

        // 接收参数
        Bundle bundle = getIntent().getExtras();
        // Missing extras leave the defaults, and a bundle without "read" also yields 0. In both
        // cases the item counts as unread, so its first finished load posts a read event.
        if (bundle != null) {
            accessId = bundle.getString("accessId");
            from = bundle.getInt("from");
            mReadStatus = bundle.getInt("read");
            mFromNotification = bundle.getBoolean("isFromNotification", false);
        }
        // Each presenter call takes the values just read, so the extras must be copied into the
        // fields before these calls.
        presenter.checkNotification(mFromNotification, accessId);
        presenter.checkFrom(from);
        presenter.refreshWebView(accessId);
    }

    // 如果这个方法的作用到如下:如果第二次调用要打开该Activity，则不再是调用初始化方法onCreate，调用onNewIntent，
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Bundle bundle = intent.getExtras();
        // If the new intent has no extras, the fields keep their values from the previous intent
        // and that same page is reloaded.
        if (bundle != null) {
            accessId = bundle.getString("accessId");
            from = bundle.getInt("from");
            mReadStatus = bundle.getInt("read");
            mFromNotification = bundle.getBoolean("isFromNotification", false);
        }

        presenter.checkNotification(mFromNotification, accessId);
        presenter.checkFrom(from);
        // 加载WebView视图
        presenter.refreshWebView(accessId);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 加载出错之后，重新刷新
     */
    @Override
    public void doRefresh() {
        // A retry from the error overlay reloads with the current accessId, which the latest
        // intent set.
        presenter.refreshWebView(accessId);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFailed(WebView view) {
        setAndShowForeground(Constants.ForegroundType.FAILED, true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Passing null works because setAndShowForeground reads the type only when toShow is true.
        setAndShowForeground(null, false);

        // 未读时发送已读通知
        if (mReadStatus == 0) {
            EventBus.getDefault().post(new ReadStatusEvent(from, accessId));
            // Setting the flag to 1 means later reloads of the same item, such as a retry or a
            // reload after a successful form post, post no further read events.
            mReadStatus = 1;
        }

        mWebView.requestFocus(View.FOCUS_DOWN);

    }

    @Override
    public void onInvitedDetailPage() {
        mHeader.setActionTitle(getString(R.string.common_detail));
        // Only the invited page registers the form bridge handlers; the leave and
        // electronic-message pages get just the default handler and the title-height handler.
        createWebView();

        // 注册Handler
        registerHandler();
    }

    @Override
    public void onLeaveDetailPage() {
        mHeader.setActionTitle(getString(R.string.leave_application));
        createWebView();

    }

    @Override
    public void onElectronMsgDetailPage() {
        mHeader.setActionTitle(getString(R.string.common_detail));
        createWebView();
    }

    @Override
    public void onTokenFailed() {
        ToastUtil.showFocusToast(this, "token\u5931\u6548");
    }

    /**
     * 创建WebView
     */
    private void createWebView() {
        // 加载页面监听器
        mWebView.setLoadPageListener(this);

        // 异步ajax状态与Java进行交互的Handler
        mWebView.setDefaultHandler(new DefaultHandler());

        // 注册获取 H5 Title高度的Handler

        registTitleHeight();

    }

    /**
     * 注册Handler
     */
    private void registerHandler() {
        mWebView.registerHandler("formLoading", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                mLayerHelper.showProgressDialog(R.string.common_committing);
            }
        });

        mWebView.registerHandler("postInvitedSuccess", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The handler acts only while the progress dialog is showing, which ties this
                // result to a preceding formLoading call; a result that arrives with no dialog
                // open, or a repeat after the dialog closed, is ignored.
                if (mLayerHelper.isShowing()) {
                    mLayerHelper.hideProgressDialog();

                    // The page is reloaded with the current accessId, then subscribers are told
                    // the invited list changed.
                    presenter.refreshWebView(accessId);

                    // 成功添加要发通知
                    EventBus.getDefault().post(Event.INVITED_LIST_CHANGE);
                }

            }
        });

        mWebView.registerHandler("postInvitedError", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (mLayerHelper.isShowing()) {
                    mLayerHelper.hideProgressDialog();

                    ToastUtil.showFocusToast(CommHtmlActivity.this,
                            R.string.common_toast_commit_fail_try_again);
                }

            }
        });

    }

    private void registTitleHeight() {
        // Computed once, when the handler is registered: half of 48dp converted to pixels by
        // DensityUtil, returned to the page as a string through the bridge callback.
        float height = DensityUtil.dip2px(CommHtmlActivity.this, 48.0F) / 2;
        mWebView.registerHandler("setTitleHeight", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack("" + height);
            }
        });
    }

    /**
     * 设置并显示前景视图
     * 
     * @param foregroundType 背景类型
     * @param toShow 是否显示
     */
    public void setAndShowForeground(Constants.ForegroundType foregroundType, boolean toShow) {
        // foregroundType is read only when toShow is true; a null type there would make the switch
        // throw NullPointerException.
        if (toShow) {
            mLoadView.setVisibility(View.VISIBLE);
            switch (foregroundType) {
                case LOADING:
                    mLoadView.showLoading(R.string.refresh);
                    break;
                case NETERROR:
                    mLoadView.showErr(R.string.connect_service_fail);
                    break;
                case FAILED:
                    mLoadView.showErr(R.string.common_toast_load_fail_try_again);
                    break;
                case RESET:
                    mLoadView.showLoading(R.string.refresh);
                    break;
                default:
                    break;
            }
        } else {
            mLoadView.setVisibility(View.GONE);
        }

    }

    /**
     * 邀请列表，加载页面
     * 
     * @param url 统一加载URL
     */
    @Override
    public void loadInvitedDetailPage(String url) {
        Log.d(TAG, "url:" + url);
        mWebView.loadUrl(url);
    }

    /**
     * 请假列表，加载页面
     * 
     * @param url 统一加载URL
     */
    @Override
    public void loadLeaveDetailPage(String url) {
        mWebView.loadUrl(url);

    }

    /**
     * 电子信息，加载页面
     * 
     * @param url 统一加载URL
     */
    @Override
    public void loadElectronMsgDetailPage(String url) {
        mWebView.loadUrl(url);

    }

    /**
     * 销毁WebView 内存泄露
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is stopped and destroyed explicitly along with the activity; the null check
        // skips this if the view was never assigned.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
        }

    }

    /**
     * 点击返回按钮
     */
    @Override
    public void onBackPressed() {
        leftBtnClick();
    }

    /**
     * 重写返回逻辑
     */
    @Override
    public void leftBtnClick() {
        // For from values 257, 258 and 259 the activity returns RESULT_OK to its caller and
        // closes; any other value uses the base class's back handling.
        if (from == 257) {
            setResult(RESULT_OK);
            finish();
        } else if (from == 258) {
            setResult(RESULT_OK);
            finish();
        } else if (from == 259) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.leftBtnClick();
        }
    }

}
