/*
 * Keeps received notices in a greenDAO table: lookup by RecId, a cursor-based paged listing, flag
 * edits including overDue, and per-user clearing. The singleton's DAO is fetched from DBHelper
 * during class initialization. The paged search either delegates to rawSearch when no cursor ids
 * are given, or builds a page from three reads in order: rows at toTime, rows strictly between the
 * times, then rows at fromTime. Withdrawn notices are excluded from the list queries but still
 * found by RecId.
 */
package com.prirator.android.mt.parent.db.impl;

import com.prirator.android.mt.parent.db.DBHelper;
import com.prirator.android.mt.parent.db.INoticeService;
import com.prirator.android.mt.parent.db.gen.ReceivedNotice;
import com.prirator.android.mt.parent.db.gen.ReceivedNoticeDao;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Iterator;
import java.util.List;

public class DefaultNoticeService implements INoticeService {

    /**
     * Created when the class loads, which also calls DBHelper.getInstance() through the dao field.
     */
    private static final INoticeService INSTANCE = new DefaultNoticeService();

    private ReceivedNoticeDao dao = DBHelper.getInstance().getReceivedNoticeDao();

    public static INoticeService getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null when no notice has this RecId; the edit methods rely on that to report false.
     */
    @Override
    public ReceivedNotice search(final String primaryKey) {
        return dao.queryBuilder().where(ReceivedNoticeDao.Properties.RecId.eq(primaryKey))
            .unique();
    }

    /**
     * 使用传入的userId和publishTime搜索数据库中的通知公告数据.
     */
    protected List<ReceivedNotice> search(final String userId, final Long publishTime) {
        // Rows sharing one publish time in Id order, the order used to locate the cursor ids at
        // either boundary.
        final QueryBuilder<ReceivedNotice> builder = dao.queryBuilder()
            .whereOr(ReceivedNoticeDao.Properties.Withdrawn.isNull(), ReceivedNoticeDao.Properties.Withdrawn.eq(false))
            .where(ReceivedNoticeDao.Properties.UserId.eq(userId))
            .where(ReceivedNoticeDao.Properties.PublishTime.eq(publishTime))
            .orderAsc(ReceivedNoticeDao.Properties.Id);

        return builder.build().list();
    }

    /**
     * Cursor paging, newest first: a page starts just after or at (toTime, toId) and ends at or
     * before (fromTime, fromId), with ties on a boundary time broken by Id order. Returns at most
     * row notices and throws IllegalArgumentException for an empty userId, a missing cursor id, a
     * zero toTime or reversed times.
     */
    @Override
    public List<ReceivedNotice> search(final String userId, Long fromTime,
                                       String fromId, Long toTime, String toId, int row, Boolean includeFrom, Boolean includeTo) {

        if (userId == null || userId.isEmpty()) {
            throw new IllegalArgumentException("userId is empty");
        }

        // A positive toTime needs toId; null or negative defaults to the current time, and zero
        // throws.
        if (toTime != null && toTime > 0) {
            if (toId == null || toId.isEmpty()) {
                throw new IllegalArgumentException(String.format("param:toTime is %d > 0, so param:toId cannot be null.", toTime));
            }
        } else {
            if (toTime != null && toTime == 0) {
                throw new IllegalArgumentException("toTime cannot be 0.try pass it null");
            }
            toTime = System.currentTimeMillis();
        }

        // Null or negative fromTime means 0; any other value, including 0, requires fromId.
        if (fromTime == null || fromTime < 0) {
            fromTime = 0L;
        } else {
            if (fromId == null || fromId.isEmpty()) {
                throw new IllegalArgumentException(String.format("param:fromTime is %d > 0, so param:fromId cannot be null.", fromTime));
            }
        }

        // Checked after defaulting, so a null toTime (now) is compared as well.
        if (toTime < fromTime) {
            throw new IllegalArgumentException("params error:end cannot be less than from");
        }

        List<ReceivedNotice> head;

        // Reached only when both times were defaulted, giving a plain newest-first page from 0 to
        // now.
        if ((fromId == null || fromId.isEmpty())
                && (toId == null || toId.isEmpty())) {
            head = rawSearch(userId, fromTime, toTime, row, includeFrom, includeTo);
        } else {
            // Example: row is 4, rows at toTime are a, b, c, toId is a and includeTo is false.
            // Both a and the rows before it are removed, so head is [b, c] and count becomes 2.
            head = search(userId, toTime);
            Iterator<ReceivedNotice> iterator = head.iterator();
            while (iterator.hasNext()) {
                final ReceivedNotice entity = iterator.next();
                if (!entity.getRecId().equals(toId)) {
                    iterator.remove();
                    continue;
                } else if (!includeTo) {
                    iterator.remove();
                }
                break;
            }

            // The page is already full, so surplus rows are removed from the tail.
            int count = head.size();
            if (count >= row) {
                for (int i = count; i > row; i--) {
                    head.remove(i - 1);
                }
                return head;
            }

            // Continuing the example, this asks for at most 2 more rows strictly inside the time
            // range, so neither boundary is read twice.
            QueryBuilder<ReceivedNotice> builder = dao.queryBuilder()
                .whereOr(ReceivedNoticeDao.Properties.Withdrawn.isNull(), ReceivedNoticeDao.Properties.Withdrawn.eq(false))
                .where(ReceivedNoticeDao.Properties.UserId.eq(userId))
                .where(ReceivedNoticeDao.Properties.PublishTime.gt(fromTime), ReceivedNoticeDao.Properties.PublishTime.lt(toTime))
                .orderDesc(ReceivedNoticeDao.Properties.PublishTime)
                .orderAsc(ReceivedNoticeDao.Properties.Id)
                .limit(row - count);
            List<ReceivedNotice> temp = builder.build().list();
            if (temp.size() > 0) {
                count += temp.size();
                head.addAll(temp);
            }

            if (count >= row) {
                for (int i = count; i > row; i--) {
                    head.remove(i - 1);
                }
                return head;
            }

            temp.clear();
            // With equal times, the fromId trimming must act on head, which already holds the rows
            // of that time.
            temp = fromTime.equals(toTime) ? head : search(userId, fromTime);

            // Once fromId is seen, the loop removes it (unless includeFrom is true) and every
            // later row; the rows before fromId stay. An absent fromId removes nothing.
            boolean beginRemove = false;
            iterator = temp.iterator();
            while (iterator.hasNext()) {
                final ReceivedNotice entity = iterator.next();
                if (entity.getRecId().equals(fromId)) {
                    beginRemove = true;
                    if (includeFrom) {
                        continue;
                    }
                }
                if (beginRemove) {
                    iterator.remove();
                }
            }
            // The temp != head check stops head from being added to itself when both times are
            // equal.
            if (temp.size() > 0 && temp != head) {
                count += temp.size();
                head.addAll(temp);
                temp.clear();
            }

            // Trims the combined page back to row entries.
            if (count >= row) {
                for (int i = count; i > row; i--) {
                    head.remove(i - 1);
                }
            }
        }

        return head;
    }

