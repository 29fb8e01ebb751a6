/*
 * Hosts a web page for writing and sending an electronic message and bridges that page to native
 * UI. initData attaches ElectronMsgCreatePresenter, asks it for the permitted children, registers
 * the JavaScript bridge handlers, and then asks it to refresh the page; onLoading loads the page
 * with a token. Through bridge handlers the page switches the header's submit button, asks for a
 * recipient, and shows the progress dialog. The native submit button calls the page's
 * createMessage handler and finishes with RESULT_OK on success, and going back first lets the
 * presenter check for a draft.
 */
package com.prirator.android.mt.parent.activity.electronmessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.biz.electronmessage.ElectronMsgCreatePresenter;
import com.prirator.android.mt.parent.biz.electronmessage.IElectronMsgCreateView;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.util.DensityUtil;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.view.dialog.SFAlertDialog;
import com.prirator.android.mt.parent.view.dialog.SFListDialog;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;
import com.prirator.android.mt.parent.view.sfwebview.SFWebView;
import com.prirator.android.mt.parent.view.sfwebview.SFWebViewPageLoadListener;
import com.prirator.android.mt.parent.view.sfwebview.jsBridge.BridgeHandler;
import com.prirator.android.mt.parent.view.sfwebview.jsBridge.CallBackFunction;
import com.prirator.android.mt.parent.view.sfwebview.jsBridge.DefaultHandler;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * <安抱电子留言发送页>
 * <p>
 */
public class ElectronMsgCreateActivity extends BaseActivity<ElectronMsgCreatePresenter> implements View.OnClickListener,IElectronMsgCreateView, SFListDialog.SFListDialogItemSelected, SFLoadingView.LoadingRefreshListener, SFWebViewPageLoadListener {

    private SFWebView mWebView;
    /**
     * Callback from the last selectMessage request. processSelectChildObjString answers through
     * it, so that method relies on the page having called selectMessage first.
     */
    private CallBackFunction mSelectLeaverFun;
    /**
     * A new dialog is built each time the presenter asks to show the children.
     */
    private SFListDialog mListDialog;

    /**
     * 各组件加载实现
     * @param context
     * @param rootView
     * @param savedInstanceState
     */
    @Override
    public void initViews(Context context, View rootView, Bundle savedInstanceState) {
        mWebView = (SFWebView)findViewById(R.id.web_view);
    }
    /**
     * 事件处理逻辑实现
     *
     */
    @Override
    public void initListeners(){
        mLoadView.setRefreshListener(this);
    }
    /**
     * 返回页面layout的id
     *
     * @return
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_electron_message_create;
    }
    @Override
    public String getName() {
        return null;
    }

    public void onPageFailed(WebView view) {
        // Runs when the page fails to load and shows the retry overlay with the load-failed text
        // over the web view.
        setAndShowForeground(Constants.ForegroundType.FAILED, true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        setAndShowForeground(null, false);
    }

    /**
     * type is read only when isShow is true. The web view itself is never hidden here; the overlay
     * covers it.
     */
    public void setAndShowForeground(Constants.ForegroundType type, boolean isShow) {
        if (isShow) {
            mLoadView.setVisibility(View.VISIBLE);
            switch (type) {
                case NETERROR:
                    mLoadView.showErr(R.string.connect_service_fail);//连接服务器失败
                    break;
                case LOADING:
                    mLoadView.showLoading();
                    break;
                case FAILED:
                    mLoadView.showErr(R.string.common_toast_load_fail_try_again);//加载失败
                    break;
                default:
                    break;
            }
        } else {
            mLoadView.setVisibility(View.GONE);
        }

    }

    @Override
    public void doRefresh() {

    }

