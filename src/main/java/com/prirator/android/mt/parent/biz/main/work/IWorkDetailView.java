package com.prirator.android.mt.parent.biz.main.work;

import android.os.Bundle;

import com.prirator.android.mt.parent.bean.annex.AnnexFile;
import com.prirator.android.mt.parent.bean.main.WorkAnswerEntity;
import com.prirator.android.mt.parent.biz.IMvpView;

import java.util.List;

/**
 * Detail view of one homework. WorkDetailPresenter calls it from network callbacks and checks for
 * a detached view before most calls.
 */
public interface IWorkDetailView extends IMvpView {

    /**
     * 显示发送人。
     * 
     * @param string
     */
    void setSender(String string);

    /**
     * 显示接受人
     * 
     * @param string
     */
    void setAssociateder(String string);

    /**
     * 显示日期
     * 
     * @param spannableString
     */
    void setDate(String spannableString);

    /**
     * 显示摘要
     * 
     * @param spannableString
     */
    void setSummary(String spannableString);

    /**
     * 将main html 加载到webview
     * 
     * @param html
     * @param value
     */
    void loadWorkDetail(String html, String... value);

    /**
     * 显示作业标题
     * 
     * @param string
     */
    void setWorkTitle(String string);

    /**
     * 显示作品数量
     * 
     * @param excellCount
     * @param constructShowPerson
     */
    void showGoodWork(int excellCount, String constructShowPerson);

    /**
     * 设置附件
     * 
     * @param b
     * @param result
     */
    void setAnnex(boolean b, List<AnnexFile> result);

    /**
     * The list is passed through unchanged and may be null or empty.
     */
    void showAnswers(List<WorkAnswerEntity> result);

    /**
     * The bundle is null when the homework has no file ids.
     */
    void showNetBrowser(Bundle bundle);

    void showToast(String message);

    void showFocusToast(String message);

    void toGoodWorkDetail();

    void showLoadFail();

    void showWorkHadDeleted();

    void scrollToFirst();

    /**
     * Receives the id that was given to deleteReply, after the server confirms.
     */
    void answerDeleteSuccess(String tempAnswerId);

    void answerDeleteFail();

    /**
     * Called instead of showGoodWork when the excellent list is empty.
     */
    void cancelGoodWork();

}
