/*
 * Carries one student's score-raising practice for a subject: the subject and cpId, whether the
 * student joined, right and wrong counts, and the list of question Items with their answers and
 * grading state. The outer class and Items both implement Serializable, so a whole instance with
 * its item list can go through Java serialization. Every field is plain state read and written
 * through getters and setters, and nothing here computes one field from another.
 */
package com.prirator.android.mt.parent.bean.compensationpractice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：学生提分测试月列表数据
 */
public class CompensatePracticeValue implements Serializable {

    private String subjectName;
    private String cpId;
    private boolean join;
    /**
     * rightCount and wrongCount are stored as given and are not kept in step with the answerState
     * values in items. Nothing here recomputes them, so code that changes an item's state must
     * update these counts itself.
     */
    private int rightCount;
    private int wrongCount;
    /**
     * items starts null, unlike Items.answers, so callers have to null-check it before iterating.
     */
    private List<Items> items;
    /**
     * Nothing here checks that this id matches the cpItemId of any entry in items.
     */
    private String editCpItemId;
    //最后一次提交答案时间
    private long lastUpdateTime;

    public String getEditCpItemId() {
        return editCpItemId;
    }

    public void setEditCpItemId(String editCpItemId) {
        this.editCpItemId = editCpItemId;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getCpId() {
        return cpId;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

    public List<Items> getItems() {
        return items;
    }

    public void setItems(List<Items> items) {
        this.items = items;
    }

    public boolean isJoin() {
        return join;
    }

    public void setJoin(boolean join) {
        this.join = join;
    }

    public int getRightCount() {
        return rightCount;
    }

    public void setRightCount(int rightCount) {
        this.rightCount = rightCount;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public int getWrongCount() {
        return wrongCount;
    }

    public void setWrongCount(int wrongCount) {
        this.wrongCount = wrongCount;
    }

    /**
     * Items has to implement Serializable too: serializing the outer object writes the items list,
     * and a non-serializable element would make that fail with NotSerializableException.
     */
    public static class Items implements Serializable {
        //题目最后一次编辑的时间
        private long updateTime;

        private String cpItemId;
        /**
         * answers starts as an empty ArrayList, so getAnswers returns a usable list for a new
         * item; setAnswers can still replace it with null.
         */
        private List<String> answers = new ArrayList<>();
        /**
         * answer is a single string kept beside the answers list; the two are stored independently
         * and neither is derived from the other.
         */
        private String answer;
        private String difficultyName;
        private String options;
        private String itemScreenShotId;
        private String itemAnalysis;
        private int itemType;
        private List<String> klNames;
        private String fileId;
        private List<String> basicSkills;
        private String correctAnswer;
        private String itemId;
        /**
         * Defaults to 2, so a freshly built item counts as state 2 until setAnswerState runs. The
         * setter does not restrict values to 0, 1 or 2.
         */
        private int answerState = 2;//0 未批改 1 正确 2错误

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public String getCpItemId() {
            return cpItemId;
        }

        public void setCpItemId(String cpItemId) {
            this.cpItemId = cpItemId;
        }

        public List<String> getAnswers() {
            return answers;
        }

        public void setAnswers(List<String> answers) {
            this.answers = answers;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public List<String> getBasicSkills() {
            return basicSkills;
        }

        public void setBasicSkills(List<String> basicSkills) {
            this.basicSkills = basicSkills;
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

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public String getItemAnalysis() {
            return itemAnalysis;
        }

        public void setItemAnalysis(String itemAnalysis) {
            this.itemAnalysis = itemAnalysis;
        }

        public String getItemId() {
            return itemId;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public String getItemScreenShotId() {
            return itemScreenShotId;
        }

        public void setItemScreenShotId(String itemScreenShotId) {
            this.itemScreenShotId = itemScreenShotId;
        }

        public int getItemType() {
            return itemType;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public List<String> getKlNames() {
            return klNames;
        }

        public void setKlNames(List<String> klNames) {
            this.klNames = klNames;
        }

        public String getOptions() {
            return options;
        }

        public void setOptions(String options) {
            this.options = options;
        }

        public int getAnswerState() {
            return answerState;
        }

        public void setAnswerState(int answerState) {
            this.answerState = answerState;
        }
    }
}
