/*
 * Drives a notice's detail screen: it fetches and disk-caches the notice JSON, checks submission
 * deadlines with the server, builds questionnaire views for single-choice, multiple-choice and
 * text questions, and assembles the answers for posting. Network results reach the screen only as
 * EventBus events, and extra values are handed over through FocusTeachData or the application
 * model. addQuestionView must run before any answer is read, because it seeds the submitList
 * answer store and the noticeQuestionSubmit template that every view listener then edits in place.
 * getNoticeQuestionSubmits turns that store into a copy of the template holding only answered
 * questions, and setNoticeInfoCache writes the answers back into the cached notice.
 */
package com.prirator.android.mt.parent.biz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.DownloadImgActivity;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.model.FocusTeachData;
import com.prirator.android.mt.parent.model.NoticeInfo;
import com.prirator.android.mt.parent.bean.notice.Question;
import com.prirator.android.mt.parent.bean.notice.NoticeQuestionResults;
import com.prirator.android.mt.parent.bean.notice.NoticeQuestionSubmit;
import com.prirator.android.mt.parent.model.NoticeType;
import com.prirator.android.mt.parent.bean.notice.Option;
import com.prirator.android.mt.parent.bean.notice.Answer;
import com.prirator.android.mt.parent.util.ActivityUtil;
import com.prirator.android.mt.parent.util.EmojiFilter;
import com.prirator.android.mt.parent.util.ImgLoaderUtil;
import com.prirator.android.mt.parent.bridge.cache.KeyValueDiskCache;
import com.prirator.android.mt.parent.util.OkHttpManager;
import com.prirator.android.mt.parent.util.TimeHelper;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NoticeInfoBiz {

    /**
     * Host activity, used to inflate views, get the input method service, read resources and start
     * the image viewer.
     */
    public Activity context;
    /**
     * Answer store shared by every view listener. It holds one single-key map per question, keyed
     * by questionId, whose value is either null (no answer yet) or a list of answer maps with the
     * string keys "answer", "optionId", "questionType" and, once a listener has written the entry,
     * "optionType". Per-question maps are appended by getNoticeQuestionSubmit and none is removed
     * in this class; only entries inside the lists are replaced or removed.
     */
    List<Map<String, List<Map<String, String>>>> submitList = new ArrayList<Map<String, List<Map<String, String>>>>();
    /**
     * Submission template built by addQuestionView with one result per question.
     * getNoticeQuestionSubmits writes rebuilt answers into it before copying it, so it stays null
     * until addQuestionView has run.
     */
    NoticeQuestionSubmit noticeQuestionSubmit;

    public NoticeInfoBiz(Activity context) {
        this.context = context;
    }

    /**
     * Loads one notice from the announcement URL with the recId appended as a path segment,
     * sending the edu token and the updateTime the caller already holds ("0" when nothing is
     * cached, see isNewNotice). Each outcome becomes one EventBus event. The notice itself is not
     * carried by the event; it is stored in the disk cache for the listener to read back.
     */
    public void requestGetNoticeInfo(final String recId, final String updateTime) {
        String url = APPConfiguration.getAnnouncementUrl() + "/" + recId;
        OkHttpManager.getInstance().requestAsyncGet(url,
                new OkHttpManager.ITRequestResult<NoticeInfo>() {
                    @Override
                    public void onSuccessful(NoticeInfo entity) {
                        // Caching before posting means a listener reacting to NOTICE_INFO_COMPLETE
                        // can already read the new JSON through getCacheNoticeInfo. The cache key
                        // comes from the entity's own recId, not from the requested one.
                        cacheNoticeInfo(entity.getRecId(), JSONObject.toJSONString(entity));
                        EventBus.getDefault().post(Event.NOTICE_INFO_COMPLETE);
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        EventBus.getDefault().post(Event.NOTICE_INFO_FAIL);
                    }

                    @Override
                    public void httpCodeError(int code) {
                        // Every HTTP error code is reported with the same event, whatever its
                        // value.
                        EventBus.getDefault().post(Event.NOTICE_INFO_502);
                    }

                    @Override
                    public void otherCodeWithValue(int code, String value) {
                        if (code == 10004) {
                            // 接口返回该通知已经被发布者删除，那么通知应用本地删除相应缓存
                            FocusTeachData.getInstance().set_Id(recId);
                            // The recId is put into FocusTeachData before the event is posted, so
                            // the listener handling NOTICE_INFO_DELETE can read which notice to
                            // drop.
                            EventBus.getDefault().post(Event.NOTICE_INFO_DELETE);
                        } else {
                            // Any other non-success code, for example 7, is reported the same way
                            // as an HTTP error.
                            EventBus.getDefault().post(Event.NOTICE_INFO_502);
                        }
                    }
                }, NoticeInfo.class, new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()),
                new OkHttpManager.Param("updateTime", updateTime));
    }

    /**
     * Posts the questionnaire answers to the announcement URL. The caller supplies every
     * parameter, including any token, because none is added here. Success and failure are reported
     * only as EventBus events.
     */
    public void requestPost(OkHttpManager.Param... params) {
        String url = APPConfiguration.getAnnouncementUrl();
        OkHttpManager.getInstance().requestAsyncPost(url,
                new OkHttpManager.IRequestResult() {
                    @Override
                    public void onSuccessful(String value) {
                        EventBus.getDefault().post(Event.NOTICE_INFO_QUESTION_SUBMIT);
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        EventBus.getDefault().post(Event.NOTICE_INFO_QUESTION_SUBMIT_FAIL);
                    }

                    @Override
                    public void httpCodeError(int code) {
                        EventBus.getDefault().post(Event.NOTICE_INFO_QUESTION_SUBMIT_FAIL);
                    }

                    @Override
                    public void otherCodeWithValue(int code, String value) {
                        // The code is saved as "post:" plus its number, for example "post:7". This
                        // lets the failure handler tell a rejected post apart from a rejected
                        // check, which saves "check:" instead.
                        FocusTeachData.getInstance().set_Obj("post:" + code);
                        EventBus.getDefault().post(Event.NOTICE_INFO_QUESTION_SUBMIT_FAIL);
                    }
                }, params);
    }

    /**
     * Decides whether the user may submit now. Past the deadline it answers locally; otherwise the
     * server's check endpoint receives the recId and the caller's updateTime. Each outcome posts
     * one event, except server code 10004, which posts none.
     */
    public void checkOtherParentAnswers(String recId, long updateTime, long endTime) {
        // 如果本地系统时间已经超出截至时间，不需要服务端再次比对
        long ntpTime = TimeHelper.currentTimeMillis();
        // The test is strictly greater than, so when ntpTime equals endTime the request still goes
        // to the server. With endTime 1000 and ntpTime 1001, no request is sent.
        if (ntpTime > endTime) {
            // 通知客户端截至时间已经过了
            EventBus.getDefault().post(Event.NOTICE_INFO_SUBMIT_OVER_DEADLINE);
        } else {
            String url = APPConfiguration.getAnnouncementUrl() + "/check";
            OkHttpManager.getInstance().requestAsyncGet(url,
                    new OkHttpManager.IRequestResult() {
                        @Override
                        public void onSuccessful(String value) {
                            // 中前提提示，直接提交
                            EventBus.getDefault().post(Event.NOTICE_INFO_SUBMIT_DIRECTLY);
                        }

                        @Override
                        public void onFailure(Request request, IOException e) {
                            // Transport failures and HTTP error codes both map to the generic
                            // INTERNET_FAIL event rather than to the submit failure event.
                            EventBus.getDefault().post(Event.INTERNET_FAIL);
                        }

                        @Override
                        public void httpCodeError(int code) {
                            EventBus.getDefault().post(Event.INTERNET_FAIL);
                        }

                        @Override
                        public void otherCodeWithValue(int code, String value) {
                            switch (code) {
                                // Code 10004 is consumed without posting any event, so a screen
                                // waiting for the check result gets no reply in that case.
                                case 10004:
                                    break;
                                case 20011:
                                    // 返回最新的回答了书的电话号码
                                    MTApplication.getModel().setNoticeInfoLatestSubmitUserPhone(value);
                                    // The returned value is stored in the model before the confirm
                                    // event is posted, so the confirmation prompt can read it from
                                    // MTApplication.getModel().
                                    EventBus.getDefault().post(Event.NOTICE_INFO_SUBMIT_NEED_CONFIRM);
                                    break;
                                case 20012:
                                    // Server code 20012 leads to the same event as the local
                                    // deadline test above.
                                    EventBus.getDefault().post(Event.NOTICE_INFO_SUBMIT_OVER_DEADLINE);
                                    break;
                                default:
                                    // Any other code is saved as "check:" plus the number, for
                                    // example "check:7", and reported as a submit failure.
                                    FocusTeachData.getInstance().set_Obj("check:" + code);
                                    EventBus.getDefault().post(Event.NOTICE_INFO_QUESTION_SUBMIT_FAIL);
                                    break;
                            }
                        }
                    },
                    new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()),
                    new OkHttpManager.Param("recId", recId),
                    new OkHttpManager.Param("updateTime", Long.toString(updateTime)));
        }
    }

    /**
     * Shows a notice from the cache first when possible, then decides whether it must be refetched
     * or dropped. noticeType and withdrawn are consulted only when a cached copy exists.
     */
    public void isNewNotice(String recId, int noticeType,
                            boolean withdrawn) {
        String value = null;
        if (recId != null) {
            value = getCacheNoticeInfo(recId);
        }
        // With no cached entry, the request is sent with updateTime "0" and the loading event is
        // posted. The fetch result arrives later as one of the events from requestGetNoticeInfo.
        if (value == null) {
            // 本地没有缓存，需要去网络上获取
            requestGetNoticeInfo(recId, "0");
            EventBus.getDefault().post(Event.NOTICEINFO_LOADING);
        } else {
            // The cached JSON string is put into FocusTeachData before the success event, so the
            // listener can parse it straight away.
            FocusTeachData.getInstance().set_Obj(value);
            EventBus.getDefault().post(Event.NOTICE_INFO_GET_CACHE_SUCCESS);

            // 普通通知和系统通知以外的类型需要根据updateTime请求更新
            if (alwaysNeedUpdate(noticeType)) {
                // The cached JSON is parsed only to get its updateTime, which is sent as the
                // updateTime parameter of the refetch.
                NoticeInfo noticeInfo = JSONObject.parseObject(value, NoticeInfo.class);
                requestGetNoticeInfo(recId,
                        String.valueOf(noticeInfo.getUpdateTime()));
            } else if (withdrawn) {
                // 其他通知类型若是撤回了，那么应用本地会在收到通知后删除掉详情的缓存
                FocusTeachData.getInstance().set_Id(recId);
                // Withdrawn notices of the normal or system type are deleted locally without any
                // network call. Withdrawn notices of other types are refetched by the branch above
                // instead, because that branch is tested first.
                EventBus.getDefault().post(Event.NOTICE_INFO_DELETE);
            }
        }
    }

    /**
     * 获取缓存的通知内容
     *
     * @param recId
     * @return
     */
    public String getCacheNoticeInfo(String recId) {
        // Looks up the cached notice JSON under the decimal string of recId.hashCode(); for recId
        // "a" the key is "97". isNewNotice treats a null result as no entry. recId must not be
        // null here.
        return KeyValueDiskCache.get(KeyValueDiskCache.CacheType.NOTICES, "" + recId.hashCode());
    }

    /**
     * 缓存通知内容
     *
     * @param recId
     * @param value
     */
    private void cacheNoticeInfo(String recId, String value) {
        // Uses the same key scheme as getCacheNoticeInfo and setNoticeInfoCache, so all three read
        // and write one entry per notice.
        KeyValueDiskCache.set(KeyValueDiskCache.CacheType.NOTICES, "" + recId.hashCode(), value);
    }

    /**
     * 普通通知和系统通知以外的通知类型需要进一步由updateTime判断内容是否更新，故返回true
     *
     * @param type
     * @return
     */
    private boolean alwaysNeedUpdate(int type) {
        // The two nested tests amount to a single condition: the type differs from both the NORMAL
        // and the SYSTEM value.
        boolean needUpdate = false;
        if (type != NoticeType.NORMAL.value()) {
            if (type != NoticeType.SYSTEM.value()) {
                needUpdate = true;
            }
        }
        return needUpdate;
    }


    /**
     * 获取问卷提交参数
     *
     * @return
     */
    public NoticeQuestionSubmit getNoticeQuestionSubmits() {
        // Collects the questions judged unanswered; rmUnAnswerQuestion later drops them from the
        // copy that is returned.
        List<NoticeQuestionResults> noticeQuestionResultses = new ArrayList<>();
        // Requires addQuestionView to have run first, because it fills submitList and sets
        // noticeQuestionSubmit, both of which this loop reads.
        if (submitList != null && submitList.size() != 0)
            for (Map<String, List<Map<String, String>>> questionMap : submitList) {
                // Each map normally holds one key, the questionId, as built by
                // getNoticeQuestionSubmit.
                Set<String> key = questionMap.keySet();
                for (Iterator it = key.iterator(); it.hasNext(); ) {
                    String questionId = (String) it.next();
                    List<Map<String, String>> answerList = questionMap.get(questionId);
                    // The template result with the same questionId is found by linear search, and
                    // the break at the end stops after the first match.
                    List<NoticeQuestionResults> noticeQuestions = noticeQuestionSubmit.getNoticeQuestions();
                    for (int i = 0; i < noticeQuestions.size(); i++) {
                        if (questionId.equals(noticeQuestions.get(i).getQuestionId())) {
                            // The template's answers are cleared first, so the results are rebuilt
                            // from submitList on each call rather than added to the answers of an
                            // earlier call. setData then sets the rebuilt list answers1 back onto
                            // this same result.
                            noticeQuestions.get(i).setAnswers(null);
                            List<Answer> answers = noticeQuestions.get(i).getAnswers();
                            if (answers == null) {
                                List<Answer> answers1 = new ArrayList<Answer>();
                                // A question whose value in submitList is null or empty is counted
                                // as unanswered at once.
                                if (answerList != null && answerList.size() != 0) {
                                    for (Map<String, String> answerMap : answerList) {
                                        // questionType is read from the map, not from the
                                        // question. The seeded maps carry the question's own type,
                                        // and the view listeners write "1", "2" or "3". The switch
                                        // needs the key to be present.
                                        String questionType = answerMap.get("questionType");
                                        String optionId = answerMap.get("optionId");
                                        String answer = answerMap.get("answer");
                                        switch (questionType) {
                                            // Text question: non-empty text becomes an answer with
                                            // the empty optionId, while empty text marks the whole
                                            // question unanswered.
                                            case "3":
                                                if (!"".equals(answer)) {
                                                    setData(answer, optionId, answers1, noticeQuestions.get(i), questionType);
                                                } else {
                                                    noticeQuestionResultses.add(noticeQuestions.get(i));
                                                }
                                                break;
                                            // Multiple choice: an entry with optionType "2" is the
                                            // free-text option and needs both text and an
                                            // optionId, otherwise it is skipped without marking
                                            // the question. Any other optionType, including null
                                            // in seeded maps, needs only an optionId. Example: the
                                            // entries [{optionId "x"}, {optionType "2", optionId
                                            // "y", answer ""}] give one answer, for "x".
                                            case "2":
                                                String optionType = answerMap.get("optionType");
                                                if ("2".equals(optionType)) {
                                                    if (!"".equals(answer) && !"".equals(optionId)) {
                                                        setData(answer, optionId, answers1, noticeQuestions.get(i), questionType);
                                                    }
                                                } else {
                                                    if (!"".equals(optionId)) {
                                                        setData(answer, optionId, answers1, noticeQuestions.get(i), questionType);
                                                    } else {
                                                        // A single entry with no optionId is enough to mark
                                                        // the question unanswered, even when other entries
                                                        // of the same question produced answers.
                                                        noticeQuestionResultses.add(noticeQuestions.get(i));
                                                    }
                                                }
                                                break;
                                            // Single choice follows the same rules, except that a
                                            // free-text choice missing text or an id marks the
                                            // question unanswered instead of being skipped.
                                            case "1":
                                                String optionType1 = answerMap.get("optionType");
                                                if ("2".equals(optionType1)) {
                                                    if (!"".equals(answer) && !"".equals(optionId)) {
                                                        setData(answer, optionId, answers1, noticeQuestions.get(i), questionType);
                                                    } else {
                                                        noticeQuestionResultses.add(noticeQuestions.get(i));
                                                    }
                                                } else {
                                                    if (!"".equals(optionId)) {
                                                        setData(answer, optionId, answers1, noticeQuestions.get(i), questionType);
                                                    } else {
                                                        noticeQuestionResultses.add(noticeQuestions.get(i));
                                                    }
                                                }
                                                break;
                                        }
                                    }
                                } else {
                                    noticeQuestionResultses.add(noticeQuestions.get(i));
                                }
                            }
                            // Stops after the first template result with a matching id.
                            break;
                        }
                    }
                }
            }
        // A fastjson round trip produces a separate copy of the template, so removing questions
        // from it leaves noticeQuestionSubmit itself complete for the next call.
        NoticeQuestionSubmit noticeQuestionSubmit1 = JSONObject.parseObject(JSONObject.toJSONString(noticeQuestionSubmit), NoticeQuestionSubmit.class);

        return rmUnAnswerQuestion(noticeQuestionSubmit1, noticeQuestionResultses);
    }

    /**
     * Removes from the copy each result whose questionId appears in the unanswered list. The
     * objects handed to removeAll are taken from the copy itself, so they are found even if
     * NoticeQuestionResults compares only by identity.
     */
    private NoticeQuestionSubmit rmUnAnswerQuestion(NoticeQuestionSubmit noticeQuestionSubmit1, List<NoticeQuestionResults> noticeQuestionResultses) {
        List<NoticeQuestionResults> noticeQuestionResultsList = new ArrayList<>();
        for (NoticeQuestionResults noticeQuestionResult : noticeQuestionSubmit1.getNoticeQuestions()) {
            for (NoticeQuestionResults nqr : noticeQuestionResultses) {
                if (nqr.getQuestionId().equals(noticeQuestionResult.getQuestionId())) {
                    noticeQuestionResultsList.add(noticeQuestionResult);
                    break;
                }
            }
        }
        noticeQuestionSubmit1.getNoticeQuestions().removeAll(noticeQuestionResultsList);
        return noticeQuestionSubmit1;
    }

    /**
     * Adds one answer to the list being rebuilt and sets that list on the result. For multiple
     * choice, an existing entry with the same optionId has its text updated instead of a second
     * entry being added. Other question types always append.
     */
    private void setData(String answer, String optionId, List<Answer> answers, NoticeQuestionResults noticeQuestionResults, String questionType) {
        Answer questionResult = new Answer();
        questionResult.setAnswer(answer);
        questionResult.setOptionId(optionId);
        if ("2".equals(questionType)) {
            if (answers.size() != 0) {
                // hasAnswer tests the same optionId, so when it is true the loop below finds the
                // entry, and it changes the text only when the text differs.
                if (hasAnswer(optionId, answers)) {
                    for (int i = 0; i < answers.size(); i++) {
                        Answer qr = answers.get(i);
                        if (qr.getOptionId().equals(optionId)) {
                            if (!qr.getAnswer().equals(answer)) {
                                qr.setAnswer(answer);
                                break;
                            }
                        }
                    }
                } else {
                    if (!answers.contains(questionResult))
                        answers.add(questionResult);
                }
            } else {
                answers.add(questionResult);
            }
        } else {
            answers.add(questionResult);
        }
        // This runs once per answer, so the result ends up holding the shared list with every
        // answer added so far.
        noticeQuestionResults.setAnswers(answers);
    }


    /**
     * Linear scan for an answer with the given optionId. The stored optionId must not be null, and
     * an empty list gives false.
     */
    private boolean hasAnswer(String optionId, List<Answer> answers) {
        for (int i = 0; i < answers.size(); i++) {
            Answer qr = answers.get(i);
            if (qr.getOptionId().equals(optionId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取提交参数bean
     *
     * @param noticeInfo
     * @param recId
     * @return
     */
    private NoticeQuestionSubmit getNoticeQuestionSubmit(NoticeInfo noticeInfo, String recId) {
        // Builds the submission template and seeds submitList from the answers already saved in
        // the notice. One template result and one submitList map are added per question, in
        // question order.
        NoticeQuestionSubmit noticeQuestionSubmit = new NoticeQuestionSubmit();
        // A null notice yields an empty template with neither a recId nor questions.
        if (noticeInfo != null) {
            noticeQuestionSubmit.setRecId(recId);
            List<NoticeQuestionResults> noticeQuestionResultses = new ArrayList<>();
            List<Question> questions = noticeInfo.getQuestions();
            if (questions != null) {
                for (int i = 0; i < questions.size(); i++) {
                    Question question = questions.get(i);
                    NoticeQuestionResults noticeQuestionResults = new NoticeQuestionResults();
                    noticeQuestionResults.setQuestionId(question.getQuestionId());
                    String questionType = question.getQuestionType();
                    List<Answer> answers = question.getAnswers();
                    Map<String, List<Map<String, String>>> questionMap = new HashMap<>();
                    List<Map<String, String>> answerList = new ArrayList<>();
                    if (answers != null && answers.size() != 0) {
                        for (Answer answer : answers) {
                            Map<String, String> resultMap = new HashMap<>();
                            // Seeded maps carry no "optionType", so getNoticeQuestionSubmits
                            // judges a saved answer by its optionId alone until a listener
                            // rewrites the entry.
                            resultMap.put("optionId", answer.getOptionId());
                            resultMap.put("answer", answer.getAnswer());
                            resultMap.put("questionType", questionType);
                            answerList.add(resultMap);
                        }
                        // Questions with saved answers get a list of maps. The others get a null
                        // value, which the listeners replace with a new list on first input.
                        questionMap.put(questions.get(i).getQuestionId(), answerList);
                        // The template result starts with the saved Answer list, and unanswered
                        // questions start with none.
                        noticeQuestionResults.setAnswers(answers);
                    } else {
                        questionMap.put(questions.get(i).getQuestionId(), null);
                    }
                    submitList.add(questionMap);
                    noticeQuestionResultses.add(noticeQuestionResults);
                }

            }
            noticeQuestionSubmit.setNoticeQuestions(noticeQuestionResultses);
        }
        return noticeQuestionSubmit;
    }


    /**
     * 添加不同类型问题的视图
     *
     * @param activity_noticeinfo_questionLayout
     * @param noticeInfo
     * @param recId
     */
    public void addQuestionView(LinearLayout activity_noticeinfo_questionLayout,
                                NoticeInfo noticeInfo, String recId) {
        // Rebuilds the question area from scratch. The layout is emptied, the template and the
        // submitList maps are rebuilt from the notice, and a divider is placed before the first
        // question and after each one.
        LayoutInflater inflater = LayoutInflater.from(context);
        List<Question> questions = noticeInfo.getQuestions();
        activity_noticeinfo_questionLayout.removeAllViews();

        // This must run before the views are made, because their listeners look up the questionId
        // in submitList.
        noticeQuestionSubmit = getNoticeQuestionSubmit(noticeInfo, recId);
        if (null != questions && !questions.isEmpty()) {
            // questionCount is the total shown in every title, so a title reads, for example,
            // "2/5.Title" whatever the question's own index string is.
            int questionCount = questions.size();

            // 分隔条
            View lineView = inflater.inflate(R.layout.common_line, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so the dividers get 8 px above and below at any screen
            // density. The same params object is applied to every divider.
            lp.setMargins(0, 8, 0, 8);
            lineView.setLayoutParams(lp);
            activity_noticeinfo_questionLayout.addView(lineView);

            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            for (int i = 0; i < questionCount; i++) {
                Question question = questions.get(i);
                String title = question.getTitle();
                String index = question.getQuestionIndex();
                String questionId = question.getQuestionId();
                List<Answer> answers = question.getAnswers();

                View lineView1 = inflater.inflate(R.layout.common_line, null);
                lineView1.setLayoutParams(lp);
                // Type "3" is built as a text question, "1" as single choice and "2" as multiple
                // choice. Any other type adds neither a view nor a divider. getQuestionType must
                // not be null.
                if (question.getQuestionType().equals("3")) {
                    View view = addAnswerView(inflater, title, answers, questionCount, index, questionId);
                    view.setLayoutParams(lp1);
                    activity_noticeinfo_questionLayout.addView(view);
                    activity_noticeinfo_questionLayout.addView(lineView1);
                } else if (question.getQuestionType().equals("1")) {
                    // The cast requires getOptions to return an ArrayList; any other List type
                    // throws ClassCastException.
                    View view = addRadioQuestion(inflater, questionId, title, (ArrayList<Option>) question.getOptions(), questionCount, index, noticeInfo);
                    view.setLayoutParams(lp1);
                    activity_noticeinfo_questionLayout.addView(view);
                    activity_noticeinfo_questionLayout.addView(lineView1);
                } else if (question.getQuestionType().equals("2")) {
                    View view = addMulView(inflater, questionId, title, (ArrayList<Option>) question.getOptions(), questionCount, index, answers, noticeInfo);
                    view.setLayoutParams(lp1);
                    activity_noticeinfo_questionLayout.addView(view);
                    activity_noticeinfo_questionLayout.addView(lineView1);
                }
            }
        }
    }

    /**
     * 文字题视图
     *
     * @param inflater
     * @param title
     * @param answers
     * @param count
     * @param index
     * @param questionId
     * @return
     */
    public View addAnswerView(LayoutInflater inflater, String title, List<Answer> answers, int count, String index, final String questionId) {
        // Builds a text question: a title line and an editor pre-filled with the first saved
        // answer. Each edit rewrites the question's entry in submitList.
        View view = inflater.inflate(R.layout.notice_question_answer, null);
        TextView notice_question_answer_title = (TextView) view.findViewById(R.id.notice_question_answer_title);
        final StringBuilder sb = new StringBuilder();
        sb.append(index);
        sb.append("/");
        sb.append(count);
        sb.append(".");
        sb.append(title);
        // With index "2", count 5 and title "Name", the title reads "2/5.Name".
        notice_question_answer_title.setText(sb.toString());
        final EditText notice_question_answer_edit = (EditText) view.findViewById(R.id.notice_question_answer_edit);
        if (answers != null && !answers.isEmpty()) {
            // The saved text is set before the watcher is attached, so pre-filling does not
            // rewrite submitList.
            notice_question_answer_edit.setText(answers.get(0).getAnswer());
        }
        // The watcher's state lasts between calls. start holds where the first emoji was found,
        // and isEmoji tells the next call, which the replacement text triggers, to move the cursor
        // there.
        notice_question_answer_edit.addTextChangedListener(new TextWatcher() {
            int start = 0;
            int i = 0;
            boolean isEmoji = false;

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Finds the map keyed by this questionId and stores the whole current text, with
                // an empty optionId and type "3". A question with no answer list gets a new
                // one-element list.
                for (i = 0; i < submitList.size(); i++) {

                    Map<String, List<Map<String, String>>> mappp = submitList.get(i);
                    Set<String> set = mappp.keySet();
                    for (Iterator<String> it = set.iterator(); it.hasNext(); ) {
                        String keyString = it.next();
                        if (!keyString.equals(questionId)) {
                            continue;
                        }
                        List<Map<String, String>> resultList = mappp.get(keyString);
                        if (resultList != null) {
                            // Only the first map is rewritten, since a text question is expected
                            // to hold one answer.
                            resultList.get(0).put("answer", notice_question_answer_edit.getText().toString());
                            resultList.get(0).put("optionId", "");
                            resultList.get(0).put("questionType", "3");
                        } else {
                            List<Map<String, String>> resultList1 = new ArrayList<Map<String, String>>();
                            Map<String, String> resultMap = new HashMap<>();
                            resultMap.put("answer", notice_question_answer_edit.getText().toString());
                            resultMap.put("optionId", "");
                            resultMap.put("questionType", "3");
                            resultList1.add(resultMap);
                            mappp.put(questionId, resultList1);
                        }
                        break;
                    }
                }
                if (s.length() > 0) {
                    for (i = 0; i < s.length(); i++) {
                        // On the first emoji character, the text is replaced with the filtered
                        // version and this call returns. setText calls the watcher again, which
                        // stores the filtered text and, if none is left to filter, puts the cursor
                        // back where the emoji was. Example: a first emoji at index 3 puts the
                        // cursor back at 3.
                        if (EmojiFilter.isEmojiCharacter(s.charAt(i))) {
                            start = i;
                            isEmoji = true;
                            notice_question_answer_edit.setText(EmojiFilter.filterEmoji(s.toString()));
                            return;
                        }
                    }

                    if (isEmoji) {
                        Selection.setSelection(s, start);
                        isEmoji = false;
                    }
                } else {
                    // Clearing the text resets the flag, so a later entry does not move the cursor
                    // to a stale position.
                    isEmoji = false;
                }
            }

        });
        return view;
    }

    /**
     * 多选视图
     *
     * @param inflater
     * @param questionId
     * @param title
     * @param list
     * @param count
     * @param index
     * @param answers
     * @return
     */
    public View addMulView(LayoutInflater inflater, final String questionId, String title, final ArrayList<Option> list, int count, String index, List<Answer> answers, final NoticeInfo noticeInfo) {
        // Builds a multiple-choice question with one checkbox row per option. Ordinary options
        // show an optional picture and label. An option with optionType "2" shows a label, or "其它"
        // when its content is empty, and an editor that appears only while the row is checked. The
        // checkbox listener and the editor watcher keep this question's list in submitList in step
        // with the checked rows.
        View view = inflater.inflate(R.layout.notice_question_radio_multiple, null);
        LinearLayout notice_question_radio_layout = (LinearLayout) view.findViewById(R.id.notice_question_radio_layout);
        TextView notice_question_radioAndmultiple = (TextView) view.findViewById(R.id.notice_question_radioandmultiple);
        notice_question_radioAndmultiple.setText(index + "/" + count + "." + title + "（多选）");
        NoticeQuestionResults nqr = new NoticeQuestionResults();
        nqr.setQuestionId(questionId);
        for (int i = 0; i < list.size(); i++) {
            final Option option = list.get(i);
            final String optionType = option.getOptionType();
            final String optionId = option.getOptionId();
            View view1 = inflater.inflate(R.layout.notice_questuin_checkbox_editview, null);
            ImageView notice_question_mul_image = (ImageView) view1.findViewById(R.id.notice_question_mul_image);
            // The checkbox is final so the row click and the editor watcher can reach it; the
            // watcher checks it when text is typed.
            final CheckBox cb = (CheckBox) view1.findViewById(R.id.notice_question_checkBoxButton);
            TextView notice_question_mul_TextView = (TextView) view1.findViewById(R.id.notice_question_mul_TextView);
            final EditText notice_question_radioandmultipleEditText = (EditText) view1.findViewById(R.id.notice_question_radioandmultipleEditText);
            // performClick toggles the checkbox first, so isChecked below is already the new
            // state. The keyboard is handled here only for the free-text option.
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("notice-onclick", "onclick");
                    CheckBox checkBox = (CheckBox) v.findViewById(R.id.notice_question_checkBoxButton);
                    checkBox.performClick();
                    //打开输入法
                    if ("2".equals(optionType)) {
                        if (!checkBox.isChecked()) {
                            hideInputSoft(notice_question_radioandmultipleEditText);
                        } else {
                            notice_question_radioandmultipleEditText.requestFocus();
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(notice_question_radioandmultipleEditText, InputMethodManager.SHOW_FORCED);
                        }
                    }


                }
            });
            // Losing focus hides the keyboard, so moving to another field does not leave it open
            // for this editor.
            notice_question_radioandmultipleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        hideInputSoft(notice_question_radioandmultipleEditText);
                    }
                }
            });
            notice_question_radioandmultipleEditText.addTextChangedListener(new TextWatcher() {
                int start = 0;
                int i = 0;
                boolean isEmoji = false;

                @Override
                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // answerId and optionType are read from the option captured for this row, so
                    // answerId equals the outer optionId.
                    final String answerId = option.getOptionId();
                    String optionType = option.getOptionType();
                    // Typing checks the box. For a free-text option that only shows the editor;
                    // the entry for this optionId is then inserted or updated with the typed text.
                    // Clearing the text of a checked option stores the empty text; unchecking removes it.
                    if (s.length() != 0 || cb.isChecked()) {
                        if (s.length() != 0) {
                            cb.setChecked(true);
                        }
                        for (i = 0; i < submitList.size(); i++) {
                            Map<String, List<Map<String, String>>> mappp = submitList.get(i);
                            Set<String> set = mappp.keySet();
                            for (Iterator<String> it = set.iterator(); it.hasNext(); ) {
                                String keyString = it.next();
                                if (!keyString.equals(questionId)) {
                                    continue;
                                }
                                List<Map<String, String>> resultList = mappp.get(keyString);
                                // With an existing list, the entry with this optionId is replaced,
                                // or a new entry is appended. A new map object is built each time,
                                // so the replace step is what keeps one entry per option.
                                if (resultList != null) {
                                    Map<String, String> resultMap = new HashMap<>();
                                    resultMap.put("answer", notice_question_radioandmultipleEditText.getText().toString());
                                    resultMap.put("optionId", answerId);
                                    resultMap.put("questionType", "2");
                                    resultMap.put("optionType", optionType);
                                    if (hasOptionId(resultList, optionId)) {
                                        for (int i = 0; i < resultList.size(); i++) {
                                            if (answerId.equals(resultList.get(i).get("optionId"))) {
                                                resultList.set(i, resultMap);
                                                break;
                                            }
                                        }
                                    } else {
                                        if (!resultList.contains(resultMap)) {
                                            resultList.add(resultMap);
                                        }

                                    }
                                    break;
                                } else {
                                    // On the first input for this question, a one-entry list
                                    // replaces the null value.
                                    List<Map<String, String>> resultList1 = new ArrayList<>();
                                    Map<String, String> resultMap = new HashMap<>();
                                    resultMap.put("answer", notice_question_radioandmultipleEditText.getText().toString());
                                    resultMap.put("optionId", answerId);
                                    resultMap.put("questionType", "2");
                                    resultMap.put("optionType", optionType);
                                    if (!resultList1.contains(resultMap)) {
                                        resultList1.add(resultMap);
                                        mappp.put(questionId, resultList1);
                                    }
                                }
                                break;
                            }
                        }
                    }
                    // Same emoji handling as the text question: replace the text with the filtered
                    // version, return, and restore the cursor on the call that follows.
                    if (s.length() > 0) {
                        for (i = 0; i < s.length(); i++) {
                            if (EmojiFilter.isEmojiCharacter(s.charAt(i))) {
                                start = i;
                                isEmoji = true;
                                notice_question_radioandmultipleEditText.setText(EmojiFilter.filterEmoji(s.toString()));
                                return;
                            }
                        }

                        if (isEmoji) {
                            Selection.setSelection(s, start);
                            isEmoji = false;
                        }
                    } else {
                        isEmoji = false;
                    }

                }
            });
            // Free-text option: the picture and the editor start hidden, and the editor appears
            // when the checkbox is checked.
            if ("2".equals(optionType)) {
                notice_question_mul_image.setVisibility(View.GONE);
                notice_question_radioandmultipleEditText.setVisibility(View.GONE);
                // Empty content shows the fixed label "其它". getOptionContent must not return null
                // here.
                if (option.getOptionContent().isEmpty()) {
                    notice_question_mul_TextView.setText("其它");
                } else if (!option.getOptionContent().isEmpty()) {
                    notice_question_mul_TextView.setText(option.getOptionContent());
                } else {
                    notice_question_mul_TextView.setVisibility(View.GONE);
                }
            } else {
                notice_question_radioandmultipleEditText.setVisibility(View.GONE);
                notice_question_mul_image.setVisibility(View.VISIBLE);
                // The picture's size is set before it loads; see setImageViewWidthAndHeigth for
                // the width cap.
                setImageViewWidthAndHeigth(option, notice_question_mul_image);
                if (!option.getOptionContent().isEmpty()) {
                    notice_question_mul_TextView.setText(option.getOptionContent());
                } else {
                    notice_question_mul_TextView.setVisibility(View.GONE);
                }
                // A non-empty optionFileId loads the picture from the download URL with the id as
                // the last path segment, and tapping the picture opens DownloadImgActivity.
                String fileId = option.getOptionFileId();
                if (!fileId.isEmpty()) {
                    String imageUrl = APPConfiguration.getDownloadImgURL() + "/" + fileId;
                    notice_question_mul_image.setVisibility(View.VISIBLE);
                    notice_question_mul_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When the notice has no file ids, the tap does nothing. Otherwise the
                            // viewer gets this option's file id as "firstFileId" and the notice's
                            // whole list as "fileIds"; the cast requires that list to be an
                            // ArrayList.
                            if (noticeInfo.getFileIds() == null || noticeInfo.getFileIds().size() == 0) {
                                return;
                            }
                            Intent it = new Intent();
                            Bundle bd = new Bundle();
                            String fileId = option.getOptionFileId();
                            bd.putString("firstFileId", fileId);
                            ArrayList<String> fileIds = (ArrayList<String>) noticeInfo.getFileIds();
                            bd.putStringArrayList("fileIds", fileIds);
                            it.putExtras(bd);
                            it.setClass(context, DownloadImgActivity.class);
                            context.startActivity(it);
                        }
                    });
                    ImgLoaderUtil.display(imageUrl, notice_question_mul_image, false);
                } else {
                    notice_question_mul_image.setVisibility(View.GONE);
                }
            }
            // The option is stored as the button's tag, and the listener reads it back from the
            // button it receives.
            cb.setTag(option);
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Log.d("notice-onclick", "checkedchanged");
                    Option option = (Option) buttonView.getTag();
                    String answerId = option.getOptionId();
                    String optionType = option.getOptionType();
                    // Checking an ordinary option records it with an empty answer, replacing any
                    // entry with the same optionId or adding one. Checking the free-text option
                    // only shows its editor; its entry is written when text arrives.
                    if (isChecked) {
                        if ("1".equals(optionType)) {
                            for (int i = 0; i < submitList.size(); i++) {
                                Map<String, List<Map<String, String>>> mappp = submitList.get(i);
                                Set<String> set = mappp.keySet();
                                for (Iterator<String> it = set.iterator(); it.hasNext(); ) {
                                    String keyString = it.next();
                                    if (!keyString.equals(questionId)) {
                                        continue;
                                    }
                                    List<Map<String, String>> resultList = mappp.get(keyString);
                                    if (resultList != null) {
                                        Map<String, String> resultMap = new HashMap<>();
                                        resultMap.put("answer", "");
                                        resultMap.put("optionId", answerId);
                                        resultMap.put("optionType", optionType);
                                        resultMap.put("questionType", "2");
                                        if (hasOptionId(resultList, answerId)) {
                                            for (int j = 0; j < resultList.size(); j++) {
                                                if (answerId.equals(resultList.get(j).get("optionId"))) {
                                                    resultList.set(j, resultMap);
                                                    break;
                                                }
                                            }
                                        } else {
                                            resultList.add(resultMap);
                                        }
                                        break;
                                    } else {
                                        List<Map<String, String>> resultList1 = new ArrayList<>();
                                        Map<String, String> resultMap = new HashMap<>();
                                        resultMap.put("answer", "");
                                        resultMap.put("optionId", answerId);
                                        resultMap.put("optionType", optionType);
                                        resultMap.put("questionType", "2");
                                        resultList1.add(resultMap);
                                        mappp.put(questionId, resultList1);
                                    }
                                    break;
                                }
                            }
                        } else {
                            // 显示回答框
                            notice_question_radioandmultipleEditText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Unchecking the free-text option clears its text first. The watcher then
                        // runs with empty text and an unchecked box and writes nothing, so the
                        // removal below is final. The keyboard and the editor are hidden
                        // afterwards.
                        if ("2".equals(optionType)) {
                            String notice_question_radioandmultipleEditTextStr = notice_question_radioandmultipleEditText.getText().toString();
                            if (!"".equals(notice_question_radioandmultipleEditTextStr)) {
                                notice_question_radioandmultipleEditText.setText("");
                            }
                            hideInputSoft(notice_question_radioandmultipleEditText);
                            notice_question_radioandmultipleEditText.setVisibility(View.GONE);
                        }
                        if (notice_question_radioandmultipleEditText.getVisibility() == View.VISIBLE) {
                        }
                        // Removes the first entry with this option's id from the question's list;
                        // other checked options stay.
                        for (int i = 0; i < submitList.size(); i++) {
                            Map<String, List<Map<String, String>>> mappp = submitList.get(i);
                            Set<String> set = mappp.keySet();

                            for (Iterator<String> it = set.iterator(); it.hasNext(); ) {
                                String keyString = it.next();
                                if (!keyString.equals(questionId)) {
                                    continue;
                                }
                                List<Map<String, String>> resultList = mappp.get(keyString);
                                if (resultList != null) {
                                    for (int j = 0; j < resultList.size(); j++) {
                                        if (optionId.equals(resultList.get(j).get("optionId"))) {
                                            resultList.remove(j);
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            });
            // Saved answers are applied after the listeners are attached. setChecked(true)
            // therefore runs the checkbox listener, and a saved text reaches the editor through
            // the watcher. For ordinary options, and for free-text ones with saved text, the
            // seeded entry is replaced by one carrying optionType.
            if (answers != null && !answers.isEmpty()) {
                for (int j = 0; j < answers.size(); j++) {
                    if (optionId.equals(answers.get(j).getOptionId())) {
                        cb.setChecked(true);
                        String answer = answers.get(j).getAnswer();
                        // getAnswer must not return null here.
                        if (!answer.isEmpty()) {
                            notice_question_radioandmultipleEditText.setText(answer);
                        }
                    }
                }
            }
            notice_question_radio_layout.addView(view1);
        }
        return view;
    }

    /**
     * Clears the editor's focus and hides the keyboard for its window. Nothing happens when the
     * input method service is unavailable.
     */
    private void hideInputSoft(EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            editText.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Returns true when any answer map in the list has this optionId; a null list gives false.
     */
    private boolean hasOptionId(List<Map<String, String>> resultList, String optionId) {
        if (resultList != null) {
            for (int i = 0; i < resultList.size(); i++) {
                if (optionId.equals(resultList.get(i).get("optionId"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 单选视图
     *
     * @param inflater
     * @param questionId
     * @param title
     * @param list
     * @param count
     * @param index
     * @param noticeInfo
     * @return
     */
    public View addRadioQuestion(LayoutInflater inflater, final String questionId, String title, final ArrayList<Option> list, int count, String index, final NoticeInfo noticeInfo) {
        // Builds a single-choice question: a title, one row per option, and a shared "other
        // answer" block with one editor and a spacer image, placed after the option with
        // optionType "2". A row tap selects that row through setOnClick, and typing in the editor
        // records the free-text option with its text. Saved answers are restored by initRadio at
        // the end.
        View view;
        view = inflater.inflate(R.layout.notice_question_title, null);
        TextView notice_question_title_textview = (TextView) view.findViewById(R.id.notice_question_title_textview);
        LinearLayout notice_question_title_layout = (LinearLayout) view.findViewById(R.id.notice_question_title_layout);
        notice_question_title_textview.setText(index + "/" + count + "." + title + "（单选）");
        // view2 is inflated once and shared. The editor watcher below refers to the option with
        // optionType "2" for which it was attached.
        View view2 = inflater.inflate(R.layout.notice_question_other_answer, null);
        final EditText notice_question_radio_editview = (EditText) view2.findViewById(R.id.notice_question_radio_editview);
        final ImageView notice_question_padding_left = (ImageView) view2.findViewById(R.id.notice_question_radio_button);
        // Holds the rows in option order, so initRadio can use one index for both an option and
        // its row.
        final List<View> viewList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            final Option option = list.get(i);
            String optionType = option.getOptionType();
            View view1 = inflater.inflate(R.layout.notice_question_radio_item, null);
            ImageView notice_question_radio_image = (ImageView) view1.findViewById(R.id.notice_question_radio_image);
            TextView notice_question_radio_TextView = (TextView) view1.findViewById(R.id.notice_question_radio_TextView);

            // For a free-text option, the editor and the row picture start hidden, and focusing
            // the editor raises the keyboard.
            if ("2".equals(optionType)) {
                notice_question_radio_editview.setVisibility(View.GONE);
                notice_question_radio_image.setVisibility(View.GONE);
                notice_question_radio_editview.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                        }
                    }
                });
                notice_question_radio_editview.addTextChangedListener(new TextWatcher() {
                    int start = 0;
                    int i = 0;
                    boolean isEmoji = false;

                    @Override
                    public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Typing records the free-text option as the single answer, either by
                        // replacing the first entry or by creating a new list. Its optionType is
                        // "2", so the stored answer is the editor text.
                        for (i = 0; i < submitList.size(); i++) {

                            Map<String, List<Map<String, String>>> mappp = submitList.get(i);
                            Set<String> set = mappp.keySet();
                            for (Iterator<String> it = set.iterator(); it.hasNext(); ) {
                                String keyString = it.next();
                                if (!keyString.equals(questionId)) {
                                    continue;
                                }
                                List<Map<String, String>> resultList = mappp.get(keyString);
                                if (resultList != null) {
                                    Map<String, String> resultMap = new HashMap<>();
                                    if ("1".equals(option.getOptionType())) {
                                        resultMap.put("answer", "");
                                    } else {
                                        resultMap.put("answer", notice_question_radio_editview.getText().toString());
                                    }
                                    resultMap.put("questionType", "1");
                                    resultMap.put("optionType", option.getOptionType());
                                    resultMap.put("optionId", option.getOptionId());
                                    resultList.set(0, resultMap);
                                } else {
                                    List<Map<String, String>> resultList1 = new ArrayList<>();
                                    Map<String, String> resultMap = new HashMap<>();
                                    if ("1".equals(option.getOptionType())) {
                                        resultMap.put("answer", "");
                                    } else {
                                        resultMap.put("answer", notice_question_radio_editview.getText().toString());
                                    }
                                    resultMap.put("optionId", option.getOptionId());
                                    resultMap.put("questionType", "1");
                                    resultMap.put("optionType", option.getOptionType());
                                    resultList1.add(resultMap);
                                    mappp.put(questionId, resultList1);
                                }
                                break;
                            }
                        }
                        // Same emoji handling as the other editors.
                        if (s.length() > 0) {
                            for (i = 0; i < s.length(); i++) {
                                if (EmojiFilter.isEmojiCharacter(s.charAt(i))) {
                                    start = i;
                                    isEmoji = true;
                                    notice_question_radio_editview.setText(EmojiFilter.filterEmoji(s.toString()));
                                    return;
                                }
                            }

                            if (isEmoji) {
                                Selection.setSelection(s, start);
                                isEmoji = false;
                            }
                        } else {
                            isEmoji = false;
                        }
                    }


                });
                // Empty content shows the string resource for the other option.
                if (option.getOptionContent().isEmpty()) {
                    notice_question_radio_TextView.setText(context.getString(R.string.notice_questionnaire_option_other));
                } else if (!option.getOptionContent().isEmpty()) {
                    notice_question_radio_TextView.setText(option.getOptionContent());
                } else {
                    notice_question_radio_TextView.setVisibility(View.GONE);
                }
            } else {
                // Ordinary option: the label appears only if the content is non-empty, and the
                // picture only if a file id is set; the picture is sized by
                // setImageViewWidthAndHeigth before loading.
                if (!option.getOptionContent().isEmpty()) {
                    notice_question_radio_TextView.setText(option.getOptionContent());
                } else {
                    notice_question_radio_TextView.setVisibility(View.GONE);
                }
                String fileId = option.getOptionFileId();
                if (!fileId.isEmpty()) {
                    String imageUrl = APPConfiguration.getDownloadImgURL() + "/" + fileId;
                    notice_question_radio_image.setVisibility(View.VISIBLE);
                    setImageViewWidthAndHeigth(option, notice_question_radio_image);
                    notice_question_radio_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (noticeInfo.getFileIds() == null || noticeInfo.getFileIds().size() == 0) {
                                return;
                            }
                            Intent it = new Intent();
                            Bundle bd = new Bundle();
                            String fileId = option.getOptionFileId();
                            bd.putString("firstFileId", fileId);
                            ArrayList<String> fileIds = (ArrayList<String>) noticeInfo.getFileIds();
                            bd.putStringArrayList("fileIds", fileIds);
                            it.putExtras(bd);
                            it.setClass(context, DownloadImgActivity.class);
                            context.startActivity(it);
                        }
                    });
                    ImgLoaderUtil.display(imageUrl, notice_question_radio_image, false, new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);

                        }
                    });

                } else {
                    notice_question_radio_image.setVisibility(View.GONE);
                }
            }
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The spacer next to the editor stays INVISIBLE for the free-text option, so
                    // it keeps its width; it is GONE otherwise.
                    if ("2".equals(option.getOptionType())) {
                        notice_question_padding_left.setVisibility(View.INVISIBLE);
                    } else {
                        notice_question_padding_left.setVisibility(View.GONE);
                    }

                    // Choosing an ordinary option while the editor is shown clears the editor
                    // first. That text change runs the watcher, which records the free-text
                    // option. setOnClick, called next, then overwrites that entry with the tapped
                    // option, so these steps must stay in this order.
                    if (notice_question_radio_editview.getVisibility() == View.VISIBLE) {
                        if (!"2".equals(option.getOptionType())) {
                            String notice_question_radio_editviewStr = notice_question_radio_editview.getText().toString();
                            if (!"".equals(notice_question_radio_editviewStr)) {
                                notice_question_radio_editview.setText("");
                            }

                        }
                    }
                    // The row's hashCode, stored earlier as its tag, identifies which row was
                    // tapped.
                    setOnClick(notice_question_radio_editview, option, questionId, viewList, v.hashCode());
                    // The keyboard opens only when the free-text row was tapped and the editor
                    // ended up visible; every other outcome hides it.
                    if (notice_question_radio_editview.getVisibility() == View.VISIBLE && "2".equals(option.getOptionType())) {
                        notice_question_radio_editview.requestFocus();
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(notice_question_radio_editview, InputMethodManager.SHOW_FORCED);
                    } else {
                        hideInputSoft(notice_question_radio_editview);
                    }
                }
            });
            // The tag is the row's hashCode boxed as an Integer, and setOnClick compares it after
            // unboxing.
            view1.setTag(view1.hashCode());
            notice_question_title_layout.addView(view1);
            viewList.add(view1);
            //底部添加
            if ("2".equals(optionType)) {
                // The shared block is placed directly below the free-text row.
                notice_question_title_layout.addView(view2);
            }
        }
        // Looks for this question's saved answer in the notice. Only the first answer counts,
        // since a single choice holds one.
        Answer questionResult = null;
        List<Question> questions = noticeInfo.getQuestions();
        if (questions != null) {
            for (int i = 0; i < questions.size(); i++) {
                if (questionId.equals(questions.get(i).getQuestionId())) {
                    List<Answer> questionResults = questions.get(i).getAnswers();
                    if (questionResults != null && questionResults.size() != 0)
                        questionResult = questions.get(i).getAnswers().get(0);
                }
            }
        }
        // Without a saved answer, every row stays as inflated.
        if (questionResult != null)
            initRadio(viewList, list, questionResult, notice_question_radio_editview, notice_question_padding_left);
        return view;
    }

    /**
     * Marks the row whose tag equals tag as selected and every other row as unselected, and
     * records the selected option as the first entry of the question's list. The editor is shown
     * for the selected row and hidden for each other row, so its final state is set by the last
     * row. With three rows, tapping the third leaves the editor visible, and tapping the first
     * leaves it hidden.
     */
    private void setOnClick(EditText notice_question_radio_editview, Option option, String questionId, List<View> viewList, int tag) {
        for (int k = 0; k < viewList.size(); k++) {
            View view = viewList.get(k);
            ImageView notice_question_radio_button = (ImageView) view.findViewById(R.id.notice_question_radio_button);
            // The cast unboxes the Integer tag set in addRadioQuestion, so every row in viewList
            // needs that tag.
            int viewTag = (int) view.getTag();
            if (viewTag == tag) {
                notice_question_radio_button.setImageResource(R.drawable.assignment_radiobt_selected);

                //有文本框的choice可以编辑
                notice_question_radio_editview.setVisibility(View.VISIBLE);

                for (int i = 0; i < submitList.size(); i++) {
                    Map<String, List<Map<String, String>>> mappp = submitList.get(i);
                    Set<String> set = mappp.keySet();
                    for (Iterator<String> it = set.iterator(); it.hasNext(); ) {
                        String keyString = it.next();
                        if (!keyString.equals(questionId)) {
                            continue;
                        }
                        List<Map<String, String>> resultList = mappp.get(keyString);
                        if (resultList != null) {
                            Map<String, String> resultMap = new HashMap<>();
                            // An ordinary option is stored with an empty answer, while the
                            // free-text option takes the current editor text.
                            if ("1".equals(option.getOptionType())) {
                                resultMap.put("answer", "");
                            } else {
                                resultMap.put("answer", notice_question_radio_editview.getText().toString());
                            }
                            resultMap.put("questionType", "1");
                            resultMap.put("optionType", option.getOptionType());
                            resultMap.put("optionId", option.getOptionId());
                            // set(0, …) replaces the previous choice, keeping one entry. It needs
                            // a non-empty list, which holds for the lists built here, in the
                            // watcher and in getNoticeQuestionSubmit.
                            resultList.set(0, resultMap);
                        } else {
                            List<Map<String, String>> resultList1 = new ArrayList<>();
                            Map<String, String> resultMap = new HashMap<>();
                            if ("1".equals(option.getOptionType())) {
                                resultMap.put("answer", "");
                            } else {
                                resultMap.put("answer", notice_question_radio_editview.getText().toString());
                            }
                            resultMap.put("optionId", option.getOptionId());
                            resultMap.put("questionType", "1");
                            resultMap.put("optionType", option.getOptionType());
                            resultList1.add(resultMap);
                            mappp.put(questionId, resultList1);
                        }
                        break;
                    }
                }
            } else {
                notice_question_radio_button.setImageResource(R.drawable.assignment_radiobt_unselected);
                notice_question_radio_editview.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Restores a saved single choice. The row whose option id matches gets the selected image, and
     * a non-empty saved text shows the editor with that text. The editor and the spacer are set on
     * every pass with the same result, so the outcome does not depend on which option matches.
     */
    private void initRadio(List<View> views, List<Option> list, Answer questionResult, EditText notice_question_radio_editview, ImageView notice_question_padding_left) {
        for (int i = 0; i < list.size(); i++) {
            Option option = list.get(i);
            if (option.getOptionId().equals(questionResult.getOptionId())) {
                ImageView notice_question_radio_button = (ImageView) views.get(i).findViewById(R.id.notice_question_radio_button);
                notice_question_radio_button.setImageResource(R.drawable.assignment_radiobt_selected);
            }
            if (!"".equals(questionResult.getAnswer())) {
                notice_question_radio_editview.setVisibility(View.VISIBLE);
                // When a free-text option exists, setting the text runs its watcher, which records
                // that option with this text in submitList.
                notice_question_radio_editview.setText(questionResult.getAnswer());
                notice_question_padding_left.setVisibility(View.INVISIBLE);
            } else {
                notice_question_radio_editview.setVisibility(View.GONE);
                notice_question_padding_left.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sizes an option picture. Its width is capped at the screen width minus the radio image and
     * 48 dp, and the aspect ratio is kept when the picture is scaled down.
     */
    private void setImageViewWidthAndHeigth(Option option, ImageView imageView) {
        int screenWidth = ActivityUtil.getScreenWidth(context);
        float viewWidth = screenWidth
                - context.getResources().getDrawable(R.drawable.assignment_radiobt_unselected).getIntrinsicWidth()
                - ActivityUtil.dip2px(context, 48.0F);
        // The option's width and height are parsed as decimal integers and treated as dp;
        // non-numeric values throw NumberFormatException.
        int imageWidth = Integer.parseInt(option.getWidth());
        int imageHeigth = Integer.parseInt(option.getHeight());
        int imageWidthDp = (int) ActivityUtil.dip2px(context, imageWidth);
        int imageHeigthDp = (int) ActivityUtil.dip2px(context, imageHeigth);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Example, with dip2px scaling by a density of 3: a 1080 px screen and a 60 px radio image
        // give 1080 − 60 − 144 = 876 px. A 400 × 300 picture becomes 1200 × 900 px, which is too
        // wide, so it is set to 876 × 657.
        if (imageWidthDp <= viewWidth) {
            layoutParams.width = imageWidthDp;
            layoutParams.height = imageHeigthDp;
        } else {
            layoutParams.width = (int) viewWidth;
            // Dividing in float before multiplying keeps the ratio; integer division would round
            // 876/1200 down to 0.
            layoutParams.height = (int) ((viewWidth / imageWidthDp) * imageHeigthDp);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Saves the user's answers into the cached notice. Each question takes the answers of the
     * template result with the same questionId, and the notice is stamped with the current user's
     * id and phone. The notice is written under the same hashed key as cacheNoticeInfo, so the
     * next isNewNotice shows these answers. If either argument is null, nothing is done.
     */
    public void setNoticeInfoCache(NoticeInfo noticeInfo, NoticeQuestionSubmit noticeQuestionSubmit) {
        if (noticeInfo == null || noticeQuestionSubmit == null) {
            return;
        }
        List<Question> questions = noticeInfo.getQuestions();
        // Questions without a matching result keep their existing answers.
        for (int i = 0; i < questions.size(); i++) {
            String questionId = questions.get(i).getQuestionId();
            for (int j = 0; j < noticeQuestionSubmit.getNoticeQuestions().size(); j++) {
                NoticeQuestionResults noticeQuestionResults = noticeQuestionSubmit.getNoticeQuestions().get(j);
                if (questionId.equals(noticeQuestionResults.getQuestionId())) {
                    questions.get(i).setAnswers(noticeQuestionResults.getAnswers());
                    break;
                }
            }
        }
        noticeInfo.setLatestUserId(MTApplication.getModel().getUserId());
        noticeInfo.setLatestUserPhone(MTApplication.getModel().getMobile());
        KeyValueDiskCache.set(KeyValueDiskCache.CacheType.NOTICES, "" + noticeInfo.getRecId().hashCode(), JSONObject.toJSONString(noticeInfo));
    }
}
