/*
 * Renders a questionnaire notice as a vertical stack of question blocks (free-text, single-choice
 * and multiple-choice) and records the user's answers in a per-question list that follows the
 * submit JSON layout. setQuestionData is the entry point. It stores the notice, callback and
 * state, then initViews rebuilds mSubmitList and mOldSubmitString from the notice's saved answers
 * and inflates one block per question. Click, check and text listeners on every block edit the
 * answer maps in mSubmitList in place, locating their question by key, and then call
 * checkRightBtnStyle. That method tells the host through ModifyQuestinCallBack whether to show its
 * right-hand button; overdue questionnaires get their inputs disabled.
 */
package com.prirator.android.mt.parent.view.survey;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.myalbum.NetPhotoBrowserActivity;
import com.prirator.android.mt.parent.bean.main.NoticeDetailValueEntity;
import com.prirator.android.mt.parent.bean.notice.Answer;
import com.prirator.android.mt.parent.bean.notice.NoticeQuestionResults;
import com.prirator.android.mt.parent.bean.notice.NoticeQuestionSubmit;
import com.prirator.android.mt.parent.bean.notice.Option;
import com.prirator.android.mt.parent.bean.notice.Question;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.util.DensityUtil;
import com.prirator.android.mt.parent.util.EmojiFilter;
import com.prirator.android.mt.parent.util.picture.BitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Vertical LinearLayout that needs an Activity as its context, because init casts the context to
 * Activity to read the screen width.
 */
public class SurveyView extends LinearLayout {
    /**
     * Notice being shown, read by initViews, checkViewEnable and dealRightBtnStyle. While it is
     * null, initViews draws nothing and the enable and button checks take their non-questionnaire
     * paths.
     */
    private NoticeDetailValueEntity mInfo;

    /**
     * Set only by init, so it stays null after the one-argument constructor.
     */
    private LayoutInflater inflater;

    private Context mContext;

    /**
     * JSON snapshot of mSubmitList taken when the views are built; dealRightBtnStyle only tests
     * whether it is empty.
     */
    private String mOldSubmitString = "";

    // 问题总提交json
    public NoticeQuestionSubmit mNoticeQuestionSubmit;

    // 记录每道题的提交json
    public List<Map<String, List<Map<String, String>>>> mSubmitList = new ArrayList<Map<String, List<Map<String, String>>>>();

    /**
     * Widest an option image may be, in pixels, computed in init as screen width minus 80dp. For
     * example, on a 1080px-wide screen where 80dp is 240px, newWidth is 840px; it stays 0 after
     * the one-argument constructor.
     */
    private int newWidth = 0;

    /**
     * Must be supplied through setQuestionData before any listener fires on a non-overdue
     * questionnaire, since dealRightBtnStyle calls it without a null check.
     */
    private ModifyQuestinCallBack mModifyCallBack;

    private RequestManager mGlideManager;

    /**
     * Unlike the attribute constructors this one does not call init, so inflater stays null, the
     * orientation keeps the LinearLayout default and newWidth stays 0.
     */
    public SurveyView(Context context) {
        super(context);
        mContext = context;
    }

