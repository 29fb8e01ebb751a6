/*
 * Declares the notice detail screen callbacks: loading progress and failure, the commit button's
 * visibility, text and enabled state, the deadline area and its colors, the notice header fields,
 * the summary and HTML content, withdrawn or deleted states, and question views for answers to
 * submit.
 */
package com.prirator.android.mt.parent.biz.main.notice;

import com.prirator.android.mt.parent.bean.main.NoticeDetailValueEntity;
import com.prirator.android.mt.parent.bean.notice.NoticeQuestionSubmit;
import com.prirator.android.mt.parent.biz.IMvpView;

import java.util.List;
import java.util.Map;

/**
 * What the presenter calls back on NoticeDetailActivity.
 */
public interface INoticeDetailView extends IMvpView {

    void setTitle(String title);

    void showLoadingNotice();

    void showLoadNoticeSuccess();

    void showLoadNoticeFailed(String errMsg);

    void setOpeCommitVisiable(int visable);

    void setOpeCommitText(String text);

    void setOpeCommitEnable(boolean enable);

    void setEndTimeContainerVisiable(int visiable);

    void setEndTimeText(String text);

    void setOverDueTipVisiable(int visiable);

    void setEndTimeTitleColor(int colorResId);

    void setEndTimeTextColor(int colorResId);

    void setViewAlertOthersCommitVisiable(int visiable);

    void showNoticeDeadSummary();

    void setViewNoticeTitle(String noticeTitle);

    void setViewSenderName(String name);

    void setViewSentDate(String date);

    void setViewReceiver(String rec);

    void setSummaryText(String summary);

    /**
     * Varargs: callers may pass no URL, one or many, or an array directly.
     */
    void loadNoticeHtmlContent(String htmlUnEncoded, String...urls);

    void setViewAlertContent(String content);

    void showEmptyBgAfterWithDrawn();

    void showNoticeInfoDelete();

    void showNetNull(int imageId);

    void showSubmitQuestionFailToast(int msg);

    /**
     * Receives the question entity, its content, the submit object and mSubmitList, passed as the
     * same references the caller holds, so changes made to them here reach the caller.
     */
    void addQuestionView(NoticeDetailValueEntity param, String content, NoticeQuestionSubmit mNoticeQuestionSubmit,
            List<Map<String, List<Map<String, String>>>> mSubmitList);
}
