package com.prirator.android.mt.parent.bridge.db.interfaces;

import com.prirator.android.mt.parent.bridge.db.gen.ReceivedHomework;

import java.util.List;

/**
 * Stored homework of each user.
 */
public interface IHomeworkService {

    /**
     * The homework with this recId, or null.
     */
    ReceivedHomework search(String recId);

    /**
     * All of the user's homework that is not withdrawn, newest first.
     */
    List<ReceivedHomework> searchAll(String userId);

    /**
     * One page, newest first, between (fromTime, fromId) and (toTime, toId); a null time leaves
     * that side open, the inclusive flags say whether the boundary items are in the page.
     */
    List<ReceivedHomework> search(String userId, Long fromTime, String fromId, Long toTime, String toId, int limit,
                                  Boolean fromInclusive, Boolean toInclusive);

    /**
     * Saves the list for the user, replacing items with the same recId.
     */
    void add(String userId, List<ReceivedHomework> homeworkList);

    Boolean remove(String recId);

    /**
     * Sets each non-null state; false when recId is unknown.
     */
    boolean update(String recId, Boolean withdrawn, Boolean overdue, Boolean join);

    boolean update(String recId, Boolean withdrawn, Boolean overdue, Boolean join, Boolean read);

    boolean read(String recId, Boolean read);

    /**
     * Deletes the user's homework.
     */
    void clear(String userId);

    /**
     * Deletes every user's homework.
     */
    void clean();
}
