/*
 * Displays one notice or questionnaire in detail and lets the user answer it, with this activity
 * as its only top-level type. createInit reads the intent extras and builds the views, and onStart
 * asks NoticeInfoBiz for the notice once. Results come back as Event values in onEventMainThread,
 * which parses cached JSON into noticeInfo and calls initData to fill the header, load the notice
 * HTML into a WebView and have the biz object build the question area. The nested WebViewClient
 * serves placeholder and cached images, and the JavaScript bridge named "Android" lets the page
 * open the image viewer, open feedback and resize itself. Submitting runs from onClick through
 * mBiz and several submit events, sharing state in noticeInfo, updateTime, read, resetTimes,
 * mOperationType and noticeQuestionSubmit.
 */
package com.prirator.android.mt.parent.activity;

import com.prirator.android.mt.parent.activity.feedback.FeedbackActivity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.MTRuntime;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.biz.NoticeInfoBiz;
import com.prirator.android.mt.parent.biz.NotificationBiz;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.index.ForegroundType;
import com.prirator.android.mt.parent.index.core.KeyValueInfoManager;
import com.prirator.android.mt.parent.index.core.NoticeDataManager;
import com.prirator.android.mt.parent.model.FocusTeachData;
import com.prirator.android.mt.parent.model.NoticeInfo;
import com.prirator.android.mt.parent.bean.notice.Question;
import com.prirator.android.mt.parent.bean.notice.NoticeQuestionResults;
import com.prirator.android.mt.parent.bean.notice.NoticeQuestionSubmit;
import com.prirator.android.mt.parent.model.NoticeType;
import com.prirator.android.lib.ActivityManager;
import com.prirator.android.mt.parent.util.AlertUtil;
import com.prirator.android.mt.parent.util.AlertUtil.AlertCallback;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.OkHttpManager.Param;
import com.prirator.android.mt.parent.util.TurnMessageUtil;
import com.prirator.android.mt.parent.view.CustomView;
import com.prirator.android.mt.parent.view.TextViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Expects the intent extras "read", "withdrawn", "recId", "noticeType", "noticeId", "flag" and
 * "join", read in createInit, onNewIntent, setupTitle, initData and back; a missing Bundle would
 * fail at the first getBoolean call.
 */
public class NoticeInfoActivity extends AbstractBaseActivity implements OnClickListener {

    private LinearLayout                    opBack;
    private TextView                        opCommit;
    private TextView                        viewTitle;
    private TextView                        viewNoticeTitle;
    private TextView                        viewSenderName;
    private TextView                        viewSentDate;
    private TextView                        viewReceiver;
    private TextView                        viewEndTime;
    private TextView                        viewEndTimeTitle;
    private LinearLayout                    viewOverdueTip;
    private WebView                         viewWeb;
    /**
     * Starts from the "read" extra and is set to true just before notifyReadThisNotice, so that
     * call happens only for the first notice payload that arrives while this flag is still false.
     */
    private boolean                         read               = false;

    /**
     * Taken from the "withdrawn" extra and passed back into every mBiz.isNewNotice request,
     * including the retry from the network-error view.
     */
    private boolean                         withdrawn          = false;

    private Bundle                          mExtras;
    private String                          recId;
    private int                             noticeType;
    private String                          noticeId;
    private LinearLayout                    containerEndTime;
    private LinearLayout                    containerWeb;
    private LinearLayout                    containerForeground;
    private LinearLayout                    containerContent;
    private LinearLayout                    containerQuestionnaire;
    private LinearLayout                    opRemoveAlert;
    private TextView                        viewAlertContent;
    private RelativeLayout                  viewAlertOthersCommit;
    /**
     * Set by initData from the "join" extra and null for plain notices; it only chooses which
     * progress and toast texts the submit flow shows.
     */
    private OperationType                   mOperationType;
    /**
     * Answers being sent, assigned in onClick only once the user has committed to submitting; the
     * requestPost calls serialize it and the success event caches it with the notice.
     */
    private NoticeQuestionSubmit            noticeQuestionSubmit;
    private NoticeInfoBiz                   mBiz;
    private NoticeInfo                      noticeInfo;
    private Handler                         mHandler;
    /**
     * updateTime of the notice shown from the local cache, with 0 meaning nothing came from the
     * cache. NOTICE_INFO_COMPLETE re-renders when it is 0 or differs from the server copy; for
     * example, cached 1000 and fetched 1000 skip initData, unless resetTimes forces it.
     */
    private long                            updateTime         = 0;
    /**
     * Lets onStart start the load only on the first start, so returning from the image viewer or
     * feedback screen does not fetch again; onNewIntent starts its own fetch.
     */
    private boolean                         isFirst            = true;
    /**
     * -1 during normal viewing; incremented when the user declines to overwrite another parent's
     * answers, after which any value of 0 or more forces the next NOTICE_INFO_COMPLETE to
     * re-render. onNewIntent sets it back to -1.
     */
    private int                             resetTimes         = -1;
    /**
     * Cleared by the retry button of the network-error view; after that, NOTICE_INFO_FAIL shows
     * the error view through a delayed handler message instead of at once.
     */
    private boolean                         mIsFirstShowOffline = true;   // 是否是第一次出现断网情况

    private View                            paddingBelowTitle;

