/*
 * Drives the notice and questionnaire detail screen and submits questionnaire answers. init reads
 * the launch bundle and clears the matching system notification. initData then shows the notice
 * cached on disk and asks the server for a newer copy, and each fresh copy is cached again and
 * redrawn by refreshNoticeDataToUi. mNoticeValueEntity is the notice on screen, and
 * mOperationType, set while drawing it, tells the submit path whether it is a first commit or an
 * edit. Submitting runs in this order: checkSubmitQuestion builds answers from mSubmitList,
 * checkOtherParentSubmit checks the network, checkOtherParentAnswers checks the deadline and the
 * server, and submitQuestion posts the answers.
 */
package com.prirator.android.mt.parent.biz.main.notice;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.main.NoticeDetailValueEntity;
import com.prirator.android.mt.parent.bean.main.Receiver;
import com.prirator.android.mt.parent.bean.notice.Answer;
import com.prirator.android.mt.parent.bean.notice.NoticeQuestionResults;
import com.prirator.android.mt.parent.bean.notice.NoticeQuestionSubmit;
import com.prirator.android.mt.parent.bean.notice.Question;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.bridge.cache.KeyValueDiskCache;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefUnreadcount;
import com.prirator.android.mt.parent.bridge.notification.NotificationManager;
import com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.function.edge.EdgeFactory;
import com.prirator.android.mt.parent.util.TimeHelper;
import com.prirator.android.mt.parent.util.taskmanage.NoticeDataManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class NoticeDetailPresenter extends BasePresenter<INoticeDetailView> {
    /**
     * Logger tagged with this class.
     */
    private L mL = new L(NoticeDetailPresenter.class);
    /**
     * Notice currently shown; it stays null until a cache entry parses or the server answers, and
     * many public methods read it without a null check.
     */
    private NoticeDetailValueEntity mNoticeValueEntity;
    /**
     * Receipt id from the bundle; it keys both the disk cache and the notification id through its
     * hashCode.
     */
    private String mRecId;
    /**
     * Read flag from the bundle; it only decides which notifications init cancels and is passed
     * through to refreshNoticeDataToUi.
     */
    private boolean mHasRead;
    private int mNoticeType;
    /**
     * Whether the user already answered the questionnaire, from the bundle; refreshNoticeDataToUi
     * turns it into COMMIT or MODIFY.
     */
    private boolean mJoin;
    /**
     * Answer object the view builds; getNoticeQuestionSubmits writes answers into it and
     * submitQuestion posts it as JSON.
     */
    private NoticeQuestionSubmit mNoticeQuestionSubmit;
    /**
     * Only passed on to the view when the question views are rebuilt.
     */
    private String mOldSubmitString = "";
    private NotificationManager mNotificationMgr;

    private SubmitQuestionCallBack mSubmitCallBack;
    private String mNoticeId;
    /**
     * Set when the notice was withdrawn; initData then deletes it locally instead of requesting
     * it.
     */
    private boolean mWithDrawn;
    /**
     * COMMIT for a first submission and MODIFY for an edit; chosen in refreshNoticeDataToUi and
     * read by every submit step to pick messages. It stays null for non-questionnaire notices.
     */
    private Constants.QuestionOperationType mOperationType;

    /**
     * Set when the screen was opened from a notification; it widens the notification cancel and
     * triggers the unread refresh event.
     */
    private boolean mIsFromNotification;

    // 用来记录每次问卷回答的问题
    private List<Map<String, List<Map<String, String>>>> mSubmitList = new ArrayList<Map<String, List<Map<String, String>>>>();

    /**
     * Must be set before checkSubmitQuestion runs, because getNoticeQuestionSubmits and
     * submitQuestion use it without a null check.
     */
    public void setmNoticeQuestionSubmit(NoticeQuestionSubmit mNoticeQuestionSubmit) {
        this.mNoticeQuestionSubmit = mNoticeQuestionSubmit;
    }

    /**
     * Each element maps a question id to its option entries, read by the keys questionType,
     * optionId, answer and optionType; getNoticeQuestionSubmits turns these into Answer objects.
     */
    public void setmSubmitList(List<Map<String, List<Map<String, String>>>> mSubmitList) {
        this.mSubmitList = mSubmitList;
    }

    /**
     * Progress and result hooks for the submit flow; the int arguments are string resource ids,
     * and submitNeedConfirm receives the server's response text.
     */
    public static interface SubmitQuestionCallBack {
        void onSubmiting(int clickEvent);

        void submitFail(int msgId);

        void submitSuccess(int msgId);

        void submitNeedConfirm(String hint);
    }

    /**
     * The notification manager is fetched here so init can cancel notifications at once.
     */
    public NoticeDetailPresenter(boolean isMainThread, SubmitQuestionCallBack callBack) {
        super(isMainThread);
        this.mSubmitCallBack = callBack;
        mNotificationMgr = NotificationManager.getInstance(mAppContext);
    }

    /**
     * Reads every screen parameter with a safe default, so a missing recId becomes "" and initData
     * then stops without loading. The view must already be attached, because the title is set
     * without a null check.
     */
    public void init(Bundle bundle) {
        mRecId = bundle.getString("recId", "");
        mHasRead = bundle.getBoolean("read", false);
        mNoticeType = bundle.getInt("noticeType", -1);
        mNoticeId = bundle.getString("noticeId", "");
        mWithDrawn = bundle.getBoolean("withDrawn", false);
        mIsFromNotification = bundle.getBoolean("isFromNotification", false);
        mJoin = bundle.getBoolean("join", false);

        // Opening from a notification clears all notifications. An unread notice clears only its
        // own, whose id is the recId hashCode.
        if (mIsFromNotification) {
            mNotificationMgr.cancelAllNotifications();
        } else if(!mHasRead) {
            mNotificationMgr.cancelNotificaitonById( mRecId.hashCode());
        }

        if (mNoticeType == Constants.NoticeType.QUESTIONNAIRE.value()) {
            mvpView.setTitle(getStringByStrId(R.string.notice_question));
        } else {
            mvpView.setTitle(getStringByStrId(R.string.notice));
        }

        // The title above is set before loading so the screen has a heading while the notice is
        // fetched.
        initData(mRecId, mHasRead, mNoticeType, mNoticeId, mWithDrawn, mJoin);

    }

    /**
     * Returns the user id of the first entry in the notice's app users, or "" when there is no
     * notice or the list is empty.
     */
    public String getStudentId() {
        if (GeneralUtils.isNotNull(mNoticeValueEntity) && null != mNoticeValueEntity.getAppUsers()
                && !mNoticeValueEntity.getAppUsers().isEmpty()) {
            return mNoticeValueEntity.getAppUsers().get(0).getUserId();
        }
        return "";
    }

    public String getmNoticeId() {
        return mNoticeId;
    }

    /**
     * Requests the notice again with the current update time; onSuccessful ignores the reply when
     * the update time is unchanged. It needs a notice already loaded.
     */
    public void resetNoticeDetail() {
        requestGetServerNoticeInfo(mNoticeValueEntity.getRecId(), "" + mNoticeValueEntity.getUpdateTime());
    }
    /**
     * Shows the cached copy first, then decides whether a server request is still needed, using
     * "0" as the update time when nothing usable is cached.
     */
    private void initData(String recId, boolean isRead, int noticeType, String noticeId, boolean withDrawn,
            boolean join) {

        if (TextUtils.isEmpty(recId)) {
            return;
        }

        if (null != mvpView) {
            mvpView.showLoadingNotice();
        }

        // 读取缓存
        String strNotice = getLocalCacheNoticeInfo(recId);
        // Nothing cached: a withdrawn notice is only deleted and reported, and any other notice is
        // fetched in full.
        if (TextUtils.isEmpty(strNotice)) {
            if (withDrawn) {
                noticeInfoDelete(recId, noticeId);
                return;
            }
            requestGetServerNoticeInfo(recId, "0");
        }
        // 缓存中有数据
        else {
            // 首先使用缓存展示
            mNoticeValueEntity = GsonHelper.toType(strNotice, NoticeDetailValueEntity.class);
            // The cache entry failed to parse, so it is handled like a first visit with update
            // time "0".
            if (null == mNoticeValueEntity) {
                // 仍然按照第一次进入来对待
                requestGetServerNoticeInfo(recId, "0");
                return;
            }
            refreshNoticeDataToUi(mNoticeValueEntity, isRead, join);

            // 收到撤回的消息，本地有缓存，刷新界面，通知用户
            if (withDrawn) {
                noticeInfoDelete(recId, noticeId);
                return;
            }
            // Normal and system notices are taken as final once cached; other types are asked for
            // again with the cached update time.
            if (!alwaysNeedUpdate(noticeType)) {
                return;
            }

            // 再请求服务器
            requestGetServerNoticeInfo(recId, "" + mNoticeValueEntity.getUpdateTime());
        }

        return;
    }

    /**
     * Forces a request with update time "0". The reply still skips the redraw if its update time
     * equals the one on screen.
     */
    public void doRefresh() {
        requestGetServerNoticeInfo(mRecId, "0");
    }

    /**
     * Marks the notice read, sets up the questionnaire button and deadline state, then fills every
     * field of the detail view. mNoticeValueEntity must already be set because the overdue branch
     * writes to it.
     */
    private void refreshNoticeDataToUi(final NoticeDetailValueEntity entity, boolean isRead, boolean join) {
        // 界面退出，业务回调，不与UI交互
        if (null == mvpView) {
            return;
        }

        // 检测是否是由未读到已读，未读未读的话，需要递减
        Boolean isRead1 = NoticeDataManager.getInstance(MTApplication.getContext()).isReadIfExist(entity.getRecId(),
                entity.getNoticeId(), true);
        if (isRead1 != null && false == isRead1.booleanValue()) {
            EdgeFactory.getInstance().updateEdgeUnreadNumByIncreatment(1, -1,
                    FTSharedPrefUnreadcount.NOTICE_UNREAD_COUNT);
        }
        // 无论本地有无，均设为已读
        NoticeDataManager.getInstance(MTApplication.getContext()).setReadIfExist(entity.getRecId(),
                entity.getNoticeId(), true, true);

        if (null == entity) {
            return;
        }
        mvpView.showLoadNoticeSuccess();

        if (entity.getNoticeType() == Constants.NoticeType.QUESTIONNAIRE.value()) {
            mvpView.setTitle(getStringByStrId(R.string.notice_question));
            mvpView.setOpeCommitVisiable(View.VISIBLE);

            // Not joined means COMMIT and joined means MODIFY. The enabled state set here is
            // overwritten below by the deadline check.
            if (join == false) {
                mvpView.setOpeCommitText(getStringByStrId(R.string.notice_question_commit));
                mvpView.setOpeCommitEnable(false);
                mOperationType = Constants.QuestionOperationType.COMMIT;
            } else {
                mvpView.setOpeCommitEnable(true);
                mOperationType = Constants.QuestionOperationType.MODIFY;
                mvpView.setOpeCommitText(getStringByStrId(R.string.notice_question_edit));
            }

         // 设置deadLine时间
            long endTime = entity.getEndTime();
            mvpView.setEndTimeContainerVisiable(View.VISIBLE);
            mvpView.setEndTimeText(mAppContext.getString(R.string.task_deadline)
                    + TimeHelper.getFormatTime(endTime, "MM-dd HH:mm"));
            // The deadline is compared against NTP time from the SDK service when it is bound, and
            // against the device clock otherwise or when the remote call fails.
            long currentTime = 0;
            try {
                if (MtSdkServiceManager.getSdkService() != null) {
                    currentTime = MtSdkServiceManager.getSdkService().syncGetNtpTime();
                }else{
                    currentTime = new Date().getTime();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                currentTime = new Date().getTime();
            }
            // The deadline counts as passed when it equals the current time; for example, endTime
            // 1000 against currentTime 1000 takes the overdue branch and disables the button.
            if (endTime > currentTime) {
                // 未过期
                mvpView.setOverDueTipVisiable(View.GONE);
                mvpView.setOpeCommitEnable(true);
            } else {
                mNoticeValueEntity.setOverDue(true);
                mvpView.setOverDueTipVisiable(View.VISIBLE);
                mvpView.setOpeCommitEnable(false);
                mvpView.setEndTimeTitleColor(getColorById(R.color.noticeinfo_endtime_over));
                mvpView.setEndTimeTextColor(getColorById(R.color.noticeinfo_endtime_over));
            }

        } else {
            mvpView.setOpeCommitVisiable(View.GONE);
            mvpView.setEndTimeContainerVisiable(View.GONE);
            mvpView.setOverDueTipVisiable(View.GONE);
            mvpView.setTitle(getStringByStrId(R.string.notice));
        }

        // Shows the hint that another parent has answered, and records locally that this
        // questionnaire has been joined.
        if (needShowTipsBelowTitle(entity)) {
            showOthersCommitHint(entity.getLatestUserPhone(), true);
            notifyJoinThisQuestionnaire(entity.getRecId(), entity.getNoticeId());
        } else {
            mvpView.setViewAlertOthersCommitVisiable(View.GONE);
        }

        // UI刷新内容
        mvpView.showNoticeDeadSummary();

        mvpView.setViewNoticeTitle(entity.getTitle());
        mvpView.setViewSenderName(entity.getSenderName());
        String sentDateStr = TimeHelper.formatDateAndWeek(entity.getPublishTime());
        mvpView.setViewSentDate(sentDateStr);

        // The same receiver string feeds both the detail line and the summary sentence.
        String receiverNames = getReceiverNames(entity);
        mvpView.setViewReceiver(receiverNames);

        // 加载摘要信息
        String sentDateForSummeryStr = TimeHelper.getFormatTime(entity.getPublishTime(), "MM月dd日");
        mvpView.setSummaryText(entity.getSenderName() + " " + mAppContext.getString(R.string.send_to) + " "
                + receiverNames + " " + sentDateForSummeryStr);

        // With a media file id the view also gets that id alongside the HTML.
        if (GeneralUtils.isNullOrEmpty(entity.getMediaFileId())) {
            mvpView.loadNoticeHtmlContent(entity.getNoticeHtml());
        } else {
            mvpView.loadNoticeHtmlContent(entity.getNoticeHtml(), entity.getMediaFileId());
        }

        // Rebuilds the question views from the entity and the current answer state, so earlier
        // answers come back after a refresh.
        mvpView.addQuestionView(entity, mOldSubmitString, mNoticeQuestionSubmit, mSubmitList);
    }

    /**
     * Needs mNoticeValueEntity loaded, since the end time is read without a null check.
     */
    public void showDeadLineSummaryText() {
        if (mvpView != null) {
            mvpView.setEndTimeText(mAppContext.getString(R.string.task_deadline)
                    + TimeHelper.formatDateAndWeek(mNoticeValueEntity.getEndTime()));
        }
    }

    /**
     * Produces the same text as showDeadLineSummaryText.
     */
    public void showDeadLineDetailText() {
        if (mvpView != null) {
            mvpView.setEndTimeText(mAppContext.getString(R.string.task_deadline)
                    + TimeHelper.formatDateAndWeek(mNoticeValueEntity.getEndTime()));
        }
    }

    /**
     * Joins the real names of the app users with single spaces and cuts the trailing space; for
     * example, two users "A" and "B" build "A B " and return "A B". A null user list returns "".
     */
    private String getReceiverNames(NoticeDetailValueEntity entity) {
        StringBuffer sb = new StringBuffer();
        if (null != entity.getAppUsers()) {

            for (int i = 0; i < entity.getAppUsers().size(); i++) {
                sb.append(entity.getAppUsers().get(i).getUserRealName());
                sb.append(" ");
            }

            int len = sb.length();
            if (len > 0) {
                len = len - 1;
                return sb.substring(0, len);
            }
        }
        return "";
    }

    /**
     * With no phone number a generic hint is shown; otherwise the number is formatted into the
     * thank-you string.
     */
    private void showOthersCommitHint(@Nullable String phoneNum, boolean visiable) {
        if (null == mvpView) {
            return;
        }
        if (visiable) {
            String contentstr = "";
            if (TextUtils.isEmpty(phoneNum)) {
                contentstr = getStringByStrId(R.string.other_parent_has_submit_question);
            } else {
                contentstr = getStringWithText(R.string.notice_questionnaire_others_commit_thanks, phoneNum);
            }
            mvpView.setViewAlertContent(contentstr);
            mvpView.setViewAlertOthersCommitVisiable(View.VISIBLE);
        } else {
            mvpView.setViewAlertOthersCommitVisiable(View.GONE);
        }
    }

    /**
     * Marks the notice as joined in the local store; the two trailing flags are passed the same
     * way as in the other store calls in this class.
     */
    private void notifyJoinThisQuestionnaire(String recId, String noticeId) {
        NoticeDataManager.getInstance(MTApplication.getContext()).setJoinIfExist(recId, noticeId, true, true);
    }

    private String getStringByStrId(int stringId) {
        return mAppContext.getString(stringId);
    }

    private String getStringWithText(int stringId, String text) {
        return mAppContext.getString(stringId, text);
    }

    private int getColorById(int colorId) {
        return ContextCompat.getColor(mAppContext, colorId);
    }

    /**
     * True only for questionnaires whose latest submitter id is non-empty and differs from the
     * logged-in user's id.
     */
    private boolean needShowTipsBelowTitle(NoticeDetailValueEntity entity) {
        // 为了不影响通知/作业，这里还需要判断是通知还是问卷
        if (entity.getNoticeType() == Constants.NoticeType.QUESTIONNAIRE.value()) {

            // 最近提交者不为空，且不是自己
            if (entity.getLatestUserId() != null && !entity.getLatestUserId().equals("")
                    && !entity.getLatestUserId().equals(MTApplication.getModel().getUserId()))
                return true;
        }

        return false;
    }

    /**
     * Removes the local record. If nothing was ever shown, the empty background is set before the
     * deletion message, so the screen is not left blank.
     */
    private void noticeInfoDelete(String recId, String noticeId) {
        NoticeDataManager.getInstance(MTApplication.getContext()).deleteIfExist(recId, noticeId, true);
        if (null != mvpView) {
            // 如果本地通知是空
            if (null == mNoticeValueEntity) {
                mvpView.showEmptyBgAfterWithDrawn();
            }
            mvpView.showNoticeInfoDelete();
        }
    }

    /**
     * The cache key is the decimal string of recId.hashCode(), the same key
     * getLocalCacheNoticeInfo reads.
     */
    private void cacheNoticeInfo(String recId, String strResponse) {
        KeyValueDiskCache.set(KeyValueDiskCache.CacheType.NOTICES, "" + recId.hashCode(), strResponse);
    }

    private String getLocalCacheNoticeInfo(String recId) {
        String cache = KeyValueDiskCache.get(KeyValueDiskCache.CacheType.NOTICES, "" + recId.hashCode());
        return cache;
    }

    /**
     * False only for NORMAL and SYSTEM; every other type, including unknown values such as the -1
     * default, is fetched again.
     */
    private boolean alwaysNeedUpdate(int noticeType) {
        if (noticeType == Constants.NoticeType.NORMAL.value() || noticeType == Constants.NoticeType.SYSTEM.value()) {
            return false;
        }
        return true;
    }

    // 获取服务器端通知
    private void requestGetServerNoticeInfo(final String recId, String updateTime) {
        if (!NetworkUtil.isNetworkConnected()) {
            if (mvpView != null) {
                if (GeneralUtils.isNull(mNoticeValueEntity)) {
                    mvpView.showNetNull(R.string.connect_service_fail);
                }
            }
            return;
        }
        String url = APPConfiguration.getNoticeDetailUrl() + "/" + recId;
        ITRequestResult<NoticeDetailValueEntity> getResult = new ITRequestResult<NoticeDetailValueEntity>() {
            @Override
            public void onSuccessful(final NoticeDetailValueEntity entity) {
                // 界面退出，业务回调，不与UI交互
                if (null == mvpView) {
                    return;
                }
                long currentUpdateTime = entity.getUpdateTime();
                // 数据没有更新则不刷新
                if (null != mNoticeValueEntity && mNoticeValueEntity.getUpdateTime() == currentUpdateTime) {
                    return;
                }
                mNoticeValueEntity = entity;

                // The cache is written before the redraw, so the next visit starts from this copy.
                // The read and join flags are the ones from the launch bundle.
                cacheNoticeInfo(recId, GsonHelper.toJson(entity));
                refreshNoticeDataToUi(entity, mHasRead, mJoin);
            }

            @Override
            public void onFailure(String strResponseCache, int errorCode, NoticeDetailValueEntity t) {

                // 界面退出，业务回调，不与UI交互
                if (null == mvpView) {
                    return;
                }
                // Code 10004 deletes the notice locally and code 10005 is ignored. Any other code
                // shows the retry message.
                if (10004 == errorCode) {
                    noticeInfoDelete(recId, "");
                } else if (10005 == errorCode) {
                    return;
                } else {
                    // 以下，出错展示，直接界面自行处理
                    mvpView.showLoadNoticeFailed(mAppContext
                            .getString(R.string.common_toast_load_fail_try_again));
                }
            }

            @Override
            public void onCompleted() {
            }
        };
        mOkHttpManager.requestAsyncGet(url, getResult, NoticeDetailValueEntity.class,
                new Param("token", mUserSession.getEduToken()), new Param("updateTime", updateTime));
    }

    /**
     * 软件盘隐藏
     * 
     * @param view
     */
    public void hideInputSoft(View view) {
        // Hides the keyboard of the window that owns the given view.
        InputMethodManager imm = (InputMethodManager) mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 获取問卷调查提交的所有内容
     * 
     * @return
     */
    private NoticeQuestionSubmit getNoticeQuestionSubmits() {
        // Rebuilds the answers of mNoticeQuestionSubmit from mSubmitList and returns a deep copy
        // with the unanswered questions removed. The copy only decides whether anything was
        // answered; submitQuestion posts mNoticeQuestionSubmit itself.
        List<NoticeQuestionResults> unAnswerQuestions = new ArrayList<NoticeQuestionResults>();
        // With no recorded edits nothing is marked unanswered, so the copy keeps every question as
        // mNoticeQuestionSubmit already holds it.
        if (null == mSubmitList || mSubmitList.size() == 0) {
            return rmUnAnswerQuestion(JSONObject.parseObject(JSONObject.toJSONString(mNoticeQuestionSubmit),
                    NoticeQuestionSubmit.class), unAnswerQuestions);
        }

        // Each recorded map may hold several question ids, and each id is matched to the first
        // question in mNoticeQuestionSubmit with the same id.
        for (Map<String, List<Map<String, String>>> map : mSubmitList) {
            for (String questionId : map.keySet()) {
                List<Map<String, String>> listValues = map.get(questionId);
                List<NoticeQuestionResults> listQuestion = mNoticeQuestionSubmit.getNoticeQuestions();
                for (int i = 0; i < listQuestion.size(); i++) {

                    if (questionId.equals(listQuestion.get(i).getQuestionId())) {
                        // Clearing the answers first means the entries for this question replace
                        // its earlier answers instead of adding to them.
                        listQuestion.get(i).setAnswers(null);

                        if (listQuestion.get(i).getAnswers() == null) {

                            List<Answer> answers = new ArrayList<Answer>();
                            if (null != listValues && listValues.size() != 0) {
                                for (Map<String, String> value : listValues) {
                                    String questionType = value.get("questionType");
                                    String optionId = value.get("optionId");
                                    String answerStr = value.get("answer");

                                    // 主观题
                                    if (questionType.equals(Question.QUESTION_TYPE_ANSWER)) {
                                        if (!"".equals(answerStr)) {
                                            setData(answerStr, optionId, answers, listQuestion.get(i), questionType);
                                        } else {
                                            unAnswerQuestions.add(listQuestion.get(i));
                                        }
                                    }
                                    // 多选题
                                    else if (questionType.equals(Question.QUESTION_TYPE_MULTIPLE)) {
                                        // 可填写多选
                                        if ("2".equals(value.get("optionType"))) {
                                            if (!"".equals(answerStr) && !"".equals(optionId)) {
                                                setData(answerStr, optionId, answers, listQuestion.get(i),
                                                        questionType);
                                            }
                                        }

                                        else {
                                            // A plain multiple-choice entry with an empty option
                                            // id marks the question unanswered.
                                            if ("".equals(optionId)) {
                                                unAnswerQuestions.add(listQuestion.get(i));
                                            } else {
                                                setData(answerStr, optionId, answers, listQuestion.get(i),
                                                        questionType);
                                            }
                                        }
                                    }
                                    // 单选题
                                    else if (questionType.equals(Question.QUESTION_TYPE_RADIO)) {
                                        // 可填写单选
                                        if ("2".equals(value.get("optionType"))) {
                                            if (TextUtils.isEmpty(answerStr) || TextUtils.isEmpty(optionId)) {
                                                unAnswerQuestions.add(listQuestion.get(i));
                                            } else {
                                                setData(answerStr, optionId, answers, listQuestion.get(i),
                                                        questionType);
                                            }
                                        } else {
                                            if (TextUtils.isEmpty(optionId)) {
                                                unAnswerQuestions.add(listQuestion.get(i));
                                            } else {
                                                setData(answerStr, optionId, answers, listQuestion.get(i),
                                                        questionType);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A question id with no option entries counts as unanswered.
                                unAnswerQuestions.add(listQuestion.get(i));
                            }
                        }
                        // Stops after the first question with a matching id, so a duplicate id
                        // later in the list is never updated.
                        break;
                    }

                }
            }
        }

        // The fastjson round trip gives a separate copy, so removing questions does not touch
        // mNoticeQuestionSubmit.
        return rmUnAnswerQuestion(JSONObject.parseObject(JSONObject.toJSONString(mNoticeQuestionSubmit),
                NoticeQuestionSubmit.class), unAnswerQuestions);
    }

    /**
     * 提交问卷调查前，去掉没有回答问题的
     * 
     * @param noticeQuestionSubmit
     * @param unAnswerQuestions
     * @return
     */
    private NoticeQuestionSubmit rmUnAnswerQuestion(NoticeQuestionSubmit noticeQuestionSubmit,
                                                    List<NoticeQuestionResults> unAnswerQuestions) {
        // Removes from the given submit every question whose id appears in the unanswered list,
        // and returns the same object. A question is listed once even if several entries marked it
        // unanswered.
        List<NoticeQuestionResults> removeList = new ArrayList<NoticeQuestionResults>();
        List<NoticeQuestionResults> allQuestionList = noticeQuestionSubmit.getNoticeQuestions();
        for (NoticeQuestionResults question : allQuestionList) {
            for (NoticeQuestionResults unAnwerQuestion : unAnswerQuestions) {
                if (unAnwerQuestion.getQuestionId().equals(question.getQuestionId())) {
                    // 未回答，不接下去找了，下一个question
                    removeList.add(question);
                    break;
                }
            }
        }

        noticeQuestionSubmit.getNoticeQuestions().removeAll(removeList);
        return noticeQuestionSubmit;
    }

    /**
     * True when any answer already carries this option id.
     */
    private boolean hasAnswer(String optionId, List<Answer> answers) {
        for (int m = 0; m < answers.size(); m++) {
            if (answers.get(m).getOptionId().equals(optionId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置需要提交的问卷调查的数据
     * 
     * @param answerStr
     * @param optionId
     * @param answers
     * @param noticeQuestion
     * @param questionType
     */
    private void setData(String answerStr, String optionId, List<Answer> answers, NoticeQuestionResults noticeQuestion,
            String questionType) {
        // For multiple choice an existing option id only gets its text updated, and a new one is
        // appended, so each option appears once. Other types append every entry they are given.
        // The same list is set back on the question each time.
        Answer answer = new Answer();
        answer.setAnswer(answerStr);
        answer.setOptionId(optionId);

        // 多选题
        if (Question.QUESTION_TYPE_MULTIPLE.equals(questionType)) {
            if (answers.size() != 0) {
                if (hasAnswer(optionId, answers)) {
                    for (int n = 0; n < answers.size(); n++) {
                        if (answers.get(n).getOptionId().equals(optionId)) {
                            // The loop stops only after a text change; when the text is the same
                            // it keeps scanning, and nothing is changed.
                            if (!answers.get(n).getAnswer().equals(answerStr)) {
                                answers.get(n).setAnswer(answerStr);
                                break;
                            }
                        }
                    }
                } else {
                    if (!answers.contains(answer)) {
                        answers.add(answer);
                    }
                }
            } else {
                answers.add(answer);
            }
        } else {
            answers.add(answer);
        }

        noticeQuestion.setAnswers(answers);

    }

    /**
     * Only questionnaires go further. If the filtered copy has no answered questions, an
     * "unanswered" toast is shown and nothing is sent. It needs a notice loaded.
     */
    public void checkSubmitQuestion() {
        // 不是问卷调查的话
        if (mNoticeValueEntity.getNoticeType() != Constants.NoticeType.QUESTIONNAIRE.value()) {
            return;
        }
        NoticeQuestionSubmit noticeQuestionSubmit = getNoticeQuestionSubmits();
        if (null == noticeQuestionSubmit || noticeQuestionSubmit.getNoticeQuestions().size() == 0) {
            if (null != mvpView) {
                mvpView.showSubmitQuestionFailToast(R.string.unanswer);
            }
        } else {
            checkOtherParentSubmit();
        }
    }

    /**
     * Shows the committing or modifying progress before the server check, using the same COMMIT or
     * MODIFY choice as the later messages.
     */
    public void checkOtherParentSubmit() {
        if (!NetworkUtil.isNetworkConnected()) {
            if (null != mvpView) {
                mvpView.showSubmitQuestionFailToast(R.string.common_toast_net_null);
            }
            return;
        }

        if (mOperationType == Constants.QuestionOperationType.COMMIT) {
            mSubmitCallBack.onSubmiting(R.string.common_committing);
        } else if (mOperationType == Constants.QuestionOperationType.MODIFY) {
            mSubmitCallBack.onSubmiting(R.string.common_modifing);
        }

        checkOtherParentAnswers();

        return;
    }

    /**
     * Checks the deadline against TimeHelper.currentTimeMillis(); once it has passed, the screen
     * is switched to the overdue state and no request is made.
     */
    public void checkOtherParentAnswers() {
        if (null == mvpView) {
            return;
        }
        long currentTime = TimeHelper.currentTimeMillis();
        if (currentTime > mNoticeValueEntity.getEndTime()) {
            mNoticeValueEntity.setOverDue(true);
            mvpView.setOverDueTipVisiable(View.VISIBLE);
            mvpView.setOpeCommitEnable(false);
            mvpView.setEndTimeTitleColor(getColorById(R.color.noticeinfo_endtime_over));
            mvpView.setEndTimeTextColor(getColorById(R.color.noticeinfo_endtime_over));

            mSubmitCallBack.submitFail(R.string.noticeinfo_endtimetip);
            return;
        }

        // Sends the recId and the update time on screen to the check endpoint; success goes
        // straight on to submitQuestion.
        String url = APPConfiguration.getNoticeDetailCheckQuestionSubmitUrl();

        Param tokenParam = new Param("token", mUserSession.getEduToken());
        Param recIdParam = new Param("recId", mNoticeValueEntity.getRecId());
        Param updateTimeParam = new Param("updateTime", mNoticeValueEntity.getUpdateTime());
        ITRequestResult<String> requestResultListen = new ITRequestResult<String>() {
            @Override
            public void onSuccessful(String response) {
                submitQuestion();
            }

            @Override
            public void onFailure(String strResponseCache, int errorCode, String response) {
                if (null == mvpView) {
                    return;
                }
                // Code 10004 deletes the notice locally just as a failed fetch does.
                if (10004 == errorCode) {
                    noticeInfoDelete(mNoticeValueEntity.getRecId(), "");
                    return;
                }
                switch (errorCode) {
                    // Code 20011 passes the server response to submitNeedConfirm; code 20012 shows
                    // the same overdue state as the local deadline check.
                    case 20011:
                        mSubmitCallBack.submitNeedConfirm(response);
                        break;
                    case 20012:
                        // Deadline
                        mNoticeValueEntity.setOverDue(true);
                        mvpView.setOverDueTipVisiable(View.VISIBLE);
                        mvpView.setOpeCommitEnable(false);
                        mvpView.setEndTimeTitleColor(getColorById(R.color.noticeinfo_endtime_over));
                        mvpView.setEndTimeTextColor(getColorById(R.color.noticeinfo_endtime_over));

                        mSubmitCallBack.submitFail(R.string.noticeinfo_endtimetip);
                        break;

                    default:
                        if (mOperationType == Constants.QuestionOperationType.COMMIT) {
                            mSubmitCallBack.submitFail(R.string.common_toast_commit_fail_try_again);
                        } else if (mOperationType == Constants.QuestionOperationType.MODIFY) {
                            mSubmitCallBack.submitFail(R.string.common_toast_modify_fail_try_again);
                        }
                }
            }

            @Override
            public void onCompleted() {
            }
        };
        // The request is tagged with getName(), like the submit post.
        mOkHttpManager.requestAsyncGetByTag(url, getName(), requestResultListen, String.class, tokenParam, recIdParam,
                updateTimeParam);
    }

    /**
     * 提交问卷调查
     */
    public void submitQuestion() {
        // Runs after the server check, or directly when the caller accepts a submitNeedConfirm
        // prompt. It shows the progress message again before posting.
        if (!NetworkUtil.isNetworkConnected()) {
            mSubmitCallBack.submitFail(R.string.common_toast_net_null);
            return;
        }
        if (mOperationType == Constants.QuestionOperationType.COMMIT) {
            mSubmitCallBack.onSubmiting(R.string.common_committing);
        } else if (mOperationType == Constants.QuestionOperationType.MODIFY) {
            mSubmitCallBack.onSubmiting(R.string.common_modifing);
        }

        Param tokenParam = new Param("token", mUserSession.getEduToken());
        // Gson serializes mNoticeQuestionSubmit with the answers getNoticeQuestionSubmits wrote
        // into it.
        Param jsonParam = new Param("json", GsonHelper.toJson(mNoticeQuestionSubmit));
        String url = APPConfiguration.getNoticeDetailUrl();
        ITRequestResult<String> requestResultListen = new ITRequestResult<String>() {
            @Override
            public void onSuccessful(String response) {

                // Only a first commit marks the notice joined in the local store. mOperationType
                // is not changed here, so the button mode stays as it was until the notice is
                // drawn again.
                if (mOperationType == Constants.QuestionOperationType.COMMIT) {
                    NoticeDataManager.getInstance(MTApplication.getContext()).setJoinIfExist(
                            mNoticeValueEntity.getRecId(), mNoticeValueEntity.getNoticeId(), true, true);
                    mSubmitCallBack.submitSuccess(R.string.common_toast_commit_success);
                } else if (mOperationType == Constants.QuestionOperationType.MODIFY) {
                    mSubmitCallBack.submitSuccess(R.string.common_toast_modify_success);
                }

            }

            @Override
            public void onFailure(String strResponseCache, int errorCode, String response) {
                if (mOperationType == Constants.QuestionOperationType.COMMIT) {
                    mSubmitCallBack.submitFail(R.string.common_toast_commit_fail_try_again);
                } else if (mOperationType == Constants.QuestionOperationType.MODIFY) {
                    mSubmitCallBack.submitFail(R.string.common_toast_modify_fail_try_again);
                }
            }

            @Override
            public void onCompleted() {
            }

        };

        mOkHttpManager.requestAsyncPostByTag(url, getName(), requestResultListen, String.class, tokenParam, jsonParam);

    }

    /**
     * Returns null when no notice is loaded or it has no files. The cast needs getFileIds() to
     * return an ArrayList, or it throws ClassCastException.
     */
    public Bundle getOpenNetPhotoBundle(String currentFileId) {
        if (GeneralUtils.isNull(mNoticeValueEntity) || GeneralUtils.isNullOrZeroSize(mNoticeValueEntity.getFileIds())) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(Constants.NET_PHOTO_FILES_KEY, (ArrayList<String>) mNoticeValueEntity.getFileIds());
        bundle.putString(Constants.NET_PHOTO_CURRENT_FILE_KEY, currentFileId);
        return bundle;
    }

    /**
     * Posts the unread refresh event only when the screen was opened from a notification.
     */
    public void checkFromNotificationUnread() {
        if (mIsFromNotification) {
            EventBus.getDefault().post(Event.REFRESH_UN_READ);
        }
    }

}
