package com.prirator.android.mt.parent.bridge.db.interfaces;

import com.prirator.android.mt.parent.bridge.db.gen.ReceivedNotice;

import java.util.List;

/**
 * Stored notices of each user.
 */
public interface INoticeService {

    /**
     * The notice with this recId, or null.
     */
    ReceivedNotice search(String recId);

    /**
     * All of the user's notices that is not withdrawn, newest first.
     */
    List<ReceivedNotice> searchAll(String userId);

    /**
     * One page, newest first, between (fromTime, fromId) and (toTime, toId); a null time leaves
     * that side open, the inclusive flags say whether the boundary items are in the page.
     */
    List<ReceivedNotice> search(String userId, Long fromTime, String fromId, Long toTime, String toId, int limit,
                                Boolean fromInclusive, Boolean toInclusive);

    /**
     * Saves the list for the user, replacing items with the same recId.
     */
    void add(String userId, List<ReceivedNotice> noticeList);

    Boolean remove(String recId);

    /**
     * Sets each non-null state; false when recId is unknown.
     */
    boolean update(String recId, Boolean withdrawn, Boolean overdue, Boolean join);

    boolean update(String recId, Boolean withdrawn, Boolean overdue, Boolean join, Boolean read);

    boolean read(String recId, Boolean read);

    /**
     * Deletes the user's notices.
     */
    void clear(String userId);
}
