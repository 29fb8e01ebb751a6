/*
 * Models one page of the notice list, with unread counts for notices and homework and a flag for
 * more pages. The notices are typed as ReceivedNotice from the bridge.db.gen package.
 */
package com.prirator.android.mt.parent.bean.main;

import com.prirator.android.mt.parent.bridge.db.gen.ReceivedNotice;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：通知列表的一页
 */
public class NoticeValueEntity implements Serializable {

    /**
     * 未读通知数
     */
    private int unreadNotice;
    /**
     * 未读作业数
     */
    private int unreadHomeWork;
    /**
     * 是否还有更多
     */
    private boolean existMore;
    /**
     * 通知
     */
    private List<ReceivedNotice> notices;

    public int getUnreadNotice() {
        return unreadNotice;
    }

    public void setUnreadNotice(int unreadNotice) {
        this.unreadNotice = unreadNotice;
    }

    public int getUnreadHomeWork() {
        return unreadHomeWork;
    }

    public void setUnreadHomeWork(int unreadHomeWork) {
        this.unreadHomeWork = unreadHomeWork;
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

    public List<ReceivedNotice> getNotices() {
        return notices;
    }

    public void setNotices(List<ReceivedNotice> notices) {
        this.notices = notices;
    }
}