    @Override
    public void onEventMainThread(Event para) {
        // Runs for every event, so the progress dialog shown in createInit is dismissed by
        // whichever event arrives first.
        hideProgressDialogMessage();
        switch (para) {
        case NOTICEINFO_LOADING:
            setupForeground(ForegroundType.LOADING);
            showForeground(true);
            break;
        case NOTICE_INFO_COMPLETE:
            // 将通知修改为已读
            if (!read) {
                read = true;
                notifyReadThisNotice();
            }

            // The fetched notice is read back from mBiz's cache by recId rather than from the
            // event; a null cache entry or an empty noticeId leaves the current noticeInfo in
            // place.
            String content = mBiz.getCacheNoticeInfo(recId);
            NoticeInfo nI = null;
            if (content != null) {
                nI = JSONObject.parseObject(content, NoticeInfo.class);
            }
            // 如果有新数据，更新现有数据
            if (nI != null && StringUtils.isNotEmpty(nI.getNoticeId())) {
                noticeInfo = nI;
                // Re-renders only when nothing was shown from the cache or the server's updateTime
                // differs from the cached one; updateTime itself is not changed here, so later
                // comparisons still use the cached value.
                if (updateTime == 0) {
                    initData(noticeInfo);
                } else if (updateTime != noticeInfo.getUpdateTime()) {
                    initData(noticeInfo);
                }
            }
            // Set after the user declined to overwrite, so the view is rebuilt from the refetched
            // notice, discarding local edits; this also hides the resetting message shown by
            // onCancelClicked.
            if (resetTimes >= 0) {
                initData(noticeInfo);
                TurnMessageUtil.hideTurnMessage();
            }
            // 如果没有数据
            if (noticeInfo == null) {
                setupForeground(ForegroundType.NETERROR);
                showForeground(true);
            } else {
                setupForeground(ForegroundType.NULL);
                showForeground(false);
            }
            break;
        case INTERNET_FAIL:
            TurnMessageUtil.hideTurnMessage();
            DialogMessage.showToastFail(this, R.string.common_net_error);
            break;
        case NOTICE_INFO_GET_CACHE_SUCCESS:
            // The cached notice JSON is handed over through the FocusTeachData singleton and
            // cleared right after reading, so a later event cannot pick it up again; a null value
            // leaves the screen unchanged.
            String value = (String) FocusTeachData.getInstance().get_Obj();
            if (value != null) {
                FocusTeachData.getInstance().clearAllData();
                setupForeground(ForegroundType.NULL);
                showForeground(false);
                noticeInfo = JSONObject.parseObject(value, NoticeInfo.class);
                // Remembered so that NOTICE_INFO_COMPLETE can tell whether the server copy differs
                // from what is now on screen.
                updateTime = noticeInfo.getUpdateTime();
                Log.d("本地缓存noticeDetail===", value);
                // read为false说明列表页数据为未读，需要通知列表页和桌面，数据改变（已读）
                if (!read) {
                    read = true;
                    notifyReadThisNotice();
                }
                initData(noticeInfo);
            }
            break;
        case NOTICE_INFO_FAIL:
            // Before the user has retried, the error view appears at once, but only when nothing
            // is displayed. After a retry, message 402 goes to MyHandler one second later, and
            // MyHandler makes the same noticeInfo == null check before showing the view.
            if (!mIsFirstShowOffline) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(402);
                    }
                }, 1000);
            } else {
                if (noticeInfo == null) {
                    setupTitle();
                    setupForeground(ForegroundType.NETERROR);
                    showForeground(true);
                }
            }
            break;
        case NOTICE_INFO_502:
            // Keeps any notice already on screen and shows the network-error view only when
            // nothing has been loaded.
            if (noticeInfo == null) {
                setupForeground(ForegroundType.NETERROR);
                showForeground(true);
            }
            break;
        case NOTICE_INFO_QUESTION_SUBMIT:
            // On success the entry is marked as answered in the shared notice data, the submitted
            // answers are cached with the notice, and a toast matching COMMIT or MODIFY is shown
            // before leaving through back().
            TurnMessageUtil.hideTurnMessage();

            notifyJoinThisQuestionnaire(); // 问卷已回复

            if (noticeQuestionSubmit != null) {
                mBiz.setNoticeInfoCache(noticeInfo, noticeQuestionSubmit); // 保存已填写的数据
            }

            String toastName_s = "";
            if (mOperationType == OperationType.COMMIT) {
                toastName_s = "提交成功！";
            } else if (mOperationType == OperationType.MODIFY) {
                toastName_s = "修改成功！";
            }
            DialogMessage.showToastOK(this, toastName_s);
            back();
            break;
        case NOTICE_INFO_QUESTION_SUBMIT_FAIL:
            TurnMessageUtil.hideTurnMessage();
            String toastName_f = "";
            String temp = "";
            if (mOperationType == OperationType.COMMIT) {
                toastName_f = "提交失败！";
            } else if (mOperationType == OperationType.MODIFY) {
                toastName_f = "修改失败！";
            }
            // A failure reason may be handed over through FocusTeachData; the singleton is cleared
            // after reading. In non-publish builds a non-empty reason is appended in parentheses,
            // for example the commit-failed text followed by "(reason)".
            try {
                temp = (String) FocusTeachData.getInstance().get_Obj();
                FocusTeachData.getInstance().clearAllData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!MTRuntime.isPublish() && !temp.equals("")) {
                toastName_f += String.format("(%s)", temp);
            }
            DialogMessage.showToastOK(this, toastName_f);
            break;
        case NOTICE_INFO_SUBMIT_NEED_CONFIRM:
            // Another parent's answers already exist. The prompt names that parent's phone number
            // when the model has one and falls back to a generic question otherwise.
            String latestUserPhone = MTApplication.getModel().getNoticeInfoLatestSubmitUserPhone();
            String others_commit = getString(R.string.notice_questionnaire_others_commit);
            String notice = "";
            if (latestUserPhone.equals("")) {
                notice = "其他家长已提交了问卷,您确认覆盖该家长的回复吗？";
            } else {
                notice = String.format(others_commit, latestUserPhone);
            }
            TurnMessageUtil.hideTurnMessage();
            AlertUtil.alertOKAndCancel(this, notice,
                    getString(R.string.notice_questionnaire_submit_overwrite),
                    getString(R.string.notice_questionnaire_submit_giveup), true,
                    new AlertUtil.AlertCallback() {

                        @Override
                        public void onOKClicked() {
                            // Overwrite: posts the answers saved in noticeQuestionSubmit with the
                            // current token, showing the progress text that matches the operation.
                            if (mOperationType == OperationType.COMMIT) {
                                TurnMessageUtil.showTurnMessage(
                                        R.string.notice_questionnaire_submitting,
                                        NoticeInfoActivity.this);
                            } else if (mOperationType == OperationType.MODIFY) {
                                TurnMessageUtil.showTurnMessage(
                                        R.string.notice_questionnaire_revising,
                                        NoticeInfoActivity.this);
                            }
                            mBiz.requestPost(
                                    new Param("token", MTApplication.getModel().getEduToken()),
                                    new Param("json", JSONObject.toJSONString(noticeQuestionSubmit)));
                        }

                        @Override
                        public void onCancelClicked() {
                            Log.d("noticeInfo", "onCancelClicked");
                            // Give up: shows a resetting message, bumps resetTimes and refetches
                            // with the displayed updateTime, so the following NOTICE_INFO_COMPLETE
                            // rebuilds the form from the server data.
                            TurnMessageUtil.showTurnMessage("重置中...", NoticeInfoActivity.this);
                            resetTimes++;
                            mBiz.requestGetNoticeInfo(recId, String.valueOf(noticeInfo
                                    .getUpdateTime()));
                        }
                    }, null);
            break;
        case NOTICE_INFO_SUBMIT_OVER_DEADLINE:
            // Switches the screen to the same expired state that initData uses for a past deadline
            // (tip visible, submit hidden, red end time) and then refetches the notice.
            TurnMessageUtil.hideTurnMessage();
            DialogMessage.showToastFail(this, R.string.notice_questionnaire_submit_over_deadline);
            viewOverdueTip.setVisibility(View.VISIBLE);
            opCommit.setVisibility(View.INVISIBLE);
            viewEndTimeTitle.setTextColor(getResources().getColor(R.color.noticeinfo_endtime_over));
            viewEndTime.setTextColor(getResources().getColor(R.color.noticeinfo_endtime_over));
            mBiz.requestGetNoticeInfo(recId, String.valueOf(noticeInfo.getUpdateTime())); // 重新获取通知数据
            break;
        case NOTICE_INFO_SUBMIT_DIRECTLY:
            // 直接提交答案
            submitAnswersDirectly();
            break;
        case NOTICE_INFO_DELETE:
            // Deletion events carry a recId through FocusTeachData; the alert appears only when it
            // matches the notice on screen, but the singleton is cleared in every case.
            String deleteRecId = FocusTeachData.getInstance().get_Id();
            if (deleteRecId.equals(recId)) {
                AlertUtil.alertOk(this, "该通知已被发出人删除。", false, new AlertCallback() {

                    @Override
                    public void onOKClicked() {
                        // Removes the entry from the shared notice data before leaving, so the
                        // list does not show a deleted notice.
                        notifyDeleteThisNotice();
                        back();
                    }

                    @Override
                    public void onCancelClicked() {
                    }
                });
            }
            FocusTeachData.getInstance().clearAllData();
            break;
        default:
            break;
        }

    }

    /**
     * 无网络，或者断网、刷新
     * @param type
     */
    private void setupForeground(final ForegroundType type) {
        // Clears earlier foreground views first, so repeated calls never stack views;
        // ForegroundType.NULL falls to the default case and leaves the container empty.
        containerForeground.removeAllViews();
        switch (type) {
        case LOADING:
            containerForeground.addView(CustomView.addLoaddingView(this, containerForeground));
            break;
        case NETERROR:
            containerForeground.addView(CustomView.addWifiOffView(this, containerForeground,
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry: from now on, failures go through the delayed handler path,
                            // the spinner is shown, and the same isNewNotice request as onStart is
                            // sent again.
                            mIsFirstShowOffline = false;
                            setupForeground(ForegroundType.LOADING);
                            mBiz.isNewNotice(recId, noticeType, withdrawn);
                        }
                    }));
            break;
        default:
            break;
        }
    }

    private void showForeground(boolean visible) {
        // Content and foreground are kept mutually exclusive, so exactly one of the two containers
        // is visible after each call.
        if (visible) {
            containerContent.setVisibility(View.GONE);
            containerForeground.setVisibility(View.VISIBLE);
        } else {
            containerContent.setVisibility(View.VISIBLE);
            containerForeground.setVisibility(View.GONE);
        }
    }

    /**
     * 问卷回复提示
     */
    private void notifyJoinThisQuestionnaire() {
        NoticeDataManager.getInstance().setJoinIfExist(recId, noticeId, true, true);
    }

    /**
     * 通知已删除
     */
    private void notifyDeleteThisNotice() {
        NoticeDataManager.getInstance().deleteIfExist(recId, noticeId, true);
    }

    /**
     * 通知已读
     */
    private void notifyReadThisNotice() {
        // isReadIfExist returns null when the list has no such entry. Only an existing unread
        // entry is flipped to read and takes one off the unread counter, so calling this twice, or
        // for a missing entry, leaves the counter unchanged.
        Boolean originalRead = NoticeDataManager.getInstance().isReadIfExist(recId, noticeId, true);
        if (originalRead != null && !originalRead) {
            NoticeDataManager.getInstance().setReadIfExist(recId, noticeId, true, true);
            KeyValueInfoManager.getInstance().addUnreadNotice(-1);
        }
    }

    private void submitAnswersDirectly() {
        // Needs noticeQuestionSubmit to have been set by onClick; a null field would be serialized
        // and posted as it is.
        mBiz.requestPost(new Param("token", MTApplication.getModel().getEduToken()), new Param(
                "json", JSONObject.toJSONString(noticeQuestionSubmit)));
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // The activity is reused for another notice, so the extras, the biz object and resetTimes
        // are renewed and the fetch starts here, since onStart's isFirst guard will not fire
        // again.
        resetTimes = -1;
        mExtras = intent.getExtras();
        read = mExtras.getBoolean("read");
        recId = mExtras.getString("recId");
        withdrawn = mExtras.getBoolean("withdrawn");
        noticeType = mExtras.getInt("noticeType");
        noticeId = mExtras.getString("noticeId");
        mBiz = new NoticeInfoBiz(this);
        mBiz.isNewNotice(recId, noticeType, withdrawn);
    }

    @Override
    public void createInit(Bundle savedInstanceState) {
        // The keyboard is kept hidden on entry, and the progress dialog stays up until
        // onEventMainThread receives its first event.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_noticeinfo);

        showProgressDialogMessage();

        mBiz = new NoticeInfoBiz(this);
        mExtras = getIntent().getExtras();
        read = mExtras.getBoolean("read");
        withdrawn = mExtras.getBoolean("withdrawn");
        recId = mExtras.getString("recId");
        noticeType = mExtras.getInt("noticeType");
        noticeId = mExtras.getString("noticeId");
        // 从通知栏通知过来的，未读取过数据，则取消该通知
        if (!read && recId != null) {
            NotificationBiz.cancelNotificationById(this, recId.hashCode());
        }
        setupViews();
        // Created after setupViews and used only for the delayed offline message from
        // NOTICE_INFO_FAIL.
        mHandler = new MyHandler(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isFirst) {
            isFirst = false;
            // onStart runs after createInit, so mBiz and the extras are ready when this first
            // request is sent.
            mBiz.isNewNotice(recId, noticeType, withdrawn);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from containerWeb before destroy(); pending handler messages are
        // removed so the delayed offline check cannot run against a destroyed activity.
        if (viewWeb != null) {
            containerWeb.removeView(viewWeb);
            viewWeb.removeAllViews();
            viewWeb.destroy();
        }
        TextViewUtil.stopPlayTv();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void setupViews() {
        viewTitle = (TextView) findViewById(R.id.tv_title);

        opBack = (LinearLayout) findViewById(R.id.ll_back);
        opBack.setOnClickListener(this);
        opCommit = (TextView) findViewById(R.id.tv_right);
        opCommit.setOnClickListener(this);
        containerForeground = (LinearLayout) findViewById(R.id.layout_message);
        containerContent = (LinearLayout) findViewById(R.id.noticeinfo_data);
        viewNoticeTitle = (TextView) findViewById(R.id.tv_noticeinfo_head_title);
        viewSenderName = (TextView) findViewById(R.id.tv_noticeinfo_head_sender);
        viewSentDate = (TextView) findViewById(R.id.tv_noticeinfo_head_date);
        viewReceiver = (TextView) findViewById(R.id.tv_noticeinfo_head_receiver);
        viewEndTime = (TextView) findViewById(R.id.tv_noticeinfo_head_endTime);
        viewEndTimeTitle = (TextView) findViewById(R.id.notice_endtime_title);
        containerWeb = (LinearLayout) findViewById(R.id.ll_iv_noticeinfo_show);
        // The WebView is built in code and added to containerWeb; onDestroy removes and destroys
        // this same instance.
        viewWeb = new WebView(this);
        containerWeb.addView(viewWeb);

        paddingBelowTitle = findViewById(R.id.view_padding_below_title);
        viewAlertOthersCommit = (RelativeLayout) findViewById(R.id.rl_notice_questionnaire_others_commit_alert);
        viewAlertContent = (TextView) findViewById(R.id.tv_questionnaire_hint);
        opRemoveAlert = (LinearLayout) findViewById(R.id.ll_remove_hint);

        viewWeb.setHorizontalScrollBarEnabled(false);
        viewWeb.setVerticalScrollBarEnabled(false);
        viewWeb.setSaveEnabled(false);
        WebSettings ws = viewWeb.getSettings();
        // Wide viewport with overview mode scales the notice HTML to the screen width; JavaScript
        // must be on for the "Android" bridge and the scripts injected after loading.
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setJavaScriptEnabled(true);
        containerEndTime = (LinearLayout) findViewById(R.id.layout_noticeinfo_endTime);
        viewOverdueTip = (LinearLayout) findViewById(R.id.activity_noticeinfo_endtime_tip);

        containerQuestionnaire = (LinearLayout) findViewById(R.id.activity_noticeinfo_questionLayout);

        setupTitle();
    }

    private void setupTitle() {
        // Only flag 2 sets a title here, chosen from the noticeType extra; other flags keep the
        // layout's title until initData sets one from the loaded notice.
        int flag = mExtras.getInt("flag");
        switch (flag) {
        case 2:
            if (NoticeType.QUESTIONNAIRE.value() == mExtras.getInt("noticeType")) {
                viewTitle.setText("问卷调查");
            } else {
                viewTitle.setText("通知");
            }
            break;
        default:
            break;
        }
    }

    private boolean needShowTipsBelowTitle(NoticeInfo noticeInfo) {
        Log.d("noticeInfo", "myUserId = '" + MTApplication.getModel().getUserId()+"'");
        // True only for notice type "2" whose latest submitter id is non-empty and differs from
        // the current user; for example, latestUserId "u1" with current user "u2" gives true,
        // while a null or empty id gives false.
        return (noticeInfo.getNoticeType().equals("2") && noticeInfo.getLatestUserId() != null
                && !noticeInfo.getLatestUserId().equals("") && !noticeInfo.getLatestUserId()
                .equals(MTApplication.getModel().getUserId()));
    }

    private void showOthersCommitHint(final String userPhone, boolean show) {
        // The banner takes the place of the padding view below the title; tapping its close area
        // calls this method again with show false, which restores the padding.
        if (show) {
            String others_commit_thanks = getString(R.string.notice_questionnaire_others_commit_thanks);
            String commit_content = "";

            if (userPhone == null || userPhone.equals("")) {
                commit_content = "其他家长已提交了问卷。";
            } else {
                commit_content = String.format(others_commit_thanks, userPhone);
            }
            viewAlertContent.setText(commit_content);
            viewAlertOthersCommit.setVisibility(View.VISIBLE);
            paddingBelowTitle.setVisibility(View.GONE);
            opRemoveAlert.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOthersCommitHint(userPhone, false);
                }
            });
        } else {
            viewAlertOthersCommit.setVisibility(View.GONE);
            paddingBelowTitle.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("JavascriptInterface")
    private void initData(NoticeInfo noticeInfo) {
        // The local noticeType shadows the field and comes from the loaded notice, not from the
        // extras; an unparsable value stays 0 and takes the plain-notice branch.
        if (mExtras != null) {
            int noticeType = 0;
            try {
                noticeType = Integer.parseInt(noticeInfo.getNoticeType());
            } catch (Exception e) {
                // 类型无法解析时按普通通知处理
            }
            if (NoticeType.QUESTIONNAIRE.value() == noticeType) {

                viewTitle.setText("问卷调查");
                opCommit.setVisibility(View.VISIBLE);
                // "join" true means this user has already answered, so the button edits the
                // answers instead of making a first submission.
                if (!mExtras.getBoolean("join")) {
                    mOperationType = OperationType.COMMIT;
                    opCommit.setText("提交");
                } else {
                    mOperationType = OperationType.MODIFY;
                    opCommit.setText("修改");
                }

                containerEndTime.setVisibility(View.VISIBLE);
                Date endTime = new Date(noticeInfo.getEndTime());
                String endTimeStr = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(endTime);
                viewEndTime.setText(endTimeStr);
                long endTime1 = noticeInfo.getEndTime();
                long ntpTime;
                // The deadline is compared with the time from the SDK service, falling back to the
                // device clock on RemoteException. For example, endTime 1700 against 1600 keeps
                // submitting open, while an equal or later current time shows the overdue state.
                try {
                    ntpTime = MtSdkServiceManager.getSdkService().syncGetNtpTime();
                    Log.d("ntp", new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(ntpTime));
                } catch (RemoteException e) {
                    e.printStackTrace();
                    ntpTime = new Date().getTime();
                }
                if (endTime1 > ntpTime) {
                    viewOverdueTip.setVisibility(View.GONE);

                    opCommit.setVisibility(View.VISIBLE);
                } else {
                    viewOverdueTip.setVisibility(View.VISIBLE);

                    opCommit.setVisibility(View.INVISIBLE);
                    viewEndTimeTitle.setTextColor(getResources().getColor(
                            R.color.noticeinfo_endtime_over));
                    viewEndTime.setTextColor(getResources().getColor(
                            R.color.noticeinfo_endtime_over));
                }
            } else {
                opCommit.setVisibility(View.INVISIBLE);
                containerEndTime.setVisibility(View.GONE);
                viewOverdueTip.setVisibility(View.GONE);
                viewTitle.setText("通知");
            }
            // When another parent answered last, the banner is shown and the local entry is marked
            // as answered as well.
            if (needShowTipsBelowTitle(noticeInfo)) {
                showOthersCommitHint(noticeInfo.getLatestUserPhone(), true);
                notifyJoinThisQuestionnaire(); // 将问卷修改为已回复（台前修改）
            } else {
                showOthersCommitHint(null, false);
            }
            viewNoticeTitle.setText(noticeInfo.getTitle());
            viewSenderName.setText(noticeInfo.getSenderName());
            long publishTime = noticeInfo.getPublishTime();
            Date time = new Date(publishTime);
            String date = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(time);
            viewSentDate.setText(date);
            StringBuffer receiverName = new StringBuffer();
            if (noticeInfo.getAppUsers() != null) {
                // Receiver names are joined with a trailing space, and the last character is then
                // cut; for example, "A", "B" give "A B " and then "A B". An empty list leaves the
                // receiver view unchanged.
                for (int i = 0; i < noticeInfo.getAppUsers().size(); i++) {
                    receiverName.append(noticeInfo.getAppUsers().get(i).getUserRealName())
                            .append(" ");
                }
                int receiverNameLength = receiverName.length();
                if (receiverNameLength > 0) {
                    viewReceiver.setText(receiverName.substring(0, receiverNameLength - 1));
                }
            }

            ArrayList<String> fileIds = (ArrayList<String>) noticeInfo.getFileIds();
            // Each call registers a new "Android" interface carrying this notice's file ids and a
            // new client before loading. The base URL makes relative paths in the notice HTML
            // resolve against the configured server.
            viewWeb.addJavascriptInterface(new MyJavaScriptInterface(this, fileIds), "Android");
            viewWeb.setWebViewClient(new MyWebViewClient());
            viewWeb.loadDataWithBaseURL(APPConfiguration.getFocusteachURL() + "/",
                    noticeInfo.getNoticeHtml(), "text/html", "utf-8", null);

            String recId = mExtras.getString("recId");
            // The biz object builds the question widgets into containerQuestionnaire; onClick
            // later reads the answers back through mBiz.getNoticeQuestionSubmits.
            mBiz.addQuestionView(containerQuestionnaire, noticeInfo, recId);
        }
    }

    /**
     * Description:调整Webview的高度，查看完整内容，必须加上，因为onPageFinished回调不是每次都触发
     */
    private void webViewResize() {
        // Works by calling the page's "Android.resize" bridge method, which resets the WebView
        // height to WRAP_CONTENT; below KitKat nothing is done.
        if (VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            viewWeb.loadUrl("javascript:Android.resize()");
        }
    }

    /**
     * Description:解决webview被反馈函数拦截无效的问题
     */
    private void addFeedBackListner() {
        // Every anchor with a data-feedback attribute gets a no-op href and an onclick that passes
        // the attribute value to Android.feedback, so those links never reach
        // shouldOverrideUrlLoading. The anchors must already exist, so this runs from
        // onPageFinished.
        viewWeb.loadUrl("javascript:(function(){"
                + "var objs = document.getElementsByTagName(\"a\"); " + "for(var i=0;i<objs.length;i++)  "
                + "{    " + "if (objs[i].attributes[\"data-feedback\"])    " + "{        "
                + "objs[i].href=\"javascript:void(0);\";        " + "objs[i].onclick=function()  "
                + "        {               "
                + "Android.feedback(this.attributes[\"data-feedback\"].nodeValue);          "
                + "}      "
                + "}" + "}" + "})()");
    }

    /**
     * WebView相关方法
     */
    private class MyWebViewClient extends WebViewClient {

        // 处理少量图片加载不出
        @Override
        @SuppressLint("NewApi")
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public WebResourceResponse shouldInterceptRequest(WebView view,
                final WebResourceRequest request) {
            // Requests are matched by the last path segment, so "a/b/x.jpg" is looked up as
            // "x.jpg". Loading placeholders come from assets, favicon requests get an empty
            // response, and other URLs are served from the image loader's memory cache, then its
            // disk cache.
            WebResourceResponse response = null;
            String url = request.getUrl().toString();
            String[] urlDir = url.split("/");
            String fileName = urlDir[urlDir.length - 1];
            Log.d("noticeInfo", "interceptRequest fileName=" + fileName);
            if (fileName.equals("loading.gif")) {
                try {
                    InputStream is = getAssets().open("images/common_pic_loading.png");
                    response = new WebResourceResponse("image/png", "utf-8", is);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (fileName.equals("loadingFail.png")) {
                try {
                    InputStream is = getAssets().open("images/common_pic_loading_failure.png");
                    response = new WebResourceResponse("image/png", "utf-8", is);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (fileName.equals("favicon.ico")) {
                response = new WebResourceResponse(null, null, null);
                return response;
            } else {
                // The memory key combines the URL with the screen size from getMaxImageSize, so a
                // bitmap cached under another size is missed here and the disk cache is tried
                // next.
                String memoryKey = MemoryCacheUtils.generateKey(url, getMaxImageSize());
                Bitmap bm = ImageLoader.getInstance().getMemoryCache().get(memoryKey);
                File imgFile = ImageLoader.getInstance().getDiskCache().get(url);
                if (bm != null) {
                    InputStream is = BitmapToStream(bm);
                    response = new WebResourceResponse("image/jpeg", "utf-8", is);
                    return response;
                }
                if (imgFile != null && imgFile.exists()) {
                    try {
                        InputStream is = new FileInputStream(imgFile);
                        response = new WebResourceResponse("image/jpeg", "utf-8", is);
                        return response;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            // With no match, or when an asset failed to open, the default handling applies;
            // WebViewClient's default for this overload calls the String overload below with the
            // same URL.
            return response != null? response: super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Same mapping as the request-based overload; here the asset placeholders are served
            // only on KitKat and newer, and returning null lets the WebView load the URL itself.
            Log.d("noticeInfo", "interceptRequest url=" + url);
            WebResourceResponse response = null;
            String[] urlDir = url.split("/");
            String fileName = urlDir[urlDir.length-1];
            Log.d("noticeInfo", "interceptRequest fileName=" + fileName);
            if (fileName.equals("loading.gif")) {
                if (VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    try {
                        InputStream is = getAssets().open("images/common_pic_loading.png");
                        response = new WebResourceResponse("image/png", "utf-8",is);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }else if (fileName.equals("loadingFail.png")) {
                if (VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    try {
                        InputStream is = getAssets().open("images/common_pic_loading_failure.png");
                        response = new WebResourceResponse("image/png", "utf-8",is);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }else if (fileName.equals("favicon.ico")) {
                response = new WebResourceResponse(null, null, null);
                return response;
            } else {
                String memoryKey = MemoryCacheUtils.generateKey(url, getMaxImageSize());
                Bitmap bm = ImageLoader.getInstance().getMemoryCache().get(memoryKey);
                File imgFile = ImageLoader.getInstance().getDiskCache().get(url);
                if (bm != null) {
                    InputStream is = BitmapToStream(bm);
                    response = new WebResourceResponse("image/jpeg", "utf-8", is);
                    return response;
                }
                if (imgFile != null&&imgFile.exists()) {
                    try {
                        InputStream is = new FileInputStream(imgFile);
                        response = new WebResourceResponse("image/jpeg", "utf-8", is);
                        return response;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            return response != null? response:null;
        }

        private ImageSize getMaxImageSize() {
            // Uses the full screen width and height in pixels, which must match the size used when
            // building memory-cache keys.
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            return new ImageSize(width, height);
        }

        private InputStream BitmapToStream(Bitmap bm) {
            // 将b转成输入流
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
            InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
            return isBm;
        }

        //加载每个URL的回调
        @Override
        public void onLoadResource(WebView view, String url) {
            // Every resource URL the page loads is handed to the image loader with memory and disk
            // caching on, which fills the caches that shouldInterceptRequest reads on later loads.
            Log.d("noticeInfo", "onLoadResource url=" + url);
            // 缓存WebView图片
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener());

        }
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation leaves the app through an ACTION_VIEW intent, and returning true
            // keeps the WebView on the notice; when no app can handle the URL, nothing happens.
            Log.d("noticeInfo", "shouldOverrideUrlLoading url=" + url);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after the page is ready, so the resize call and the feedback script find the
            // loaded DOM.
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
            Log.d("noticeInfo", "onPageFinished url=" + url);
            webViewResize();
            addFeedBackListner();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Exposed to the page as "Android". WebView calls these methods off the UI thread, which is
     * why resize posts its view change with runOnUiThread.
     */
    public class MyJavaScriptInterface {

        private Context context;
        private ArrayList<String> fileIds;

        public MyJavaScriptInterface(Context context, ArrayList<String> fileIds) {
            this.context = context;
            this.fileIds = fileIds;
        }

        /**
         * 点击图片后触发，打开图片浏览
         */
        @JavascriptInterface
        public void openImage(String img) {
            // The starting image id is the last path segment of the clicked image URL, for example
            // "files/abc" gives "abc". The viewer gets the notice's full fileIds list, and nothing
            // opens when the list is null or empty.
            if (fileIds != null && fileIds.size() != 0) {
                Intent it = new Intent();
                Bundle bd = new Bundle();
                String[] levels = img.split("/");
                String firstImgId = levels[levels.length - 1];
                bd.putString("firstFileId", firstImgId);
                bd.putStringArrayList("fileIds", fileIds);
                it.putExtras(bd);
                it.setClass(context, DownloadImgActivity.class);
                context.startActivity(it);
            }
        }

        @JavascriptInterface
        public void openImageAlbum(String imgFileId) {
            // Same as openImage, but the page passes the file id directly instead of a URL.
            if (fileIds != null && fileIds.size() != 0) {
                Intent it = new Intent();
                Bundle bd = new Bundle();
                bd.putString("firstFileId", imgFileId);
                bd.putStringArrayList("fileIds", fileIds);
                it.putExtras(bd);
                it.setClass(context, DownloadImgActivity.class);
                context.startActivity(it);
            }
        }

        /**
         * Description:调整Webview的高度，查看完整内容，必须加上，因为onPageFinished回调不是每次都触发
         */
        @JavascriptInterface
        public void resize() {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // MATCH_PARENT width with WRAP_CONTENT height makes the WebView measure again
                    // to its current content height.
                    LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    viewWeb.setLayoutParams(lp);
                }
            });
        }

        @JavascriptInterface
        public void feedback(String s) {
            // Opens feedback with the link's data-feedback value as "suggestion" and the first
            // receiver's user id as "studentId" when receivers exist; it reads the activity's
            // current noticeInfo.
            Log.d("noticeInfo", "feedback params=" + s);
            Intent it = new Intent();
            Bundle bd = new Bundle();
            it.setClass(context, FeedbackActivity.class);
            bd.putString("suggestion", s);
            bd.putString("isFromNotice", "true");
            if (noticeInfo.getAppUsers() != null && noticeInfo.getAppUsers().size() != 0) {
                bd.putString("studentId", noticeInfo.getAppUsers().get(0).getUserId());
            }
            it.putExtras(bd);
            context.startActivity(it);

        }
    }

    /**
     * @Description: 点击后进行sumbit操作
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_back:
            back();
            break;
        case R.id.tv_right:
            // An empty or missing answer set only shows a toast. A partial set asks for
            // confirmation, listing the unanswered questions, and a complete set proceeds at once.
            // Either path stores the answers and calls mBiz.checkOtherParentAnswers with the
            // notice's updateTime and endTime.
            final NoticeQuestionSubmit noticeQuestionSubmit = mBiz.getNoticeQuestionSubmits();

            boolean empty = noticeQuestionSubmit == null
                    || noticeQuestionSubmit.getNoticeQuestions().size() == 0;

            if (empty) {
                DialogMessage.showToastFail(this, R.string.unanswer);
            } else {
                if (noticeQuestionSubmit.getNoticeQuestions().size() != noticeInfo.getQuestions()
                        .size()) {
                    // For example, 5 questions with 3 answered gives 2 for the count in the
                    // prompt.
                    int unanswerNum = noticeInfo.getQuestions().size()
                            - noticeQuestionSubmit.getNoticeQuestions().size();
                    String noticeContent = createNoticeContent(unanswerNum,
                            noticeQuestionSubmit.getNoticeQuestions(), noticeInfo.getQuestions());
                    AlertUtil.alertOKAndCancel(this, noticeContent, true, new AlertCallback() {
                        @Override
                        public void onOKClicked() {
                            // The answers are stored only once the user confirms, so cancelling
                            // keeps any earlier noticeQuestionSubmit; this path always shows the
                            // submitting text, whatever the operation type.
                            NoticeInfoActivity.this.noticeQuestionSubmit = noticeQuestionSubmit;
                            TurnMessageUtil.showTurnMessage(R.string.notice_questionnaire_submitting,
                                    NoticeInfoActivity.this);
                            mBiz.checkOtherParentAnswers(recId, noticeInfo.getUpdateTime(),
                                    noticeInfo.getEndTime());
                        }
                        @Override
                        public void onCancelClicked() {
                        }
                    });
                } else { // 已全部答题
                    this.noticeQuestionSubmit = noticeQuestionSubmit;
                    // 提交或修改
                    if (mOperationType == OperationType.COMMIT) {
                        TurnMessageUtil.showTurnMessage(R.string.notice_questionnaire_submitting,
                                this);
                    } else if (mOperationType == OperationType.MODIFY) {
                        TurnMessageUtil.showTurnMessage(R.string.notice_questionnaire_revising,
                                this);
                    }
                    mBiz.checkOtherParentAnswers(recId, noticeInfo.getUpdateTime(),
                            noticeInfo.getEndTime());
                }
            }

            break;
        default:
            break;
        }
    }

    /**
     * 创建通知内容
     *
     * @param unanswerNum
     * @param noticeQuestions
     * @param questions
     */
    private String createNoticeContent(int unanswerNum, List<NoticeQuestionResults> noticeQuestions,
            List<Question> questions) {
        // Fills the format_notice_content string with the unanswered count and the index list from
        // getUnanswerIndex.
        String unanswerIndex = getUnanswerIndex(noticeQuestions, questions);
        String format = getString(R.string.format_notice_content);
        return String.format(format, unanswerNum, unanswerIndex);
    }

    /**
     * 获取未回答的序号
     *
     * @param noticeQuestions
     * @param questions
     */
    private String getUnanswerIndex(List<NoticeQuestionResults> noticeQuestions,
            List<Question> questions) {
        // Questions are matched to answers by questionId. Unanswered indices are joined with "/",
        // the third one gets "...." and ends the scan, and the last character is then cut. For
        // example, unanswered 2 and 4 give "2/4/" and then "2/4"; unanswered 1, 2, 3 and 5 give
        // "1/2/3...." and then "1/2/3...".
        StringBuilder sb = new StringBuilder();
        int temp = 0;
        for (Question noticeQuestion : questions) {
            boolean isHasNoticeQuestion = false;
            for (NoticeQuestionResults noticeQuestionResult : noticeQuestions) {
                if (noticeQuestion.getQuestionId().equals(noticeQuestionResult.getQuestionId())) {
                    isHasNoticeQuestion = true;
                    break ;
                }
            }

            if (!isHasNoticeQuestion) {
                if (++temp >= 3) {
                    sb.append(noticeQuestion.getQuestionIndex()+"....");
                    break ;
                }else {
                    sb.append(noticeQuestion.getQuestionIndex()+"/");
                }
            }
        }
        String questionStr = sb.substring(0,sb.length()-1);
        return questionStr;
    }

    static class MyHandler extends Handler {
        /**
         * Holds the activity weakly, so a pending delayed message does not keep a finished
         * activity in memory.
         */
        WeakReference<Activity> mActRef;

        MyHandler(Activity act) {
            mActRef = new WeakReference<Activity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 便于回收
            NoticeInfoActivity act = (NoticeInfoActivity)mActRef.get();
            if (act != null) {
                // Only message 402, posted from NOTICE_INFO_FAIL, is handled, and the error view
                // is shown only when no notice has been displayed.
                if (msg.what == 402) {
                    if (act.noticeInfo == null) {
                        act.setupTitle();
                        act.setupForeground(ForegroundType.NETERROR);
                        act.showForeground(true);
                    }
                }
            }
        }
    }

    public void back() {
        // Flag 0 pops the activity stack back to MenuActivity and asks it to show fragment 2; any
        // other flag only finishes this screen.
        int flag = mExtras.getInt("flag");
        Activity mLastActivity;
        switch (flag) {
        case 0:
            ActivityManager.getInstance().popToActivity(MenuActivity.class.getName());
            mLastActivity = ActivityManager.getInstance().getLastActivity();
            if (mLastActivity != null && mLastActivity instanceof MenuActivity) {
                ((MenuActivity) mLastActivity).showFragment(2);
            }
            break;
        default:
            break;
        }
        finish();

    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through back(), so the flag-based navigation applies there
        // too.
        back();
    }

    @Override
    public String getName() {
        return "通知详情";
    }

    /**
     * Chosen in initData from the "join" extra; it only changes the progress and toast texts of
     * the submit flow.
     */
    enum OperationType {
        COMMIT,
        MODIFY
    }
}