    public SurveyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    public SurveyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(attrs);
    }

    /**
     * Only usable on API 21 and later, where the four-argument LinearLayout constructor exists.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SurveyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // initViews runs here before mInfo has been set, so it returns at once; the question
        // blocks are only built when setQuestionData calls it again.
        inflater = LayoutInflater.from(mContext);
        initViews();
        // Vertical orientation stacks the question blocks top to bottom in question order.
        setOrientation(VERTICAL);
        newWidth = DensityUtil.getXScreenpx((Activity) mContext) - DensityUtil.dip2px(mContext, 80f);
    }

    // 初始化问卷内容
    private void initViews() {
        // Nothing can be drawn until setQuestionData supplies the notice.
        if (mInfo == null) {
            return;
        }
        List<Question> questionlist = mInfo.getQuestions();
        if (questionlist != null && !questionlist.isEmpty()) {
            // Rebuilds mSubmitList and replaces mNoticeQuestionSubmit and mOldSubmitString before
            // any block is inflated, because the listeners attached below look up their question's
            // entry in mSubmitList. Whatever setQuestionData passed in for these fields is
            // overwritten here whenever the notice has questions.
            mNoticeQuestionSubmit = getNoticeQuestionSubmitWhenInitView(mInfo, mInfo.getRecId());
            List<Question> questions = questionlist;
            for (int i = 0; i < questions.size(); i++) {

                Question question = questions.get(i);
                String questionTitle = question.getTitle();
                String questionIndex = question.getQuestionIndex();
                String questionId = question.getQuestionId();
                String questionType = question.getQuestionType();
                List<Answer> answerList = question.getAnswers();

                // Dispatches on the question type, which must be non-null since equals is called
                // on it. A type matching none of the three constants gets no block but still has
                // an entry in mSubmitList.
                if (questionType.equals(Question.QUESTION_TYPE_ANSWER)) {// 问答题
                    addAnswerView(inflater, questionTitle, answerList, questionIndex, questionId);
                } else if (questionType.equals(Question.QUESTION_TYPE_RADIO)) { // 单选题
                    addRadioQuestion(inflater, questionId, questionTitle, question.getOptions(), questionIndex, mInfo);
                } else if (questionType.equals(Question.QUESTION_TYPE_MULTIPLE)) {// 多选题
                    addMulView(inflater, questionId, questionTitle, question.getOptions(), questionIndex, answerList, mInfo);
                }
            }
        }

    }

    /**
     * @param noticeDetailContent
     * @param recId
     * @return 为了保持和服务器传输的json格式一样,做了一些兼容处理 1. 初始化问题总json 2. 初始话每个问题的json
     */
    private NoticeQuestionSubmit getNoticeQuestionSubmitWhenInitView(NoticeDetailValueEntity noticeDetailContent, String recId) {
        // Returns an empty NoticeQuestionSubmit for a null notice; otherwise it fills one
        // NoticeQuestionResults per question, in question order, while rebuilding mSubmitList in
        // that same order.
        NoticeQuestionSubmit noticeQuestionSubmit = new NoticeQuestionSubmit();
        if (noticeDetailContent != null) {

            // After setQuestionData, mSubmitList is the caller's own list object, so clearing it
            // here also clears the caller's list; without the clear, a rebuild would append a
            // second entry per question.
            mSubmitList.clear();
            noticeQuestionSubmit.setRecId(recId);

            List<NoticeQuestionResults> resultsList = new ArrayList<NoticeQuestionResults>();
            // 所有问题
            List<Question> questions = noticeDetailContent.getQuestions();
            if (questions != null) {
                for (int i = 0; i < questions.size(); i++) {

                    Question question = questions.get(i);
                    // 封装提交的json结构
                    NoticeQuestionResults submite = new NoticeQuestionResults();
                    submite.setQuestionId(question.getQuestionId());

                    String questionType = question.getQuestionType();
                    List<Answer> answers = question.getAnswers();
                    List<Option> options = question.getOptions();

                    // Each entry is a single-key map from questionId to that question's answer
                    // maps; every listener finds its question by scanning the entries for this
                    // key.
                    Map<String, List<Map<String, String>>> questionMap = new HashMap<String, List<Map<String, String>>>();
                    List<Map<String, String>> answerMapList = new ArrayList<Map<String, String>>();
                    // 转换成map
                    if (answers != null && answers.size() != 0) {
                        for (Answer answer : answers) {
                            String optionId = answer.getOptionId();
                            Map<String, String> answerMap = new HashMap<String, String>();
                            answerMap.put("optionId", optionId);
                            answerMap.put("answer", answer.getAnswer());
                            answerMap.put("questionType", questionType);
                            if (options != null && !options.isEmpty()) {
                                for (Option option : options) {
                                    // Every option must have a non-null id; the first option whose
                                    // id matches supplies the optionType.
                                    if (option.getOptionId().equals(optionId)) {
                                        answerMap.put("optionType", option.getOptionType());
                                        break;
                                    }
                                }
                            }
                            answerMapList.add(answerMap);
                        }

                        questionMap.put(questions.get(i).getQuestionId(), answerMapList);
                        // Answers are attached to the result only when there are some, so a
                        // question without saved answers leaves its result's answers unset.
                        submite.setAnswers(answers);
                    } else {
                        // A null value marks a question with no answer yet; each listener checks
                        // for it and creates a fresh list instead of editing one.
                        questionMap.put(questions.get(i).getQuestionId(), null);
                    }

                    mSubmitList.add(questionMap);
                    resultsList.add(submite);

                }
                // Serialised as a JSON array string, so it is non-empty whenever questions is
                // non-null; when questions is null the previous snapshot is kept.
                mOldSubmitString = JSONObject.toJSONString(mSubmitList);
            }
            // 设置调查问卷内容 . 为了保持和服务器兼容
            noticeQuestionSubmit.setNoticeQuestions(resultsList);

        }
        return noticeQuestionSubmit;

    }

    /**
     * 单选题
     */
    @SuppressWarnings("static-access")
    public void addRadioQuestion(LayoutInflater inflater, final String questionId, String questionTitle, final List<Option> options,
            String questionIndex, final NoticeDetailValueEntity noticeInfo) {
        // Builds one single-choice block: a title, then one row per option in the inner container,
        // with the saved answer applied afterwards by initRadio.
        View view = inflater.inflate(R.layout.item_notice_container, null);
        TextView notice_question_title_textview = (TextView) view.findViewById(R.id.notice_question_title_textview);
        // Tapping the title dismisses the keyboard, giving the user a way out of an other-input
        // field.
        notice_question_title_textview.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideInputSoft(v);
            }
        });
        LinearLayout notice_question_container = (LinearLayout) view.findViewById(R.id.notice_question_container);

        notice_question_title_textview.setText(questionIndex + "." + questionTitle);
        // Rows are collected here in option order and shared by every row listener and
        // MyEditTextWatch of this question; setOnClick walks it to mark one row checked, and
        // initRadio maps option i to row i through it.
        final List<View> viewList = new ArrayList<View>();
        for (int i = 0; i < options.size(); i++) {
            final Option option = options.get(i);

            String optionType = option.getOptionType();

            // 这边view要重新加载
            final View itemView = inflater.inflate(R.layout.item_notice_option_single, null);
            final TextView notice_question_diver = (TextView) itemView.findViewById(R.id.notice_question_diver);
            ImageView notice_question_radio_image = (ImageView) itemView.findViewById(R.id.notice_question_radio_image);
            final TextView textView = (TextView) itemView.findViewById(R.id.notice_question_radio_TextView);
            final EditText notice_question_radio_editText = (EditText) itemView.findViewById(R.id.notice_question_radio_editview);

            // Rows and their fields follow the overdue state; disabled rows do not run their click
            // listeners, so an overdue questionnaire's answers cannot be changed.
            checkViewEnable(itemView);
            checkViewEnable(notice_question_radio_editText);
            // The option tag lets setOnClick tell, for each row it resets, whether that row is an
            // other-input row whose text must be cleared.
            notice_question_radio_editText.setTag(option);

            // Other-input options show an EditText in place of the label and get no row click
            // listener; they become selected through typing, via MyEditTextWatch.
            if (Option.OTHER_INPUT_OPTION.equals(optionType)) {
                textView.setVisibility(View.GONE);
                notice_question_radio_editText.setVisibility(View.VISIBLE);
                // EditText获得焦点时弹出键盘
                notice_question_radio_editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
                            // SHOW_FORCED opens the keyboard as soon as the field gains focus.
                            imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                        }
                    }
                });
                // EditText的内容发生变化
                notice_question_radio_editText.addTextChangedListener(new MyEditTextWatch(notice_question_radio_editText, option, questionId,
                        viewList, itemView));

            } else {

                textView.setVisibility(View.VISIBLE);
                notice_question_radio_editText.setVisibility(View.GONE);
                // 设置option内容
                if (GeneralUtils.isNotNullOrEmpty(option.getOptionContent())) {
                    textView.setText(option.getOptionContent());
                } else {
                    textView.setText("");
                }
                // 这边判断有没有图片地址
                String fileId = option.getOptionFileId();
                // Without an image the image view is hidden, and for every row except the last the
                // divider's margins are zeroed.
                if (!GeneralUtils.isNotNullOrEmpty(fileId)) {
                    notice_question_radio_image.setVisibility(View.GONE);
                    if (options.size() > 1 && i < options.size() - 1) {
                        LayoutParams layoutParams = (LayoutParams) notice_question_diver.getLayoutParams();
                        layoutParams.setMargins(0, 0, 0, 0);
                        notice_question_diver.setLayoutParams(layoutParams);
                    }

                } else {
                    // 根据ID获取图片 ，需要使用图片网络加载工具
                    String path = APPConfiguration.getDownloadImgURL() + "/" + fileId;
                    notice_question_radio_image.setVisibility(View.VISIBLE);
                    final ImageView notice_question_radio_image_temp = notice_question_radio_image;

                    // Loaded through the application context, so the request follows the
                    // application lifecycle rather than this view's Activity. onStart shows a
                    // loading drawable, a failure shows a failure drawable, and a loaded bitmap is
                    // passed through BitmapUtil.compressScaleBitmap before display.
                    Glide.with(MTApplication.getContext())
                            .load(path)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                                    Bitmap bitmap = BitmapUtil.compressScaleBitmap(resource, mContext);
                                    notice_question_radio_image_temp.setImageBitmap(bitmap);
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    notice_question_radio_image_temp.setImageResource(R.drawable.common_pic_loading_failure);
                                }

                                @Override
                                public void onStart() {
                                    super.onStart();
                                    notice_question_radio_image_temp.setImageResource(R.drawable.common_pic_loading);
                                }
                            });
                    // 设置图片大小
                    setImageViewWidthAndHeigth(option,
                            notice_question_radio_image);
                    // 设置图片的点击效果
                    notice_question_radio_image.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Opens the photo browser only when the notice lists file ids, passing
                            // the tapped option's file id as the current item and the notice's
                            // full id list, which must be an ArrayList because of the cast.
                            if (noticeInfo.getFileIds() != null && noticeInfo.getFileIds().size() != 0) {
                                Intent intent = new Intent();
                                Bundle args = new Bundle();
                                String url = option.getOptionFileId();
                                args.putString(Constants.NET_PHOTO_CURRENT_FILE_KEY, url);
                                ArrayList<String> urls = (ArrayList<String>) noticeInfo.getFileIds();
                                args.putStringArrayList(Constants.NET_PHOTO_FILES_KEY, urls);
                                intent.putExtras(args);
                                intent.setClass(mContext, NetPhotoBrowserActivity.class);
                                mContext.startActivity(intent);
                            }
                        }
                    });

                }

                // Tapping a normal row hides any open keyboard and makes this row the selection;
                // the row's hashCode, also stored as its tag, identifies it in setOnClick.
                itemView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        hideInputSoft(notice_question_radio_editText);
                        setOnClick(option, questionId, viewList, itemView.hashCode());

                    }
                });

            }
            // setOnClick compares this tag, unboxed to int, with the itemViewId it receives.
            itemView.setTag(itemView.hashCode());
            notice_question_container.addView(itemView);
            viewList.add(itemView);
            // 是否为分割线赋值
            if (options.size() > 1 && i < options.size() - 1) {
                notice_question_diver.setVisibility(View.VISIBLE);
            } else {
                notice_question_diver.setVisibility(View.GONE);
                if (GeneralUtils.isNotNullOrEmpty(options.get(i).getOptionFileId())) {

                    LayoutParams layoutParams = (LayoutParams) notice_question_radio_image.getLayoutParams();
                    layoutParams.setMargins(DensityUtil.dip2px(42), 0, 0, DensityUtil.dip2px(12));

                    notice_question_radio_image.setLayoutParams(layoutParams);
                }

            }
        }
        // 初始化数据
        List<Question> list = noticeInfo.getQuestions();
        // Seeds the selection from the first saved answer of the question with this id; if several
        // questions share the id, the last one scanned wins.
        Answer answer = null;
        if (list != null) {
            for (int j = 0; j < list.size(); j++) {
                if (questionId.equals(list.get(j).getQuestionId())) {
                    List<Answer> list2 = list.get(j).getAnswers();
                    if (list2 != null && list2.size() != 0) {
                        answer = list.get(j).getAnswers().get(0);
                    }
                }
            }
        }
        if (answer != null) {
            // Runs after every row exists and its watcher is attached, so text restored by
            // initRadio passes through MyEditTextWatch.
            initRadio(viewList, options, answer);
        }

        // The block joins this layout only after it is fully built and seeded.
        this.addView(view);
    }

    private void setImageViewWidthAndHeigth(Option option, ImageView imageView) {
        // Width and height arrive as dp strings and must parse as integers, otherwise parseInt
        // throws NumberFormatException.
        int width = Integer.parseInt(option.getWidth());
        int height = Integer.parseInt(option.getHeight());
        int integerWidth = DensityUtil.dip2px(mContext, width);
        int integerHeigth = DensityUtil.dip2px(mContext, height);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Images no wider than newWidth keep their converted size; wider ones are capped at
        // newWidth with the height scaled by the same ratio. With newWidth 840 and an image of
        // 1200x900px, the height becomes 840/1200*900 = 630, giving 840x630.
        if (integerWidth <= newWidth) {
            layoutParams.width = integerWidth;
            layoutParams.height = integerHeigth;
        } else {
            // 宽度超过newWidth时按比例缩小高度
            layoutParams.width = newWidth;
            layoutParams.height = (int) (((float) newWidth / (float) integerWidth) * (float) integerHeigth);
            // FIT_CENTER keeps the bitmap's aspect ratio inside the reduced bounds.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * @param viewList
     * @param options
     * @param answer 1.设置单选框选中状态 2 设置 Other输入框的内容
     */
    private void initRadio(List<View> viewList, List<Option> options, Answer answer) {
        // Matches options to the answer by id; viewList.get(i) relies on viewList holding one row
        // per option in the same order, as addRadioQuestion builds it.
        for (int i = 0; i < options.size(); i++) {
            Option option = options.get(i);
            if (option.getOptionId().equals(answer.getOptionId())) {
                View view = viewList.get(i);
                ImageView radioButton = (ImageView) view.findViewById(R.id.notice_question_radio_button);
                radioButton.setImageResource(R.drawable.notice_radio_checked);
                EditText notice_question_radio_editText = (EditText) view.findViewById(R.id.notice_question_radio_editview);

                // A non-empty saved answer makes the row's EditText visible; only other-input
                // options get the text put back, with the cursor placed after its last character.
                if (!"".equals(answer.getAnswer())) {
                    notice_question_radio_editText.setVisibility(View.VISIBLE);
                    // 设置EditText内容
                    if ((Option.OTHER_INPUT_OPTION.equals(option.getOptionType()))) {
                        String text = answer.getAnswer();
                        // This setText runs the row's MyEditTextWatch, which for non-empty text
                        // calls setOnClick and rewrites the question's answer with the same option
                        // and text.
                        notice_question_radio_editText.setText(text);
                        int length = text.length();
                        if (length > 0) {
                            notice_question_radio_editText.setSelection(length);
                        }

                    }
                    radioButton.setVisibility(View.VISIBLE);
                }

            }
        }
        // Refreshes the host button once the saved selection is shown.
        checkRightBtnStyle();
    }

    /**
     * 多选题
     */
    public void addMulView(LayoutInflater inflater, final String questionId, String questionTitle, final List<Option> optionList,
            String questionIndex, List<Answer> answerList, final NoticeDetailValueEntity noticeInfo) {
        // Builds one multiple-choice block, its title followed by a multiple-choice marker, then
        // one row per option. Each row's state lives in its CheckBox, and the question keeps one
        // answer map per checked option.
        View view = inflater.inflate(R.layout.item_notice_container, null);
        TextView notice_question_title_textview = (TextView) view.findViewById(R.id.notice_question_title_textview);
        notice_question_title_textview.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideInputSoft(v);
            }
        });
        LinearLayout notice_question_container = (LinearLayout) view.findViewById(R.id.notice_question_container);

        notice_question_title_textview.setText(questionIndex + "." + questionTitle + "（多选）");
        NoticeQuestionResults results = new NoticeQuestionResults();
        results.setQuestionId(questionId);

        for (int i = 0; i < optionList.size(); i++) {
            final Option option = optionList.get(i);
            String optionType = option.getOptionType();// 选项类型
            String optionId = option.getOptionId();// 选项Id

            final View itemView = inflater.inflate(R.layout.item_notice_option_mutil, null);
            final TextView notice_question_diver = (TextView) itemView.findViewById(R.id.notice_question_diver);
            final ImageView notice_question_mul_image = (ImageView) itemView.findViewById(R.id.notice_question_mul_image);
            final CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.notice_question_checkBoxButton);
            final TextView textView = (TextView) itemView.findViewById(R.id.notice_question_mul_TextView);
            final EditText notice_question_radioandmultipleEditText = (EditText) itemView
                    .findViewById(R.id.notice_question_radioandmultipleEditText);
            // Row, box and field are all disabled together when the questionnaire is overdue.
            checkViewEnable(itemView);
            checkViewEnable(checkBox);
            checkViewEnable(notice_question_radioandmultipleEditText);
            // A row tap toggles the CheckBox through performClick, so onCheckedChanged updates the
            // answers as a direct tap would. When the option has no content text, a check focuses
            // the EditText and forces the keyboard open, and an uncheck hides it.
            itemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 本次可勾选, 如果输入框为空, 则只勾选, 输入框不做任何反应，点击后就弹出键盘，如果已有text，所选；
                    CheckBox checkBox = (CheckBox) v.findViewById(R.id.notice_question_checkBoxButton);
                    checkBox.performClick();
                    hideInputSoft(v);
                    if (GeneralUtils.isNullOrEmpty(option.getOptionContent())) {
                        if (!checkBox.isChecked()) {
                            hideInputSoft(notice_question_radioandmultipleEditText);
                        } else {
                            notice_question_radioandmultipleEditText.requestFocus();
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(notice_question_radioandmultipleEditText, InputMethodManager.SHOW_FORCED);
                        }

                    }

                }
            });

            // Losing focus closes the keyboard for that field.
            notice_question_radioandmultipleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        hideInputSoft(notice_question_radioandmultipleEditText);
                    }
                }
            });

            // EditText的内容变化事件
            TextWatcher mTextWatcher = new TextWatcher() {
                // Index of the first emoji removed on the last filter pass, used to restore the
                // cursor on the pass that the filtering setText triggers.
                private int start = 0;
                private boolean isEmoji = false;

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String optionId = option.getOptionId();
                    // 选项类型
                    String optionType = option.getOptionType();
                    // 如果输入的内容有值,就替换掉原来的
                    if (s.length() != 0) {
                        for (int i = 0; i < mSubmitList.size(); i++) {
                            Map<String, List<Map<String, String>>> map = mSubmitList.get(i);
                            Set<String> ids = map.keySet();
                            for (String id : ids) {
                                if (id.equals(questionId)) {
                                    List<Map<String, String>> maps = map.get(id);
                                    if (maps != null) {
                                        Map<String, String> answerMap = new HashMap<String, String>();
                                        answerMap.put("answer", notice_question_radioandmultipleEditText.getText().toString());
                                        answerMap.put("optionId", optionId);
                                        answerMap.put("questionType", Question.QUESTION_TYPE_MULTIPLE);
                                        answerMap.put("optionType", optionType);
                                        // 这边需要遍历查找匹配的项
                                        if (hasOptionId(maps, optionId)) {
                                            for (int j = 0; j < maps.size(); j++) {
                                                if (optionId.equals(maps.get(j).get("optionId"))) {
                                                    maps.set(j, answerMap);
                                                    break;
                                                }
                                            }
                                        } else {
                                            if (maps.contains(answerMap)) {
                                                break;
                                            }
                                            maps.add(answerMap);
                                        }
                                        // Leaves the key loop once the question's entry has been
                                        // handled.
                                        break;
                                    } else {
                                        List<Map<String, String>> newAnswerMaps = new ArrayList<Map<String, String>>();
                                        Map<String, String> answerMap = new HashMap<String, String>();
                                        answerMap.put("answer", notice_question_radioandmultipleEditText.getText().toString());
                                        answerMap.put("optionId", optionId);
                                        answerMap.put("questionType", Question.QUESTION_TYPE_MULTIPLE);
                                        answerMap.put("optionType", optionType);
                                        if (newAnswerMaps.contains(answerMap)) {
                                            break;
                                        }
                                        newAnswerMaps.add(answerMap);
                                        map.put(questionId, newAnswerMaps);
                                    }
                                    break;
                                }

                            }
                        }

                    }
                    // Emoji pass: the first emoji found causes a setText with the filtered string
                    // and an early return. That setText re-enters this method with clean text,
                    // which records the answer again and, since isEmoji is set, moves the cursor
                    // back. Typing ab followed by an emoji records index 2, and the cursor lands
                    // at 2.
                    int length = s.length();
                    if (length > 0) {
                        for (int i = 0; i < s.length(); i++) {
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
                        // Typed text checks the box if needed; performClick goes through
                        // onCheckedChanged, which for an other-input option only reveals the
                        // EditText, since the map was already written above.
                        if (!checkBox.isChecked()) {
                            checkBox.performClick();
                        }
                    } else {// 输入框没有内容了就判断 当前checkBox是否选中,如果选中,就取消它
                        // An emptied field unchecks the box, and onCheckedChanged then drops this
                        // option's answer map.
                        isEmoji = false;
                        if (checkBox.isChecked()) {
                            checkBox.performClick();
                        }

                    }
                    checkRightBtnStyle();

                }
            };
            // Attached before the setText calls further down, so those texts also run this
            // watcher.
            notice_question_radioandmultipleEditText.addTextChangedListener(mTextWatcher);

            // Other-input rows show only the EditText, prefilled with the option's content. That
            // setText runs the watcher above, which records the text as an answer and checks the
            // box before the check listener below is attached.
            if (Option.OTHER_INPUT_OPTION.equals(optionType)) {// 其他
                notice_question_mul_image.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                notice_question_radioandmultipleEditText.setVisibility(View.VISIBLE);
                if (GeneralUtils.isNotNullOrEmpty(option.getOptionContent())) {
                    notice_question_radioandmultipleEditText.setText(option.getOptionContent());
                }
            } else {
                // Normal rows hide the EditText and show the label and image; a missing content
                // text hides the label altogether, where the radio row shows it empty.
                notice_question_radioandmultipleEditText.setVisibility(View.GONE);
                notice_question_mul_image.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
                // 设置图片的大小;
                setImageViewWidthAndHeigth(option, notice_question_mul_image);
                if (GeneralUtils.isNotNullOrEmpty(option.getOptionContent())) {
                    textView.setText(option.getOptionContent());
                } else {
                    textView.setVisibility(View.GONE);
                }
                String fileId = option.getOptionFileId();
                if (GeneralUtils.isNotNullOrEmpty(fileId)) {
                    String path = APPConfiguration.getDownloadImgURL() + "/" + fileId;

                    notice_question_mul_image.setVisibility(View.VISIBLE);

                    // Same loading flow as the radio block: loading drawable, failure drawable, or
                    // a compressed bitmap.
                    Glide.with(MTApplication.getContext())
                            .load(path)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    Bitmap bitmap = BitmapUtil.compressScaleBitmap(resource, mContext);
                                    notice_question_mul_image.setImageBitmap(bitmap);
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    notice_question_mul_image.setImageResource(R.drawable.common_pic_loading_failure);
                                }

                                @Override
                                public void onStart() {
                                    super.onStart();
                                    notice_question_mul_image.setImageResource(R.drawable.common_pic_loading);
                                }
                            });

                    // Same photo-browser launch as the radio block, guarded by the notice having
                    // file ids.
                    notice_question_mul_image.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (noticeInfo.getFileIds() != null && noticeInfo.getFileIds().size() != 0) {
                                Intent intent = new Intent();
                                Bundle args = new Bundle();
                                String url = option.getOptionFileId();
                                args.putString(Constants.NET_PHOTO_CURRENT_FILE_KEY, url);
                                ArrayList<String> urls = (ArrayList<String>) noticeInfo.getFileIds();
                                args.putStringArrayList(Constants.NET_PHOTO_FILES_KEY, urls);
                                intent.putExtras(args);
                                intent.setClass(mContext, NetPhotoBrowserActivity.class);
                                mContext.startActivity(intent);
                            }
                        }
                    });

                } else {
                    notice_question_mul_image.setVisibility(View.GONE);

                    // Same rule as the radio rows: without an image, non-last rows get zero
                    // divider margins.
                    if (optionList.size() > 1 && i < optionList.size() - 1) {
                        LayoutParams layoutParams = (LayoutParams) notice_question_diver.getLayoutParams();
                        layoutParams.setMargins(0, 0, 0, 0);
                        notice_question_diver.setLayoutParams(layoutParams);
                    }
                }

            }

            // The listener reads the option back from this tag rather than from the loop variable.
            checkBox.setTag(option);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    Log.d("notice-onclick", "checkedchanged");
                    Option option = (Option) buttonView.getTag();
                    String optionId = option.getOptionId();
                    // 选项类型
                    String optionType = option.getOptionType();
                    // Checking a normal option writes or replaces its map with an empty answer;
                    // checking an other-input option only reveals its EditText and leaves the
                    // answer to the text watcher.
                    if (isChecked) {// 选中此选项
                        if (Option.NORMAL_OPTION.equals(optionType)) {// 如果不是其他的,不显示输入框,外加不显示提示

                            for (int i = 0; i < mSubmitList.size(); i++) {
                                Map<String, List<Map<String, String>>> map = mSubmitList.get(i);
                                Set<String> ids = map.keySet();
                                for (String id : ids) {
                                    if (id.equals(questionId)) {
                                        List<Map<String, String>> maps = map.get(id);
                                        if (maps != null) {
                                            Map<String, String> answerMap = new HashMap<String, String>();
                                            answerMap.put("answer", "");
                                            answerMap.put("optionId", optionId);
                                            answerMap.put("optionType", optionType);
                                            answerMap.put("questionType", Question.QUESTION_TYPE_MULTIPLE);
                                            // 需要遍历查找匹配的项
                                            if (hasOptionId(maps, optionId)) {
                                                for (int j = 0; j < maps.size(); j++) {
                                                    if (optionId.equals(maps.get(j).get("optionId"))) {
                                                        maps.set(j, answerMap);
                                                        break;
                                                    }
                                                }
                                            } else {
                                                maps.add(answerMap);
                                            }
                                            break;
                                        } else {
                                            List<Map<String, String>> newAnswerMaps = new ArrayList<Map<String, String>>();
                                            Map<String, String> answerMap = new HashMap<String, String>();
                                            answerMap.put("answer", "");
                                            answerMap.put("optionId", optionId);
                                            answerMap.put("optionType", optionType);
                                            answerMap.put("questionType", Question.QUESTION_TYPE_MULTIPLE);
                                            newAnswerMaps.add(answerMap);
                                            map.put(questionId, newAnswerMaps);
                                        }
                                        break;
                                    }
                                }
                            }

                        } else {
                            notice_question_radioandmultipleEditText.setVisibility(View.VISIBLE);

                        }
                    } else {// 取消选中的项
                        // Unchecking an other-input option clears its text; that setText runs the
                        // watcher with empty text, which finds the box already unchecked and
                        // leaves it alone, so the two listeners do not loop.
                        if (Option.OTHER_INPUT_OPTION.equals(optionType)) {
                            // 设置EditText的内容为空,但是会调用监听事件
                            // ,重复提交一次,但是这个EditText是隐藏的,没有点击效果, 同时上面也有获取有内容的情况
                            // EditText不可见时，键盘收起
                            if (!"".equals(notice_question_radioandmultipleEditText.getText().toString())) {
                                notice_question_radioandmultipleEditText.setText("");
                            }
                            hideInputSoft(notice_question_radioandmultipleEditText);
                        }
                        int visibility = notice_question_radioandmultipleEditText.getVisibility();
                        // 可以认为只要有输入框,就可以拿到数据,不管输入框是否显示
                        for (int i = 0; i < mSubmitList.size(); i++) {
                            Map<String, List<Map<String, String>>> map = mSubmitList.get(i);
                            Set<String> ids = map.keySet();
                            for (String id : ids) {
                                if (id.equals(questionId)) {
                                    List<Map<String, String>> maps = map.get(id);
                                    if (maps != null) {
                                        // 这边需要遍历查找匹配的项
                                        for (int j = 0; j < maps.size(); j++) {
                                            if (optionId.equals(maps.get(j).get("optionId"))) {
                                                maps.remove(j);
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                }

                            }
                        }

                    }
                    // 设置问题提交按钮的状态
                    checkRightBtnStyle();
                }
            });

            // answerList must be non-null here, since isEmpty is called on it directly. Each saved
            // option is checked, which now fires onCheckedChanged, and a non-empty saved answer is
            // written to the EditText, which fires the watcher and records it.
            if (!answerList.isEmpty()) {
                for (int j = 0; j < answerList.size(); j++) {
                    String optionIdTemp = answerList.get(j).getOptionId();
                    if (optionId.equals(optionIdTemp)) {
                        checkBox.setChecked(true);
                        String answer = answerList.get(j).getAnswer();
                        if (GeneralUtils.isNotNullOrEmpty(answer)) {
                            notice_question_radioandmultipleEditText.setText(answer);
                        }
                    }
                }
            }
            // 设置分割线的内容
            if (optionList.size() > 1 && i < optionList.size() - 1) {
                notice_question_diver.setVisibility(View.VISIBLE);
            } else {
                notice_question_diver.setVisibility(View.GONE);
                if (GeneralUtils.isNotNullOrEmpty(optionList.get(i).getOptionFileId())) {

                    LayoutParams layoutParams = (LayoutParams) notice_question_mul_image.getLayoutParams();
                    layoutParams.setMargins(DensityUtil.dip2px(42), 0, 0, DensityUtil.dip2px(12));
                    notice_question_mul_image.setLayoutParams(layoutParams);
                }

            }
            notice_question_container.addView(itemView);
        }
        this.addView(view);
    }

    /**
     * True when any map in the list carries the given optionId; a null list gives false, and
     * optionId must be non-null.
     */
    private boolean hasOptionId(List<Map<String, String>> maps, String optionId) {
        if (maps != null) {
            for (int j = 0; j < maps.size(); j++) {
                if (optionId.equals(maps.get(j).get("optionId"))) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * 问答题
     */
    public void addAnswerView(LayoutInflater inflater, String questionTitle, List<Answer> answer, String questionIndex, final String questionId) {
        // Builds a free-text block. The first saved answer is written before the watcher is
        // attached, so prefilling does not touch mSubmitList.
        final View view = inflater.inflate(R.layout.item_notice_option_wd, null);
        TextView mTextView = (TextView) view.findViewById(R.id.notice_question_answer_title);
        mTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideInputSoft(v);
            }
        });
        mTextView.setText(questionIndex + "." + questionTitle);
        final EditText noticeAnswerEdit = (EditText) view.findViewById(R.id.notice_question_answer_edit);
        // The answer field is disabled when the questionnaire is overdue.
        checkViewEnable(noticeAnswerEdit);
        if (answer != null && !answer.isEmpty()) {
            String text = answer.get(0).getAnswer();
            noticeAnswerEdit.setText(text);
        }
        noticeAnswerEdit.addTextChangedListener(new TextWatcher() {
            private int start = 0;
            private boolean isEmoji = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change copies the whole field text into the question's first answer map
                // with an empty optionId, or creates a one-element list when the entry is null. An
                // existing list must hold at least one map, since index 0 is read directly.
                String text = noticeAnswerEdit.getText().toString();
                for (int i = 0; i < mSubmitList.size(); i++) {
                    Map<String, List<Map<String, String>>> map = mSubmitList.get(i);
                    Set<String> ids = map.keySet();
                    for (String id : ids) {
                        if (id.equals(questionId)) {
                            List<Map<String, String>> maps = map.get(id);
                            if (maps != null) {
                                Map<String, String> map2 = maps.get(0);
                                map2.put("answer", text);
                                map2.put("optionId", "");
                                map2.put("questionType", Question.QUESTION_TYPE_ANSWER);
                            } else {
                                List<Map<String, String>> newAnswerMaps = new ArrayList<Map<String, String>>();
                                Map<String, String> map2 = new HashMap<String, String>();
                                map2.put("answer", text);
                                map2.put("optionId", "");
                                map2.put("questionType", Question.QUESTION_TYPE_ANSWER);
                                newAnswerMaps.add(map2);
                                map.put(questionId, newAnswerMaps);
                            }
                            break;
                        }

                    }
                }
                // Same emoji pass as the multiple-choice watcher: filter, re-enter through
                // setText, then put the cursor back at the first emoji's index.
                if (s.length() > 0) {
                    for (int i = 0; i < s.length(); i++) {
                        if (EmojiFilter.isEmojiCharacter(s.charAt(i))) {
                            start = i;
                            isEmoji = true;
                            noticeAnswerEdit.setText(EmojiFilter.filterEmoji(s.toString()));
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
                checkRightBtnStyle();

            }

        });

        addView(view);
    }

    /**
     * Entry point for showing a notice: removes earlier blocks, stores the notice, state, Glide
     * manager and callback, then rebuilds. submitList becomes mSubmitList by reference, so the
     * caller sees every edit the listeners make.
     */
    public void setQuestionData(NoticeDetailValueEntity info, String oldSubmitString, NoticeQuestionSubmit noticeQuestionSubmit,
            List<Map<String, List<Map<String, String>>>> submitList, RequestManager glideManager, ModifyQuestinCallBack callBack) {
        // Clearing first keeps repeated calls from stacking a second set of question blocks.
        this.removeAllViews();
        this.mInfo = info;
        this.mOldSubmitString = oldSubmitString;
        this.mNoticeQuestionSubmit = noticeQuestionSubmit;
        this.mSubmitList = submitList;
        this.mGlideManager = glideManager;
        this.mModifyCallBack = callBack;
        initViews();
    }

    // 隐藏键盘
    public void hideInputSoft(View v) {
        // v is used only for its window token, so any view in the same window closes the keyboard.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Watcher for a radio block's other-input field. It keeps the row, its option and the
     * question's row list so typing can select this row through setOnClick.
     */
    class MyEditTextWatch implements TextWatcher {
        private EditText notice_question_radio_editText;
        private Option option;
        private String questionId;
        private List<View> viewList;
        private View itemView;
        private ImageView notice_question_radio_button;
        /**
         * Emoji state for this field, used the same way as in the multiple-choice watcher.
         */
        private int start = 0;
        private boolean isEmoji = false;

        public MyEditTextWatch(EditText notice_question_radio_editText, Option option, String questionId, List<View> viewList,
                View itemView) {
            this.notice_question_radio_editText = notice_question_radio_editText;
            this.option = option;
            this.questionId = questionId;
            this.viewList = viewList;
            this.itemView = itemView;
            notice_question_radio_button = (ImageView) itemView.findViewById(R.id.notice_question_radio_button);
            // setOnClick reads this tag to remove the watcher before it clears the field's text.
            notice_question_radio_button.setTag(this);

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Non-empty text, after the emoji pass, selects this row through setOnClick, which
            // stores the text as the question's single answer. Typing x in the other field
            // unchecks every other row, checks this one and sets the answer to this option with
            // answer x.
            int length = s.length();
            if (length > 0) {
                for (int i = 0; i < s.length(); i++) {
                    if (EmojiFilter.isEmojiCharacter(s.charAt(i))) {
                        start = i;
                        isEmoji = true;
                        notice_question_radio_editText.setText(EmojiFilter.filterEmoji(s.toString()));
                        return;
                    }
                }
                if (isEmoji) {
                    Selection.setSelection(s, start);
                    isEmoji = false;
                }
                // 当输入框中的内容为空,不进行下面点击事件的调用

                checkRightBtnStyle();

                setOnClick(option, questionId, viewList, itemView.hashCode());
            } else {// 去除对应的这项的内容
                // Empty text resets the radio image and overwrites index 0 of the question's
                // answers with this option's id and an empty answer; both type branches store the
                // same empty answer.
                isEmoji = false;
                notice_question_radio_button.setImageResource(R.drawable.notice_radio_normal);
                for (int i = 0; i < mSubmitList.size(); i++) {
                    Map<String, List<Map<String, String>>> map = mSubmitList.get(i);
                    Set<String> ids = map.keySet();
                    for (String id : ids) {
                        if (id.equals(questionId)) {
                            List<Map<String, String>> maps = map.get(id);
                            if (maps != null) {
                                Map<String, String> answerMap = new HashMap<String, String>();
                                if (Option.NORMAL_OPTION.equals(option.getOptionType())) {
                                    answerMap.put("answer", "");
                                } else {
                                    answerMap.put("answer", "");
                                }
                                answerMap.put("questionType", Question.QUESTION_TYPE_RADIO);
                                answerMap.put("optionType", option.getOptionType());
                                answerMap.put("optionId", option.getOptionId());
                                // set(0) requires the question's list to hold at least one map
                                // already.
                                maps.set(0, answerMap);
                            } else {
                                List<Map<String, String>> newAnswerMaps = new ArrayList<Map<String, String>>();
                                Map<String, String> answerMap = new HashMap<String, String>();
                                if (Option.NORMAL_OPTION.equals(option.getOptionType())) {
                                    answerMap.put("answer", "");
                                } else {
                                    answerMap.put("answer", "");
                                }
                                answerMap.put("optionId", option.getOptionId());
                                answerMap.put("questionType", Question.QUESTION_TYPE_RADIO);
                                answerMap.put("optionType", option.getOptionType());
                                newAnswerMaps.add(answerMap);
                                map.put(questionId, newAnswerMaps);
                            }
                            break;
                        }

                    }
                }
                // 设置问题提交按钮的状态
                checkRightBtnStyle();

            }

        }

    }

    // 设置控件可否可用
    private void checkViewEnable(View view) {
        // Only an overdue questionnaire disables the view; every other case, including a null
        // notice, enables it.
        if (mInfo != null && mInfo.getNoticeType() == Constants.NoticeType.QUESTIONNAIRE.value()) {// 问卷的时候

            if (mInfo.isOverDue()) {// 问卷过期，控件不可编辑
                view.setEnabled(false);
            } else {
                view.setEnabled(true);
            }
        } else {// 默认外面的正常情况
            view.setEnabled(true);
        }
    }

    /**
     * 检查问题界面的更多按钮的状态
     */
    private void checkRightBtnStyle() {
        // Every listener calls this after changing answers.
        dealRightBtnStyle();
    }

    /**
     * 处理右侧按钮的显示状态
     */
    private void dealRightBtnStyle() {
        // Acts only for a non-overdue questionnaire. The button is shown when mOldSubmitString is
        // non-empty and mSubmitList exists, and hidden otherwise; for other notices, or overdue
        // ones, the callback is not called.
        if (mInfo != null && mInfo.getNoticeType() == Constants.NoticeType.QUESTIONNAIRE.value()) {// 问卷的时候
            if (!mInfo.isOverDue()) {
                if (TextUtils.isEmpty(mOldSubmitString) || mSubmitList == null) {
                    mModifyCallBack.showRightBtn(false);

                } else {
                    mModifyCallBack.showRightBtn(true);

                }
            }
        }
    }

    /**
     * 设置项目点击事件.
     * 
     * @param option
     * @param questionId
     * @param viewList
     * @param itemViewId
     */
    private void setOnClick(Option option, String questionId, List<View> viewList, int itemViewId) {
        // 遍历所有的单选组件,让对应的item更新image_button内容
        for (int i = 0; i < viewList.size(); i++) {
            // Walks every row of the question: the row whose tag equals itemViewId becomes the
            // selection and writes the answer, and every other row is reset.
            View view = viewList.get(i);
            ImageView radioButton = (ImageView) view.findViewById(R.id.notice_question_radio_button);
            EditText editText = (EditText) view.findViewById(R.id.notice_question_radio_editview);

            if ((Integer) view.getTag() == itemViewId) {
                String answer = editText.getText().toString();
                // A selected other-input row shows its field and looks checked only when the field
                // holds text; a selected normal row hides its field and is always checked.
                if (Option.OTHER_INPUT_OPTION.equals(option.getOptionType())) {
                    editText.setVisibility(View.VISIBLE);
                    // 如果输入内容为空的时候,内容的checked状态.应该为正常的没有所选中的
                    if (TextUtils.isEmpty(answer)) {
                        radioButton.setImageResource(R.drawable.notice_radio_normal);
                    } else {
                        radioButton.setImageResource(R.drawable.notice_radio_checked);
                    }
                } else {
                    editText.setVisibility(View.GONE);
                    radioButton.setImageResource(R.drawable.notice_radio_checked);
                }

                // 更新mSubmitList的数据
                for (int j = 0; j < mSubmitList.size(); j++) {
                    Map<String, List<Map<String, String>>> map = mSubmitList.get(j);
                    Set<String> ids = map.keySet();
                    for (String id : ids) {
                        if (id.equals(questionId)) {
                            List<Map<String, String>> maps = map.get(id);
                            if (maps != null) {
                                Map<String, String> answerMap = new HashMap<String, String>();
                                if (Option.NORMAL_OPTION.equals(option.getOptionType())) {
                                    answerMap.put("answer", "");
                                } else {
                                    answerMap.put("answer", answer);
                                }
                                answerMap.put("questionType", Question.QUESTION_TYPE_RADIO);
                                answerMap.put("optionType", option.getOptionType());
                                answerMap.put("optionId", option.getOptionId());
                                maps.set(0, answerMap);
                            } else {
                                List<Map<String, String>> newAnswerMaps = new ArrayList<Map<String, String>>();
                                Map<String, String> answerMap = new HashMap<String, String>();
                                if (Option.NORMAL_OPTION.equals(option.getOptionType())) {
                                    answerMap.put("answer", "");
                                } else {
                                    answerMap.put("answer", answer);
                                }
                                answerMap.put("optionId", option.getOptionId());
                                answerMap.put("questionType", Question.QUESTION_TYPE_RADIO);
                                answerMap.put("optionType", option.getOptionType());
                                newAnswerMaps.add(answerMap);
                                map.put(questionId, newAnswerMaps);
                            }
                            break;
                        }
                    }
                }
            } else {
                // Rows other than the selection show the unchecked image, and other-input ones
                // have their text cleared.
                radioButton.setImageResource(R.drawable.notice_radio_normal);
                // 设置EditText的内容为空
                Option tempOption = (Option) editText.getTag();
                if (Option.OTHER_INPUT_OPTION.equals(tempOption.getOptionType())) {
                    // Detaching first matters: with the watcher attached, the empty text would run
                    // its empty branch and overwrite index 0 with that row's option, undoing a
                    // selection already written earlier in this loop.
                    MyEditTextWatch mTextWatcher = (MyEditTextWatch) radioButton.getTag();
                    if (mTextWatcher != null) {
                        // 先去掉监听,再做内容个空操作,否则会触发多余的监听回调
                        editText.removeTextChangedListener(mTextWatcher);
                        editText.setText("");
                        editText.addTextChangedListener(mTextWatcher);
                    } else {
                        // A row without a watcher tag is cleared directly.
                        editText.setText("");
                    }
                }

            }
        }
        // 设置问题提交按钮的状态
        checkRightBtnStyle();
    }

    /**
     * Implemented by the host; showRightBtn receives the true or false decided in
     * dealRightBtnStyle.
     */
    public interface ModifyQuestinCallBack {
        // 是否展示btn
        public void showRightBtn(boolean show);

    }
}