    @Override
    public void initData() {
        presenter = new ElectronMsgCreatePresenter(true);
        ((ElectronMsgCreatePresenter) presenter).attachView(this);
        presenter.getElectronChildren();
        // Bridge handlers are registered before the page refresh is requested, so they exist when
        // the page starts calling them.
        createWebView();
        presenter.refreshWebView();
    }
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }
    @Override
    public void onLoading(String token) {
        // The page address comes from APPConfiguration, with the token added as the token query
        // parameter.
        mWebView.loadUrl(APPConfiguration.getElectronMessageCreate() + "?token=" + token);
    }
    @Override
    public void onClick(View view) {

    }
    @Override
    public void getElectronPermChildren(List<UserExt.Child> permChildren) {
    }


    @Override
    public void saveDraft() {
        // The page's reply to the draft request is ignored.
        String data = "saveLeaveDraft";
        mWebView.callHandler("saveMessageDraft", data, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

            }
        });
    }
    /**
     * 展示当前孩子是否有权使用电子留言
     *
     * @param permChildren 有权使用电子留言权限孩子
     * @param index        当前孩子使用的下标
     */
    @Override
    public void showPermissionChildrenAndIndex(List<UserExt.Child> permChildren, int index) {
        // index preselects the child currently in use. A pick comes back through onItemSelected,
        // and a blocked entry through onItemDisabled.
        mListDialog = new SFListDialog(ElectronMsgCreateActivity.this, permChildren, 1);
        mListDialog.setOnItemSelectedListener(this);
        mListDialog.setSelectedPosition(index);
        mListDialog.show();
    }


    @Override
    public void processSelectChildObjString(String childInfo) {
        // Returns the chosen child's data to the page through the callback kept from
        // selectMessage.
        mSelectLeaverFun.onCallBack(childInfo);
    }

    @Override
    public void setHeader() {
        super.setHeader();
        mHeader.setActionTitle(getString(R.string.electron_create_message));
        mHeader.setActionRightTxt(getString(R.string.electron_message_commit));
        // Submit starts disabled; in this class only the page's submitHighlight handler enables
        // it.
        mHeader.setRightActionEnableStatus(false);
    }

    @Override
    public void leftBtnClick() {
        // Routed through onBackPressed so the header's back button also gets the draft check.
        onBackPressed();
    }
    @Override
    public void onBackPressed() {
        // The draft check runs before super.onBackPressed, so the presenter can still reach the
        // page before the activity finishes.
        presenter.checkSaveDraft();
        super.onBackPressed();
    }
    @Override
    public void rightBtnClick() {
        //点击右上角提交
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before submitting.
        imm.hideSoftInputFromWindow(mHeader.getWindowToken(), 0); //强制隐藏键盘
        // With no network the request is not sent; any progress dialog is hidden and a toast is
        // shown.
        if (!NetworkUtil.isNetworkConnected()) {
            mLayerHelper.hideProgressDialog();
            ToastUtil.showFocusToast(this, getString(R.string.common_toast_net_null));
            return;
        }
        String data = "createMessage";
        mWebView.callHandler("createMessage", data, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                l.d("createMessage Callback--onCallback");
                // The page replies with JSON, and its result field decides the outcome. An empty
                // reply or an unknown value only hides the progress dialog.
                if (StringUtils.isEmpty(data)) {
                    mLayerHelper.hideProgressDialog();
                    return;
                }
                JSONObject obj = GsonHelper.toType(data, JSONObject.class);
                String content = obj == null ? null : obj.getString("result");
                // Example: {"result":"success"} sets RESULT_OK and closes, and the list screen
                // answers with a pull-to-refresh. {"result":"error"} keeps the form open and shows
                // a retry toast.
                if("success".equals(content)){
                    setResult(RESULT_OK);
                    finish();
                }else if("error".equals(content)){
                    mLayerHelper.hideProgressDialog();
                    ToastUtil.showFocusToast(ElectronMsgCreateActivity.this, getString(R.string.common_toast_commit_fail_try_again));
                }else{
                    mLayerHelper.hideProgressDialog();
                }
            }
        });
    }

    /**
     * 处理webview
     */
    private void createWebView() {
        mWebView.setLoadPageListener(this);
        mWebView.setDefaultHandler(new DefaultHandler());
        mWebView.registerHandler("selectMessage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The page sends JSON with a userId. The callback is stored before the presenter
                // is asked to select that child, because the answer comes later through
                // processSelectChildObjString.
                JSONObject obj = GsonHelper.toType(data, JSONObject.class);
                String content = obj.getString("userId");
                mSelectLeaverFun = function;
                selectChild(content);
            }
        });
        mWebView.registerHandler("submitHighlight", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // submitHighlight and submitDisabled let the page switch the header's submit
                // button on and off.
                mHeader.setRightActionEnableStatus(true);
            }
        });
        mWebView.registerHandler("submitDisabled", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                mHeader.setRightActionEnableStatus(false);
            }
        });
        mWebView.registerHandler("formLoading", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Shown when the page signals formLoading; closed in the createMessage callback or
                // in onStop.
                mLayerHelper.showProgressDialog(R.string.electron_message_committing);
            }
        });
        registTitleHeight();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the progress dialog when the activity stops, so the dialog does not stay open.
        if (mLayerHelper != null)
            mLayerHelper.hideProgressDialog();
    }

    /**
     * 注册webview端头部
     */
    private void registTitleHeight() {
        // Half of 48dp in pixels, sent to the page as text; a pixel value of 144 is sent as
        // "72.0".
        final float height = DensityUtil.dip2px(this, 48.0F) / 2;
        mWebView.registerHandler("setTitleHeight", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(height + "");
            }

        });
    }

    /**
     * 选择接收人
     */
    private void selectChild(String childId) {
        presenter.selectChild(childId);
    }

    @Override
    public void onItemSelected(int position) {
        presenter.onItemSelected(position);
    }

    @Override
    public void onItemDisabled(int position) {
        // Disabled entries are not passed to the presenter; an alert is shown instead.
        mLayerHelper.showAlert(getString(R.string.class_current_use_brand), SFAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
    }

    /**
     * token失效提示
     */
    public void onTokenFailed(){
        ToastUtil.showFocusToast(this, "token失效");
    }

}