    /**
     * Simple time-window page used when there is no cursor. Lower and upper bounds are added only
     * for non-null include flags, and ties on publish time are ordered by Id ascending.
     */
    public List<ReceivedNotice> rawSearch(String userId, Long from, Long to, int row,
                                        Boolean includeFrom, Boolean includeTo) {

        if (userId == null || userId.isEmpty()) {
            throw new IllegalArgumentException("userId is empty");
        }

        final QueryBuilder<ReceivedNotice> builder = dao.queryBuilder()
            .whereOr(ReceivedNoticeDao.Properties.Withdrawn.isNull(), ReceivedNoticeDao.Properties.Withdrawn.eq(Boolean.FALSE))
            .where(ReceivedNoticeDao.Properties.UserId.eq(userId))
            .orderDesc(ReceivedNoticeDao.Properties.PublishTime)
            .orderAsc(ReceivedNoticeDao.Properties.Id);

        // Zero or negative to, as well as null, becomes the current time here.
        if (to == null || to <= 0) {
            to = System.currentTimeMillis();
        }
        if (from == null || from < 0) {
            from = 0L;
        }

        if (to < from) {
            throw new IllegalArgumentException("params error:end cannot be less than start");
        }

        // includeFrom true gives from <= publishTime and false gives from < publishTime; the upper
        // bound below works the same way.
        if (includeFrom != null) {
            if (includeFrom) {
                builder.where(ReceivedNoticeDao.Properties.PublishTime.ge(from));
            } else {
                builder.where(ReceivedNoticeDao.Properties.PublishTime.gt(from));
            }
        }

        if (includeTo != null) {
            if (includeTo) {
                builder.where(ReceivedNoticeDao.Properties.PublishTime.le(to));
            } else {
                builder.where(ReceivedNoticeDao.Properties.PublishTime.lt(to));
            }
        }

        // Falls back to 15 rows when row is zero or negative.
        builder.limit(row <= 0 ? 15 : row);

        return builder.build().list();
    }

    /**
     * An existing row with the same primary key is replaced.
     */
    @Override
    public void add(final ReceivedNotice notice) {
        dao.insertOrReplace(notice);
    }

    /**
     * Returns a boxed Boolean; false when no notice has the RecId.
     */
    @Override
    public Boolean remove(final String primaryKey) {
        final ReceivedNotice notice = search(primaryKey);
        if (notice != null) {
            dao.delete(notice);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Each null argument leaves its field as stored; returns false when the RecId is unknown.
     */
    @Override
    public boolean update(final String primaryKey, final Boolean withdrawn,
                          final Boolean overDue, final Boolean join) {
        final ReceivedNotice notice = search(primaryKey);
        if (notice != null) {
            if (withdrawn != null) {
                notice.setWithdrawn(withdrawn);
            }
            if (overDue != null) {
                notice.setOverDue(overDue);
            }
            if (join != null) {
                notice.setJoin(join);
            }
            dao.update(notice);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Same as the four-argument update, but it can also set the read flag.
     */
    @Override
    public boolean update(final String primaryKey, final Boolean withdrawn,
                          final Boolean overDue, final Boolean join, final Boolean read) {

        final ReceivedNotice notice = search(primaryKey);
        if (notice != null) {
            if (withdrawn != null) {
                notice.setWithdrawn(withdrawn);
            }
            if (overDue != null) {
                notice.setOverDue(overDue);
            }
            if (join != null) {
                notice.setJoin(join);
            }
            if (read != null) {
                notice.setRead(read);
            }
            dao.update(notice);
        } else {
            return false;
        }
        return true;
    }

    /**
     * The read value is written as given, even null, then the notice is saved.
     */
    @Override
    public boolean read(final String primaryKey, final Boolean read) {
        final ReceivedNotice notice = search(primaryKey);
        if (notice != null) {
            notice.setRead(read);
            dao.update(notice);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Deletes every notice of the user in one SQL statement without detaching entities already
     * loaded into the DAO's session cache.
     */
    @Override
    public void clear(final String userId) {
        final QueryBuilder<ReceivedNotice> builder = dao.queryBuilder().where(ReceivedNoticeDao.Properties.UserId.eq(userId));
        final DeleteQuery<ReceivedNotice> delete = builder.buildDelete();
        delete.executeDeleteWithoutDetachingEntities();
    }

}
