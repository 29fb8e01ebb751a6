/*
 * Holds one page of feed data: the beans on that page, a flag for whether another page follows,
 * and an unread count.
 */
package com.prirator.android.mt.parent.bean.dynamic;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：动态更多页面的网络数据模型
 */
public class DynamicValueBean implements Serializable {
    /**
     * 是否还有更多 {@code true} 还有更多 {@code false} 最后一页
     */
    private boolean existMore;
    /**
     * 具体数据的列表
     */
    private List<DynamicBean> lists;
    /**
     * 未读消息数量
     */
    private int unreadCount;

    public DynamicValueBean() {
        super();
    }

    /**
     * Sets only the page data; unreadCount stays 0 until setUnreadCount is called, and lists is
     * stored as given, null included.
     */
    public DynamicValueBean(boolean existMore, List<DynamicBean> lists) {
        super();
        this.existMore = existMore;
        this.lists = lists;
    }

    public boolean isExistMore() {
        return existMore;
    }

    public void setExistMore(boolean existMore) {
        this.existMore = existMore;
    }

    public List<DynamicBean> getLists() {
        return lists;
    }

    public void setLists(List<DynamicBean> lists) {
        this.lists = lists;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
