/*
 * Shows a school's admission brochure as HTML in a web view and lets the parent go on to choose an
 * enrollment batch. initData reads the title, HTML and school from the arguments and passes the
 * HTML to the presenter, which answers through loadAdmissionBrochure. The web view's page
 * callbacks then switch between the page and the loading overlay. Pressing the header's right
 * button shows a progress dialog and calls the presenter's identifyHasBatch; openEnrollListPage
 * and toastErr each close that dialog. The host activity must be a FreshmanSignUpActivity, because
 * navigation and dialogs are reached by casting getActivity().
 */
package com.prirator.android.mt.parent.activity.children.signup;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseFragment;
import com.prirator.android.mt.parent.biz.children.signup.AdmissionBrochurePresenter;
import com.prirator.android.mt.parent.biz.children.signup.IAdmissionBrochureView;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.view.sfwebview.SFWebView;
import com.prirator.android.mt.parent.view.sfwebview.SFWebViewPageLoadListener;

/**
 * 招生简章界面
 *
 **/
public class AdmissionBrochureFragment extends BaseFragment<AdmissionBrochurePresenter>
        implements IAdmissionBrochureView, SFWebViewPageLoadListener {

    //简章主体
    private SFWebView mWebView;

    private TextView brochureTitleTv;

    /**
     * Copied from the fragment arguments in initData; schoolId and schoolName are later forwarded
     * to the enroll-list page.
     */
    private String brochureTitle;
    private String brochureHtml;
    private String schoolId;
    private String schoolName;


    @Override
    public void initViews(Context context, View view, Bundle savedInstanceState) {
        brochureTitleTv = (TextView) view.findViewById(R.id.tv_brochure_title);
        mWebView = (SFWebView) view.findViewById(R.id.web_view);
    }


    @Override
    public void initListeners() {
        // Registers this fragment for the web view's page start, finish and failure callbacks.
        mWebView.setLoadPageListener(this);
    }

    @Override
    public void initData() {
        presenter = new AdmissionBrochurePresenter(true);
        // Attached before any request so that the presenter's answers can reach this view.
        presenter.attachView(this);

        Bundle extras = getArguments();
        // Without arguments the presenter is never asked to load, so no brochure appears.
        if (extras == null) {
            return;
        }

        brochureTitle = extras.getString("brochureTitle");
        brochureHtml = extras.getString("brochureHtml");
        schoolId = extras.getString("schoolId");
        schoolName = extras.getString("schoolName");

        // A null or empty title leaves the title view with its layout text.
        if (GeneralUtils.isNotNullOrEmpty(brochureTitle)) {
            brochureTitleTv.setText(brochureTitle);
        }

        // The presenter receives both the raw HTML and the school id; the page is rendered only
        // when it calls back into loadAdmissionBrochure.
        presenter.loadAdmissionBrochure(brochureHtml, schoolId);
    }

    @Override
    public void onStart() {
        super.onStart();
        mHeader.setActionTitle(getName());
        // The right action is labelled as the next step and leads to identifying() through
        // rightBtnClick.
        mHeader.setActionRightTxt(getString(R.string.next_step));
        mHeader.setActionRightVisible(View.VISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_admission_brochure;
    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {

    }

    @Override
    public void onPageFailed(WebView webView) {
        // A failed page hides the web view and shows the load-failed message in the overlay.
        setAndShowForeground(Constants.ForegroundType.FAILED, true);
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        // Passing null is allowed because the type is read only when show is true.
        setAndShowForeground(null, false);
        // The next-step action is enabled only after the brochure has rendered.
        mHeader.setRightActionEnableStatus(true);
    }

    @Override
    public void onTokenFailed() {

    }

    @Override
    public void setAndShowForeground(Constants.ForegroundType foregroundType, boolean show) {
        // Showing the overlay hides the web view, and hiding it shows the web view again, so only
        // one of the two is visible at a time.
        if (show) {
            mWebView.setVisibility(View.GONE);
            mLoadView.setVisibility(View.VISIBLE);
            switch (foregroundType) {
                case LOADING:
                    mLoadView.showLoading();
                    break;
                case NETERROR:
                    mLoadView.showErr(R.string.connect_service_fail);
                    break;
                case FAILED:
                    mLoadView.showErr(R.string.common_toast_load_fail_try_again);
                    break;
                // RESET shows the same spinner as LOADING.
                case RESET:
                    mLoadView.showLoading();
                    break;
            }
        } else {
            mWebView.setVisibility(View.VISIBLE);
            mLoadView.setVisibility(View.GONE);
        }
    }


    @Override
    public String getName() {
        return getString(R.string.school_admission_brochure);
    }

    @Override
    public void loadAdmissionBrochure(String html) {
        // The configured host plus a trailing slash is the base URL, so relative links and images
        // in the brochure resolve against that host; no history URL is recorded.
        mWebView.loadDataWithBaseURL(APPConfiguration.getFocusteachURL() + "/", html, "text/html", "utf-8", null);
    }

    @Override
    public void openEnrollListPage() {
        // Skipped while the fragment is not visible, so a late presenter callback cannot navigate
        // away from a page the user has left.
        if (!isVisible()) {
            return;
        }
        ((FreshmanSignUpActivity) getActivity()).mLayerHelper.hideProgressDialog();
        ((FreshmanSignUpActivity) getActivity()).openEnrollListPage(schoolId, schoolName);
    }

    @Override
    public void toastErr(String msg) {
        if (!isVisible()) {
            return;
        }
        ((FreshmanSignUpActivity) getActivity()).mLayerHelper.hideProgressDialog();
        ToastUtil.showFocusToast(getContext(), msg);
    }

    @Override
    public void leftBtnClick() {
        ((FreshmanSignUpActivity) getActivity()).leftBtnClick();
    }

    @Override
    public void rightBtnClick() {
        //identify
        identifying();
    }

    /**
     * 校验是否有此学校的招生批次
     */
    public void identifying() {
        // Nothing happens while the fragment is hidden; otherwise the dialog stays up until
        // openEnrollListPage or toastErr hides it.
        if (isVisible()) {
            ((FreshmanSignUpActivity) getActivity()).mLayerHelper.showProgressDialog(R.string.loading);
            presenter.identifyHasBatch();
        }
    }

}
