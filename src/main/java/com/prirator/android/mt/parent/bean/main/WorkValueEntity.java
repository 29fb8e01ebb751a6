/*
 * Models one page of the homework list, with unread counts for homework and notices and a flag for
 * more pages. The entries are typed as ReceivedHomework from the bridge.db.gen package. It mirrors
 * NoticeValueEntity with the list type swapped.
 */
package com.prirator.android.mt.parent.bean.main;

import com.prirator.android.mt.parent.bridge.db.gen.ReceivedHomework;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：作业列表的一页
 */
public class WorkValueEntity implements Serializable {

    /**
     * 未读作业数
     */
    private int unreadHomeWork;
    /**
     * 未读通知数
     */
    private int unreadNotice;
    /**
     * 是否还有更多
     */
    private boolean existMore;
    /**
     * 作业
     */
    private List<ReceivedHomework> homeworks;

    public int getUnreadHomeWork() {
        return unreadHomeWork;
    }

    public void setUnreadHomeWork(int unreadHomeWork) {
        this.unreadHomeWork = unreadHomeWork;
    }

    public int getUnreadNotice() {
        return unreadNotice;
    }

    public void setUnreadNotice(int unreadNotice) {
        this.unreadNotice = unreadNotice;
    }

    /**
     * Returns false on a new instance, so an unset flag reads as no more pages.
     */
    public boolean getExistMore() {
        return existMore;
    }

    public void setExistMore(boolean existMore) {
        this.existMore = existMore;
    }

    public List<ReceivedHomework> getHomeworks() {
        return homeworks;
    }

    public void setHomeworks(List<ReceivedHomework> homeworks) {
        this.homeworks = homeworks;
    }
}
