/*
 * Shows a notice in detail: header facts (title, sender, receivers, date, end time) that toggle
 * between a summary and a full view, an HTML body in a web view, and an optional questionnaire
 * with a submit action in the header. The activity is the view for NoticeDetailPresenter: initData
 * creates the presenter, attaches this activity and hands it the intent extras, and the
 * view-interface setters below each update one widget. A submit starts at the header's right
 * button, and dialog choices lead back to the presenter's submitQuestion, checkOtherParentSubmit
 * or resetNoticeDetail. The web view is released in onDestroy and set to null, and
 * loadNoticeHtmlContent checks for that null.
 */
package com.prirator.android.mt.parent.activity.main.notice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.activity.feedback.FeedbackActivity;
import com.prirator.android.mt.parent.activity.myalbum.NetPhotoBrowserActivity;
import com.prirator.android.mt.parent.bean.main.NoticeDetailValueEntity;
import com.prirator.android.mt.parent.bean.notice.NoticeQuestionSubmit;
import com.prirator.android.mt.parent.biz.main.notice.INoticeDetailView;
import com.prirator.android.mt.parent.biz.main.notice.NoticeDetailPresenter;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.util.audioManage.AudioManage;
import com.prirator.android.mt.parent.view.dialog.SFAlertDialog;
import com.prirator.android.mt.parent.view.header.SFActionBar;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;
import com.prirator.android.mt.parent.view.sfwebview.SFJsInteractiveType;
import com.prirator.android.mt.parent.view.sfwebview.SFWebView;
import com.prirator.android.mt.parent.view.sfwebview.SFWebViewJsListener;
import com.prirator.android.mt.parent.view.sfwebview.SFWebViewPageLoadListener;
import com.prirator.android.mt.parent.view.survey.SurveyView;

import java.util.List;
import java.util.Map;

/**
 * 通知详情页
 */
