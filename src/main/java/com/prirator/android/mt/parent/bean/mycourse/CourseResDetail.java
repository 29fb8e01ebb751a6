/*
 * Describes one classroom resource item, either a courseware page or an exercise question. A page
 * uses the images field, which reuses the nested TeachingSnapshotRecord.Images type for its
 * original and thumbnail file ids. A question uses enItemId, the answer fields and the analysis
 * lists, and a subjective question adds its question images as CoursePracticeEntity entries.
 */
package com.prirator.android.mt.parent.bean.mycourse;

import java.io.Serializable;
import java.util.List;

/**
 * Description : 课堂资源的一项：课件的一页或一道练习题
 */
public class CourseResDetail implements Serializable {

    private String enItemId;        // 题目id，用于加载题目html
    /**
     * The listed codes are 1, 2, 3, 4 and 6, with no 5; code 6, the subjective question, is the
     * type whose images come in the questions list.
     */
    private int itemType;           // 题型 1 单选 2 多选 3 选择填空 4 判断 6 主观题
    /**
     * A String code, so comparing it with "0" needs equals, not ==; null is a separate value from
     * "0" and is not covered by the note.
     */
    private String result;          // 作答结果，"0" 未作答(错误)
    private String userAnswer;      // 学生答案
    private String correctAnswer;   // 正确答案
    private String difficultyName;  // 难度
    private String itemAnalysis;    // 解析
    private List<String> klName;    // 知识点
    private List<String> basicSkills;   // 基本技能
    /**
     * Reuses the Images type nested in TeachingSnapshotRecord, so this class depends on that
     * nested class staying public and Serializable.
     */
    private TeachingSnapshotRecord.Images images;   // 图片(课件页)
    private List<CoursePracticeEntity> questions;   // 主观题的题目图片

    public String getEnItemId() {
        return enItemId;
    }

    public void setEnItemId(String enItemId) {
        this.enItemId = enItemId;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public String getDifficultyName() {
        return difficultyName;
    }

    public void setDifficultyName(String difficultyName) {
        this.difficultyName = difficultyName;
    }

    public String getItemAnalysis() {
        return itemAnalysis;
    }

    public void setItemAnalysis(String itemAnalysis) {
        this.itemAnalysis = itemAnalysis;
    }

    public List<String> getKlName() {
        return klName;
    }

    public void setKlName(List<String> klName) {
        this.klName = klName;
    }

    public List<String> getBasicSkills() {
        return basicSkills;
    }

    public void setBasicSkills(List<String> basicSkills) {
        this.basicSkills = basicSkills;
    }

    public TeachingSnapshotRecord.Images getImages() {
        return images;
    }

    public void setImages(TeachingSnapshotRecord.Images images) {
        this.images = images;
    }

    public List<CoursePracticeEntity> getQuestions() {
        return questions;
    }

    public void setQuestions(List<CoursePracticeEntity> questions) {
        this.questions = questions;
    }
}
