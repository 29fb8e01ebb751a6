/*
 * Holds one item of a personal moral-education feed entry: the item name, its score as text and an
 * optional medal title. Each is a string that starts as null and is set and read unchanged.
 */
package com.prirator.android.mt.parent.bean.dynamic;

import java.io.Serializable;

/**
 * 功能描述：个人德育动态(type 13)中的一项
 */
public class DynamicPersonMoralBean implements Serializable {
    /**
     * 德育项目名称
     */
    private String itemName;
    /**
     * 得分
     */
    private String score;
    /**
     * 获得奖章的名字，可以为空
     */
    private String winTitle;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getWinTitle() {
        return winTitle;
    }

    public void setWinTitle(String winTitle) {
        this.winTitle = winTitle;
    }
}
