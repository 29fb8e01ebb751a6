/*
 * Describes one survey question, with its id, number, type, title and options, together with the
 * list of Answer objects already submitted for it.
 */
package com.prirator.android.mt.parent.bean.notice;

import java.io.Serializable;
import java.util.List;

/**
 * Title:Question
 * Description 问卷的一个问题，以及家长已提交的回答
 */
public class Question implements Serializable {

    /**
     * 单选题
     */
    public static final String QUESTION_TYPE_RADIO = "1";
    /**
     * 多选题
     */
    public static final String QUESTION_TYPE_MULTIPLE = "2";
    /**
     * 问答题
     */
    public static final String QUESTION_TYPE_ANSWER = "3";

    private String questionId;
    /**
     * 题号
     */
    private String questionIndex;
    /**
     * 问题类型，见 QUESTION_TYPE_*
     */
    private String questionType;
    private String title;
    private List<Option> options;
    /**
     * 已提交的回答
     */
    private List<Answer> answers;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    /**
     * The number is a String, so sorting questions by it as text puts "10" before "2"; parse it
     * first for numeric ordering.
     */
    public String getQuestionIndex() {
        return questionIndex;
    }

    public void setQuestionIndex(String questionIndex) {
        this.questionIndex = questionIndex;
    }

    /**
     * Matched against the three QUESTION_TYPE_* constants with equals; nothing in this class
     * limits how many answers the answers list holds for a given type.
     */
    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Option> getOptions() {
        return options;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }
}
