/*
 * Hosts a leave-request form that runs as a web page and links it to the native header, dialogs
 * and toasts. initData attaches the presenter, asks it for the children the user may file leave
 * for (they come back through getAnbaoPermChildren), registers the bridge handlers in
 * createWebView, and then asks the presenter to refresh; the page itself is loaded whenever
 * onLoadUrl is called. Once loaded, the page drives the native side through named handlers: it
 * enables or disables the commit button, shows the progress dialog, reports errors and asks for a
 * child picker, whose choice goes back through the callback kept in mSelectLeaverFun. Pressing
 * commit calls the page's createLeave handler, and the activity finishes with RESULT_OK only when
 * the page answers "success".
 */
package com.prirator.android.mt.parent.activity.anbao.leave;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.biz.anbao.leave.ILeaveCreateView;
import com.prirator.android.mt.parent.biz.anbao.leave.LeaveCreatePresenter;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.util.DensityUtil;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.view.dialog.SFListDialog;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;
import com.prirator.android.mt.parent.view.sfwebview.SFWebView;
import com.prirator.android.mt.parent.view.sfwebview.SFWebViewPageLoadListener;
import com.prirator.android.mt.parent.view.sfwebview.jsBridge.BridgeHandler;
import com.prirator.android.mt.parent.view.sfwebview.jsBridge.CallBackFunction;
import com.prirator.android.mt.parent.view.sfwebview.jsBridge.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 销假
 */