public class NoticeDetailActivity extends BaseActivity<NoticeDetailPresenter> implements View.OnClickListener, INoticeDetailView, NoticeDetailPresenter.SubmitQuestionCallBack,
        SFActionBar.SFActionBarListener, SFLoadingView.LoadingRefreshListener, SFWebViewJsListener, SFWebViewPageLoadListener, SurveyView.ModifyQuestinCallBack {

    /**
     * Glide request manager bound to this activity in initData and handed to the survey view in
     * addQuestionView for its image loads.
     */
    protected RequestManager mGlideManager;
    private RelativeLayout rootLayout;
    /**
     * 已有其他家长提交,有更新提示
     */
    private RelativeLayout mOtherCommitAlertRl;
    /**
     * 显示提示语
     */
    private TextView mAlertTv;
    /**
     * Either this container or the image inside it closes the other-parent alert.
     */
    private LinearLayout mRemoveLl;
    private ImageView mRemoveIv;
    /**
     * 时间轴提示
     */
    private RelativeLayout mTimeLineRl;
    /**
     * 通知发布人信息
     */
    private TextView mNoticeEndTime;
    private TextView mNoticeTitle;
    private LinearLayout mNoticeHeadDetailLl;
    private TextView mSenderTv;
    private TextView mReceiverTv;
    private TextView mDateTv;
    private TextView mRetractActionTv;
    /**
     * 简介
     */
    private RelativeLayout mSummaryRl;
    private TextView mSummaryTv;
    private TextView mDetailActionTv;
    /**
     * 通知内容
     */
    private SFWebView mWebView;
    /**
     * 问卷内容View
     */
    private SurveyView mSurveyView;
    /**
     * 整体面板
     */
    private ScrollView mScrollView;
    /**
     * 网络问题view
     */
    private SFLoadingView mLoadView;

    /**
     * 反馈问题
     */
    private LinearLayout mFeedbackLl;
    private TextView mFeedbackTv;
    private ImageView mFeedbackIv;

    @Override
    public int getLayoutId(){
        return R.layout.activity_notice_detail;
    }

    /**
     * Binds every widget field. initListeners and the view setters use these fields without null
     * checks, so this binding has to happen first.
     */
    @Override
    public void initViews(Context context, View mainActivityContent, Bundle savedInstanceState) {
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);

        mOtherCommitAlertRl = (RelativeLayout) findViewById(R.id.rl_notice_questionnaire_others_commit_alert);
        mAlertTv = (TextView) findViewById(R.id.tv_questionnaire_text_hint);
        mRemoveLl = (LinearLayout) findViewById(R.id.ll_remove);
        mRemoveIv = (ImageView) findViewById(R.id.iv_remove);
        mTimeLineRl = (RelativeLayout) findViewById(R.id.rl_notice_questionnaire_timeline);
        mNoticeTitle = (TextView) findViewById(R.id.tv_info_head_title);
        mNoticeEndTime = (TextView) findViewById(R.id.tv_info_head_endTime);
        mNoticeHeadDetailLl = (LinearLayout) findViewById(R.id.ll_sender_receiver_date_detail);
        mSenderTv = (TextView) findViewById(R.id.tv_info_head_sender);
        mReceiverTv = (TextView) findViewById(R.id.tv_info_head_receiver);
        mDateTv = (TextView) findViewById(R.id.tv_noticeinfo_head_date);
        mRetractActionTv = (TextView) findViewById(R.id.tv_action_retract);
        mSummaryRl = (RelativeLayout) findViewById(R.id.rl_sender_receiver_date_summary);
        mSummaryTv = (TextView) findViewById(R.id.tv_info_summary);
        mDetailActionTv = (TextView) findViewById(R.id.tv_action_detail);
        mWebView = (SFWebView) findViewById(R.id.content_info_wb);
        mSurveyView = (SurveyView) findViewById(R.id.activity_noticeinfo_survey);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        mLoadView = (SFLoadingView) findViewById(R.id.loading_view);

        mFeedbackLl = (LinearLayout) findViewById(R.id.feedback_problem_ll);
        mFeedbackTv = (TextView) findViewById(R.id.feedback_problem_tv);
        mFeedbackIv = (ImageView) findViewById(R.id.feedback_problem_iv);
    }

    /**
     * Registers this activity for clicks on the alert close, summary/detail toggle and feedback
     * controls. It is also the web view's page-load and JS listener and the loading view's refresh
     * listener.
     */
    @Override
    public void initListeners() {
        mRemoveIv.setOnClickListener(this);
        mRemoveLl.setOnClickListener(this);
        mRetractActionTv.setOnClickListener(this);
        mDetailActionTv.setOnClickListener(this);

        mFeedbackLl.setOnClickListener(this);
        mFeedbackTv.setOnClickListener(this);
        mFeedbackIv.setOnClickListener(this);

        mWebView.setLoadPageListener(this);
        mWebView.setSFWebViewJsListener(this);

        mSummaryRl.setOnClickListener(this);
        mNoticeHeadDetailLl.setOnClickListener(this);
        mLoadView.setRefreshListener(this);

    }

    @Override
    public void initData() {
        // Glide.with(this) ties the image requests to this activity's lifecycle.
        mGlideManager = Glide.with(this);
        presenter = new NoticeDetailPresenter(true, this);
        // The view is attached before init, so the presenter already holds it when it starts
        // working on the extras.
        presenter.attachView(this);
        presenter.init(getIntent().getExtras());
    }

    @Override
    public String getName() {
        return getString(R.string.notice_detail_activity);
    }

    @Override
    public void onClick(View v) {
        // Several ids share one branch: the text and image of each control both lead to the same
        // action.
        switch (v.getId()) {
            case R.id.ll_remove:
            case R.id.iv_remove:
                // Each handler first asks the presenter to hide the soft keyboard, except
                // feedback, which opens directly.
                presenter.hideInputSoft(v);
                mOtherCommitAlertRl.setVisibility(View.GONE);
                break;
            case R.id.ll_sender_receiver_date_detail:
            case R.id.tv_action_retract:
                presenter.hideInputSoft(v);
                showNoticeDeadSummary();
                break;
            case R.id.rl_sender_receiver_date_summary:
            case R.id.tv_action_detail:
                presenter.hideInputSoft(v);
                showNoticeHeadDetail();
                break;
            case R.id.feedback_problem_ll:
            case R.id.feedback_problem_tv:
            case R.id.feedback_problem_iv:
                // The bottom feedback controls pass an empty suggestion, while the JS FEEDBACK
                // path in onSFWebviewCall passes the page's message.
                feedbackProblem("");
                break;
            default:
        }
    }

    /**
     * Copies the survey view's current answers into the presenter before checkSubmitQuestion runs.
     * Without this copy the check would see whatever lists the presenter held before.
     */
    @Override
    public void rightBtnClick() {
        presenter.hideInputSoft(mNoticeTitle);
        presenter.setmSubmitList(mSurveyView.mSubmitList);
        presenter.setmNoticeQuestionSubmit(mSurveyView.mNoticeQuestionSubmit);
        presenter.checkSubmitQuestion();
    }

    /**
     * Runs when an existing instance receives a new intent. setIntent makes later getIntent calls
     * return the new one, and the same presenter is re-initialised with the new extras instead of
     * being recreated.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        presenter.init(intent.getExtras());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any clip playing through the shared AudioManage instance, so audio does not go on
        // after the screen leaves the foreground.
        AudioManage.getInstance().stopPlay();
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before the activity closes. leftBtnClick routes here, so the header
        // back button behaves the same way.
        presenter.hideInputSoft(mNoticeTitle);
        super.onBackPressed();
    }

    @Override
    public void leftBtnClick() {
        onBackPressed();
    }

    @Override
    public void onTokenFailed() {

    }

    @Override
    protected void onDestroy() {
        // presenter is only assigned in initData, so it is checked before the unread check.
        if(presenter != null) {
            presenter.checkFromNotificationUnread();
        }
        // The web view is torn down before super.onDestroy.
        releaseWebView();
        super.onDestroy();
    }

    private void releaseWebView() {
        // stopLoading comes before destroy. The field is then set to null, so a later
        // loadNoticeHtmlContent returns early instead of touching a destroyed view.
        if(mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
    }

    @Override
    public void showNetNull(int imageId) {
        // Error state with the given image and a click-to-refresh prompt. A tap reaches doRefresh
        // through the refresh listener set in initListeners.
        mLoadView.showErr(imageId, R.string.clickrefresh);
    }

    @Override
    public void showLoadingNotice() {
        mLoadView.showLoading();
    }

    @Override
    public void showLoadNoticeFailed(String errMsg) {
        mLoadView.showErr(errMsg);
    }

    @Override
    public void showLoadNoticeSuccess() {
        // Only the busy overlay is hidden here; the loading view is hidden later by onPageFinished
        // once the HTML has loaded.
        mLayerHelper.hideTurningView();
    }

    @Override
    public void showEmptyBgAfterWithDrawn() {
        mLoadView.showEmptyBg();
    }

    @Override
    public void showNoticeInfoDelete() {
        mLayerHelper.hideTurningView();
        // Single-button dialog. Confirming finishes the activity, and touching outside is
        // disabled, so the user has to confirm to leave.
        SFAlertDialog dialog = new SFAlertDialog(this, "该通知已被发出人删除。",
                SFAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE).setSFAlertDialogListener(
                new SFAlertDialog.SFAlertDialogListener() {
                    @Override
                    public void singleOk(String str, int dialogId) {
                        finish();
                    }

                    @Override
                    public void clickOk(String str, int dialogId) {
                    }

                    @Override
                    public void clickCancel(int dialogId) {
                    }
                });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void setTitle(String title) {
        mHeader.setActionTitle(title);
    }

    @Override
    public void setOpeCommitVisiable(int visable) {
        mHeader.setActionRightVisible(visable);
    }

    @Override
    public void setOpeCommitEnable(boolean enable) {
        mHeader.setRightActionEnableStatus(enable);
    }

    @Override
    public void setOpeCommitText(String text) {
        mHeader.setActionRightTxt(text);
    }

    @Override
    public void setEndTimeContainerVisiable(int visiable) {
        mNoticeEndTime.setVisibility(visiable);
    }

    @Override
    public void setEndTimeText(String text) {
        mNoticeEndTime.setText(text);
    }

    @Override
    public void setEndTimeTextColor(int colorResId) {
        // This and setEndTimeTitleColor both colour the same mNoticeEndTime view, so whichever
        // runs last decides the colour.
        mNoticeEndTime.setTextColor(colorResId);
    }

    @Override
    public void setOverDueTipVisiable(int visiable) {
        mTimeLineRl.setVisibility(visiable);
    }

    @Override
    public void setEndTimeTitleColor(int colorResId) {
        mNoticeEndTime.setTextColor(colorResId);
    }

    @Override
    public void setViewAlertContent(String content) {
        mAlertTv.setText(content);
    }

    @Override
    public void setViewAlertOthersCommitVisiable(int visiable) {
        mOtherCommitAlertRl.setVisibility(visiable);
    }

    @Override
    public void setViewNoticeTitle(String noticeTitle) {
        mNoticeTitle.setText(noticeTitle);
    }

    @Override
    public void setViewSenderName(String name) {
        mSenderTv.setText(name);
    }

    @Override
    public void setViewSentDate(String date) {
        mDateTv.setText(date);
    }

    @Override
    public void setViewReceiver(String rec) {
        mReceiverTv.setText(rec);
    }

    @Override
    public void setSummaryText(String summary) {
        mSummaryTv.setText(summary);
    }

    @Override
    public void loadNoticeHtmlContent(String htmlUnEncoded, String...urls) {
        // Returns early once releaseWebView has cleared the field, for example when content
        // arrives after onDestroy.
        if(mWebView ==null){
            return;
        }

        // Null or empty HTML is replaced so the web view always receives a non-null string.
        if(GeneralUtils.isNullOrEmpty(htmlUnEncoded)){
            htmlUnEncoded = "";
        }
        // The base URL is the configured host plus a trailing slash, so relative links in the
        // notice HTML resolve against that host. The extra urls are passed through to SFWebView's
        // overload.
        mWebView.loadDataWithBaseURL(APPConfiguration.getFocusteachURL() + "/", htmlUnEncoded, "text/html", "utf-8", null, urls);
    }

    @Override
    public void addQuestionView(NoticeDetailValueEntity param, String content, NoticeQuestionSubmit mNoticeQuestionSubmit, List<Map<String, List<Map<String,String>>>> mSubmitList) {
        // Gives the survey view the question data, the answer objects it fills in, the Glide
        // manager and this activity as its modify callback. rightBtnClick later reads mSubmitList
        // and mNoticeQuestionSubmit back from the same survey view.
        mSurveyView.setQuestionData(param, content, mNoticeQuestionSubmit, mSubmitList, mGlideManager, this);
    }

    /**
     * 显示通知描述详情
     */
    public void showNoticeHeadDetail() {
        // Swaps the summary for the full header, then asks the presenter to show the deadline text
        // in its detailed form.
        mSummaryRl.setVisibility(View.GONE);
        mNoticeHeadDetailLl.setVisibility(View.VISIBLE);
        presenter.showDeadLineDetailText();
    }

    /**
     * 显示通知描述简介
     */
    @Override
    public void showNoticeDeadSummary() {
        // Reverse of showNoticeHeadDetail: shows the summary, hides the full header and asks for
        // the summary form of the deadline text.
        mSummaryRl.setVisibility(View.VISIBLE);
        mNoticeHeadDetailLl.setVisibility(View.GONE);
        presenter.showDeadLineSummaryText();
    }

    @Override
    public void onSFWebviewCall(SFJsInteractiveType type, String message) {
        // PIC messages become a photo-browser bundle through the presenter. A null bundle means
        // nothing is opened.
        if(SFJsInteractiveType.PIC.equals(type)){
            Bundle bundle = presenter.getOpenNetPhotoBundle(message);
            if(bundle == null){
                return;
            }
            startActivity(NetPhotoBrowserActivity.class, bundle);
        }else if(SFJsInteractiveType.FEEDBACK == type) {
            // The FEEDBACK bundle carries the page's message plus the student and notice ids, and
            // the activity starts with request code 24.
            Bundle bundle = new Bundle();
            bundle.putString("suggestion", message);
            bundle.putBoolean("isFromNotice", true);
            bundle.putString("studentId", presenter.getStudentId());
            bundle.putString("noticeId", presenter.getmNoticeId());
            startActivityForResult(FeedbackActivity.class, 24, bundle);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
    }

    @Override
    public void onPageFailed(WebView webView) {
        // A failed page load shows the load-fail text with a refresh prompt, so the user can retry
        // through doRefresh.
        mLoadView.showErr(R.string.load_fail, R.string.clickrefresh);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        mLoadView.setGone();
    }

    @Override
    public void showRightBtn(boolean isEnable) {
        mHeader.setRightActionEnableStatus(isEnable);
    }

    @Override
    public void showSubmitQuestionFailToast(int msg) {
        mLayerHelper.showToastFail(msg);
    }

    /**
     * 所有问卷都应该填完
     */
    public void showNotFillQuestionDialog(String msg) {
        // Two-button dialog. Only OK continues the submit with checkOtherParentSubmit. Cancel does
        // nothing, which leaves the user on the page to finish the unanswered questions.
        SFAlertDialog dialog = new SFAlertDialog(this, msg, SFAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO).setSFAlertDialogListener(
                new SFAlertDialog.SFAlertDialogListener() {
                    @Override
                    public void clickOk(String tag, int actionType) {
                        presenter.checkOtherParentSubmit();
                    }

                    @Override
                    public void singleOk(String tag, int actionType) {
                    }

                    @Override
                    public void clickCancel(int actionType) {
                    }
                });
        dialog.show();
    }

    /**
     * Only clears the busy overlay; needReset is not read.
     */
    public void hasModify(boolean needReset) {
        mLayerHelper.hideTurningView();
    }

    @Override
    public void onSubmiting(int resId) {
        mLayerHelper.showTurningView(resId);
    }

    @Override
    public void submitNeedConfirm(String msg) {
        // Any busy overlay is hidden before the confirm dialog appears.
        mLayerHelper.hideTurningView();
        // msg is inserted into the string resource's placeholder to build the dialog text.
        String format = String.format(getString(R.string.notice_questionnaire_others_commit), msg);
        SFAlertDialog dialog = new SFAlertDialog(this, format, SFAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO).setSFAlertDialogListener(
                new SFAlertDialog.SFAlertDialogListener() {
                    @Override
                    public void clickOk(String tag, int actionType) {
                        presenter.submitQuestion();
                    }
                    @Override
                    public void singleOk(String tag, int actionType) {
                    }
                    @Override
                    public void clickCancel(int actionType) {
                        // The current overlay is hidden first so that a single overlay shows the
                        // resetting text while the presenter reloads the notice.
                        mLayerHelper.hideTurningView();
                        mLayerHelper.showTurningView(R.string.common_reseting);
                        presenter.resetNoticeDetail();
                    }
                });
        // The OK and cancel labels are set on the object that showDialog returns, giving the
        // buttons overwrite and give-up wording.
        dialog.showDialog().setOKText(getString(R.string.notice_questionnaire_submit_overwrite)).setCancelText(getString(R.string.notice_questionnaire_submit_giveup));
    }

    @Override
    public void submitSuccess(int resId) {
        // On success the overlay is cleared, a success toast is shown and back() closes the
        // screen.
        mLayerHelper.hideTurningView();
        mLayerHelper.showToastOk(resId);
        back();
    }

    @Override
    public void submitFail(int resId) {
        mLayerHelper.hideTurningView();
        mLayerHelper.showToastFail(resId);
    }

    public void back() {
        // RESULT_OK tells the caller that the questionnaire was submitted.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onLoadFinish() {
    }

    @Override
    public void doRefresh() {
        // The loading state is shown before the presenter refreshes, replacing any error view.
        mLoadView.showLoading();
        presenter.doRefresh();
    }
}
