/*
 * Declares per-child storage of Workbench items: bulk insert, query of all items, an unread-count
 * update for one type, and deletion of every item stored for a child id.
 */
package com.prirator.android.mt.parent.bridge.db.interfaces;

import com.prirator.android.mt.parent.bridge.db.gen.Workbench;

import java.util.List;

public interface IWorkBenchService {
    void insertAllWorkbench(final String childId, final List<Workbench> workbenchList);
    public List<Workbench> queryAllWorkbenchItem(final String childId);
    void updateUnreadCount(String childId, String type, int unreadCount);
    void deleteAllWorkbench(String childId);
}
