/*
 * Holds a class moral-education feed entry as three strings: score, rank and medal title. They are
 * kept as text and never parsed, so any numeric use needs the caller to convert them.
 */
package com.prirator.android.mt.parent.bean.dynamic;

import java.io.Serializable;

/**
 * 功能描述：班级德育动态(type 2)的内容
 */
public class DynamicMoralBean implements Serializable {
    /**
     * 得分
     */
    private String score;
    /**
     * 排名
     */
    private String rank;
    /**
     * 获得奖章的名字，可以为空
     */
    private String winTitle;

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getWinTitle() {
        return winTitle;
    }

    public void setWinTitle(String winTitle) {
        this.winTitle = winTitle;
    }
}