public class LeaveRecCreateActivity extends BaseActivity<LeaveCreatePresenter> implements
        ILeaveCreateView, SFListDialog.SFListDialogItemSelected, SFLoadingView.LoadingRefreshListener,
        SFWebViewPageLoadListener {
    private SFWebView mWebView;
    /**
     * Children the user may file leave for. The list starts empty and is replaced as a whole by
     * getAnbaoPermChildren. Its size decides whether going back saves a draft and whether the
     * picker dialog opens at all.
     */
    private List<UserExt.Child> anbaoPermChildren = new ArrayList<UserExt.Child>();
    /**
     * Index into anbaoPermChildren of the last child picked. It preselects the dialog row, so
     * reopening the picker shows the previous choice.
     */
    private int selectedPosition = 0;
    /**
     * Callback handed over by the page's selectLeaver request. onItemSelected answers through it
     * later, once the dialog closes. Only the most recent request's callback is kept.
     */
    private CallBackFunction mSelectLeaverFun;

    @Override
    public int getLayoutId() {
        return R.layout.activity_leave_create;
    }

    @Override
    public void initViews(Context context, View viewRoot, Bundle savedInstanceState) {
        mWebView = (SFWebView) findViewById(R.id.web_view);
    }

    @Override
    public void initListeners() {
        mLoadView.setRefreshListener(this);
    }

    @Override
    public void initData() {
        // 1. 初始化 presenter
        presenter = new LeaveCreatePresenter(false);
        // The view is attached before the presenter is asked for anything, so its replies for the
        // children and the web view refresh have a view to reach.
        presenter.attachView(this);
        // 2. 获取单号的孩子
        presenter.getAnbaoPermChildren();
        // 3. 生成 webview view
        createWebView();
        // 4. 刷新 view
        presenter.refreshWebView();
    }

    @Override
    public String getName() {
        return getString(R.string.leave_application);
    }

    @Override
    public void setHeader() {
        super.setHeader();
        mHeader.setActionTitle(getName());
        // The commit button starts disabled, and only the page's submitHighlight handler turns it
        // on.
        mHeader.setRightActionEnableStatus(false);
        mHeader.setActionRightTxt(getString(R.string.commit));
    }

    @Override
    public void rightBtnClick() {
        // 1. 隐藏下键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is closed using the header's window token, so a keyboard raised by the
        // page's inputs is dismissed before submitting.
        imm.hideSoftInputFromWindow(mHeader.getWindowToken(), 0);
        // 2. 网络检查
        if (!NetworkUtil.isNetworkConnected()) {
            // When offline, any progress dialog still showing is hidden and the page is never
            // called.
            mLayerHelper.hideProgressDialog();
            ToastUtil.showFocusToast(this, getString(R.string.common_toast_net_null));
            return;
        }
        // 3. 销假
        mWebView.callHandler("createLeave", "createLeave", new CallBackFunction() {

            @Override
            public void onCallBack(String data) {
                l.i("createLeave Callback--onCallback");
                // The reply is a JSON string read for its result field. An empty reply, a missing
                // result or "error" shows the generic failure toast. "success" clears the page and
                // finishes. Any other text is shown as it is: for example, {"result":"Time
                // overlaps"} toasts "Time overlaps".
                if (StringUtils.isEmpty(data)) {
                    mLayerHelper.hideProgressDialog();
                    ToastUtil.showFocusToast(LeaveRecCreateActivity.this, R.string.common_toast_commit_fail_try_again);
                    return;
                }
                JSONObject json = GsonHelper.toType(data, JSONObject.class);
                String s = json.getString("result");
                if (GeneralUtils.isNullOrEmpty(s) || s.equals("error")) {
                    mLayerHelper.hideProgressDialog();
                    ToastUtil.showFocusToast(LeaveRecCreateActivity.this, R.string.common_toast_commit_fail_try_again);
                } else if (s.equals("success")) {
                    l.i("createLeave Callback--finish");
                    // 1. 清空 webview
                    mWebView.clearView();
                    // 2. 设置 activity 结果并结束
                    setResult(RESULT_OK);
                    // The progress dialog is not hidden in this branch; onStop hides it as the
                    // activity goes away.
                    finish();
                } else {
                    // 如果不是两种预定的，直接显示s
                    mLayerHelper.hideProgressDialog();
                    ToastUtil.showFocusToast(LeaveRecCreateActivity.this, s);
                }
            }
        });

    }

    @Override
    public void leftBtnClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // 如果只有一个孩子，记草稿
        if (anbaoPermChildren.size() == 1) {
            // A draft is saved only when there is exactly one child; with none or several, nothing
            // is saved. The reply is ignored, and super.onBackPressed runs right away without
            // waiting for it.
            mWebView.callHandler("saveLeaveDraft", "saveLeaveDraft", new CallBackFunction() {

                @Override
                public void onCallBack(String s) {

                }
            });
        }
        super.onBackPressed();
    }

    @Override
    public void getAnbaoPermChildren(List<UserExt.Child> children) {
        // Keeps the presenter's list object itself rather than copying it.
        anbaoPermChildren = children;
    }

    @Override
    public void setAndShowForeground(Constants.ForegroundType type, boolean show) {
        // With show false the load view is hidden whatever the type is, which is why
        // onPageFinished passes null. EMPTY is not handled here and falls to default: the view
        // becomes visible with its content unchanged.
        if (show) {
            mLoadView.setVisibility(View.VISIBLE);
            switch (type) {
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
                    l.d("foreground reset ");
                    mLoadView.showLoading(R.string.refresh);
                    break;
                default:
                    break;
            }
        } else {
            mLoadView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadUrl(String url) {
        // The presenter hands the page address to this method.
        mWebView.loadUrl(url);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap facIcon) {

    }

    @Override
    public void onPageFailed(WebView webView) {
        // A failed page shows the retry screen. Retrying goes through doRefresh, which asks the
        // presenter to refresh again.
        setAndShowForeground(Constants.ForegroundType.FAILED, true);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // A finished page hides the load view and reveals the web view beneath it.
        setAndShowForeground(null, false);
    }

    @Override
    public void onTokenFailed() {

    }

    @Override
    public void onItemSelected(int position) {
        // Example: picking row 1 stores selectedPosition = 1 and sends the page
        // {"userId":…,"userName":…} taken from anbaoPermChildren.get(1).
        selectedPosition = position;
        JSONObject jo = new JSONObject();
        jo.put("userId", anbaoPermChildren.get(selectedPosition).getId());
        jo.put("userName", anbaoPermChildren.get(selectedPosition).getName());
        mSelectLeaverFun.onCallBack(jo.toJSONString());
    }

    @Override
    public void onItemDisabled(int position) {

    }

    @Override
    public void doRefresh() {
        // Called by the load view's retry, since initListeners registered this activity as its
        // refresh listener.
        presenter.refreshWebView();
    }

    /**
     * 初始化WebView
     */
    private void createWebView() {
        // Sets the bridge's fallback handler and sends page load events to this activity's onPage
        // methods.
        mWebView.setDefaultHandler(new DefaultHandler());
        mWebView.setLoadPageListener(this);
        // 1. 注册选择学生handler
        mWebView.registerHandler("selectLeaver", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // The callback is saved because the answer arrives later, from the dialog through
                // onItemSelected.
                mSelectLeaverFun = function;
                selectChild();
            }
        });
        // 2. 注册可提交处理
        mWebView.registerHandler("submitHighlight", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                mHeader.setRightActionEnableStatus(true);
            }
        });
        // 3. 注册不可提交处理
        mWebView.registerHandler("submitDisabled", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                mHeader.setRightActionEnableStatus(false);
            }
        });
        // 4. 注册正在提交
        mWebView.registerHandler("formLoading", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Shown while the page submits. It is hidden by the failure branches of the
                // createLeave reply, by studentIsInvalid, by commonError, or by onStop.
                mLayerHelper.showProgressDialog(R.string.electron_message_committing);
            }
        });
        // 5. 注册老师不存在处理
        mWebView.registerHandler("studentIsInvalid", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // The dialog is hidden first. A toast follows only when data is not empty and its
                // validate field is false; a validate of true shows nothing.
                mLayerHelper.hideProgressDialog();
                if (data != null && data.length() > 0) {
                    JSONObject jsonObject = GsonHelper.toType(data, JSONObject.class);
                    Boolean resultState = jsonObject.getBoolean("validate");
                    if (!resultState) {
                        ToastUtil.showFocusToast(LeaveRecCreateActivity.this,getString(R.string.not_exist_master));
                    }
                }
            }
        });
        // Registers two more handlers: setTitleHeight and commonError.
        registTitleHeight();
    }

    /**
     * 初始化 LeaveTitle
     */
    private void registTitleHeight() {
        // Computed once, at registration. 48dp is converted to pixels and halved. Where 48dp is
        // 144px, the page receives the string "72.0".
        final float height = DensityUtil.dip2px(this, 48.0F) / 2;
        mWebView.registerHandler("setTitleHeight", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(height + "");
            }
        });
        // 注册通用错误处理
        mWebView.registerHandler("commonError", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                mLayerHelper.hideProgressDialog();
                // An empty message only hides the dialog. Otherwise the same rule as the
                // createLeave reply applies, minus success: a missing result or "error" shows the
                // generic toast, and any other text is shown as it is.
                if (StringUtils.isNotEmpty(data)) {
                    // 2. 取 result 信息
                    JSONObject json = GsonHelper.toType(data, JSONObject.class);
                    String s = json.getString("result");
                    if (StringUtils.isEmpty(s) || s.equals("error")) {
                        ToastUtil.showFocusToast(LeaveRecCreateActivity.this, getString(R.string.common_toast_commit_fail_try_again));
                    } else {
                        ToastUtil.showFocusToast(LeaveRecCreateActivity.this, s);
                    }
                }
            }
        });
    }

    /**
     * 选择学生
     */
    private void selectChild() {
        // The dialog opens only when there are children. With an empty list, the page's
        // selectLeaver request gets no answer.
        if (GeneralUtils.isNotNullOrZeroSize(anbaoPermChildren)) {
            SFListDialog dialog = new SFListDialog(LeaveRecCreateActivity.this, anbaoPermChildren, 2);
            dialog.setOnItemSelectedListener(LeaveRecCreateActivity.this);
            dialog.setSelectedPosition(selectedPosition);
            dialog.show();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        l.i("createLeave Callback--onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mLayerHelper != null) {
            // Hides the progress dialog so it does not outlive the screen, including after a
            // successful submit calls finish.
            mLayerHelper.hideProgressDialog();
        }
        l.i("createLeave Callback--onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        l.i("createLeave Callback--onDestroy");
    }
}
