/*
 * Stores received homework per user in greenDAO and serves it in pages ordered by publish time
 * descending, then Id ascending, hiding rows whose Withdrawn flag is true. The paging search
 * combines three reads: rows at exactly the upper time bound, trimmed by toId; rows strictly
 * between the bounds; and rows at exactly the lower bound, trimmed by fromId. rawSearch covers the
 * case with no boundary ids. Lookups by recId back remove, update and read, which load the entity,
 * change it and write it back. One instance is built on class load and takes its DAO from
 * DBManager then.
 */
package com.prirator.android.mt.parent.bridge.db.impl;

import com.prirator.android.mt.parent.bridge.db.DBManager;
import com.prirator.android.mt.parent.bridge.db.gen.ReceivedHomework;
import com.prirator.android.mt.parent.bridge.db.gen.ReceivedHomeworkDao;
import com.prirator.android.mt.parent.bridge.db.interfaces.IHomeworkService;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Iterator;
import java.util.List;

public class DefaultHomeworkService implements IHomeworkService {

    private static DefaultHomeworkService instance = new DefaultHomeworkService();
    private ReceivedHomeworkDao dao = DBManager.getInstance().getReceivedHomeworkDao();

    public static DefaultHomeworkService getInstance() {
        return instance;
    }

    @Override
    public ReceivedHomework search(String msgId) {
        // greenDAO's unique() yields null when no row has this recId, and remove, update and read
        // rely on that.
        return dao.queryBuilder()
                .where(ReceivedHomeworkDao.Properties.RecId.eq(msgId))
                .unique();
    }

    /* (non-Javadoc)
     * @see com.prirator.android.mt.parent.bridge.db.interfaces.IHomeworkService#searchAll(java.lang.String)
     */
    @Override
    public List<ReceivedHomework> searchAll(String userId) {
        // A Withdrawn value of null or false both count as visible; the whereOr group is ANDed
        // with the userId condition.
        return dao.queryBuilder()
                .whereOr(ReceivedHomeworkDao.Properties.Withdrawn.isNull(), ReceivedHomeworkDao.Properties.Withdrawn.eq(Boolean.FALSE))
                .where(ReceivedHomeworkDao.Properties.UserId.eq(userId))
                .orderDesc(ReceivedHomeworkDao.Properties.PublishTime)
                .orderAsc(ReceivedHomeworkDao.Properties.Id)
                .build()
                .list();
    }

    // Entries of the user published exactly at the given time
    protected List<ReceivedHomework> search(String userId, Long publishTime) {
        return dao.queryBuilder()
                .whereOr(ReceivedHomeworkDao.Properties.Withdrawn.isNull(), ReceivedHomeworkDao.Properties.Withdrawn.eq(Boolean.FALSE))
                .where(ReceivedHomeworkDao.Properties.UserId.eq(userId))
                .where(ReceivedHomeworkDao.Properties.PublishTime.eq(publishTime))
                .orderAsc(ReceivedHomeworkDao.Properties.Id)
                .build()
                .list();
    }

    /**
     * 分页加载离线数据 返回的数据根据publishTime排序
     */
    @Override
    public List<ReceivedHomework> search(String userId, Long fromTime, String fromId, Long toTime, String toId, int limit, Boolean fromInclusive, Boolean toInclusive) {
        if (userId == null || userId.isEmpty()) {
            throw new IllegalArgumentException("userId is empty");
        }
        // end is the newer bound: a positive toTime needs toId, zero is rejected, and null or
        // negative falls back to the current time.
        Long end;
        if (toTime != null && toTime > 0L) {
            if (toId == null || toId.isEmpty()) {
                throw new IllegalArgumentException(String.format("param:toTime is %d > 0, so param:toId cannot be null.", toTime));
            }
            end = toTime;
        } else if (toTime != null && toTime.longValue() == 0L) {
            throw new IllegalArgumentException("toTime cannot be 0.try pass it null");
        } else {
            end = System.currentTimeMillis();
        }
        Long start;
        // start is the older bound; any fromTime of zero or more, 0 included, requires fromId,
        // otherwise start is 0.
        if (fromTime != null && fromTime >= 0L) {
            if (fromId == null || fromId.isEmpty()) {
                throw new IllegalArgumentException(String.format("param:fromTime is %d > 0, so param:fromId cannot be null.", fromTime));
            }
            start = fromTime;
        } else {
            start = 0L;
        }
        if (end < start) {
            throw new IllegalArgumentException("params error:end cannot be less than from");
        }
        // Both ids can only be empty when toTime and fromTime were each null or negative, so this
        // range always runs from 0 to now.
        if ((fromId == null || fromId.isEmpty()) && (toId == null || toId.isEmpty())) {
            return rawSearch(userId, start, end, limit, fromInclusive, toInclusive);
        }
        // Rows at exactly end come back in Id order. Those before toId are dropped, toId itself
        // stays only if toInclusive, and later ones stay. If toId is not among them, including
        // when it is null, every row at end is dropped.
        List<ReceivedHomework> list = search(userId, end);
        Iterator<ReceivedHomework> iterator1 = list.iterator();
        while (iterator1.hasNext()) {
            ReceivedHomework next = iterator1.next();
            if (!next.getRecId().equals(toId)) {
                iterator1.remove();
            } else if (!toInclusive) {
                iterator1.remove();
                break;
            } else {
                break;
            }
        }
        int total = list.size();
        // Drops entries from the tail until exactly limit remain; for example, total 12 with limit
        // 10 removes index 11, then index 10.
        if (total >= limit) {
            for (int i = total; i > limit; i--) {
                list.remove(i - 1);
            }
            return list;
        }
        // Middle rows lie strictly between start and end, so neither boundary time is read twice;
        // only the limit - total rows still missing are requested.
        List<ReceivedHomework> tempList = dao.queryBuilder()
                .whereOr(ReceivedHomeworkDao.Properties.Withdrawn.isNull(), ReceivedHomeworkDao.Properties.Withdrawn.eq(Boolean.FALSE))
                .where(ReceivedHomeworkDao.Properties.UserId.eq(userId))
                .where(ReceivedHomeworkDao.Properties.PublishTime.gt(start), ReceivedHomeworkDao.Properties.PublishTime.lt(end))
                .orderDesc(ReceivedHomeworkDao.Properties.PublishTime)
                .orderAsc(ReceivedHomeworkDao.Properties.Id)
                .limit(limit - total)
                .build()
                .list();
        if (tempList.size() > 0) {
            total += tempList.size();
            list.addAll(tempList);
        }
        if (total >= limit) {
            for (int i = total; i > limit; i--) {
                list.remove(i - 1);
            }
            return list;
        }
        // When start equals end, the rows at that time are already in list, so the fromId scan
        // runs over list itself instead of reading them again.
        tempList.clear();
        tempList = start.equals(end) ? list : search(userId, start);
        boolean shouldRemove = false;
        // Scans the rows at `start`. Once fromId is met,
        // shouldRemove stays true for the rest of the scan. fromInclusive is unboxed when fromId
        // is found.
        Iterator<ReceivedHomework> iterator2 = tempList.iterator();
        while (iterator2.hasNext()) {
            ReceivedHomework next = iterator2.next();
            if (next.getRecId().equals(fromId)) {
                if (!fromInclusive) {
                    iterator2.remove();
                }
                shouldRemove = true;
                continue;
            }
            if (shouldRemove) {
                iterator2.remove();
            }
        }
        // The identity check keeps list from being appended to itself. Example: limit 10, 3 rows
        // kept at end and 5 in between give 8; rows a, b, c, d at start with fromId c and
        // fromInclusive false keep a and b, giving 10.
        if (tempList.size() > 0 && tempList != list) {
            list.addAll(tempList);
            tempList.clear();
        }
        total = list.size();
        if (total >= limit) {
            for (int i = total; i > limit; i--) {
                list.remove(i - 1);
            }
            return list;
        }
        return list;
    }

    /**
     * Runs a single range query without boundary ids. A null fromInclusive or toInclusive leaves
     * that side open; a null or non-positive toTime becomes now, a null or negative fromTime
     * becomes 0, and a non-positive limit becomes 15.
     */
    public List<ReceivedHomework> rawSearch(String userId, Long fromTime, Long toTime, int limit, Boolean fromInclusive, Boolean toInclusive) {
        if (userId == null || userId.isEmpty()) {
            throw new IllegalArgumentException("userId is empty");
        }
        QueryBuilder<ReceivedHomework> builder = dao.queryBuilder()
                .whereOr(ReceivedHomeworkDao.Properties.Withdrawn.isNull(), ReceivedHomeworkDao.Properties.Withdrawn.eq(Boolean.FALSE))
                .where(ReceivedHomeworkDao.Properties.UserId.eq(userId))
                .orderDesc(ReceivedHomeworkDao.Properties.PublishTime)
                .orderAsc(ReceivedHomeworkDao.Properties.Id);
        if (toTime == null || toTime <= 0L) {
            toTime = System.currentTimeMillis();
        }
        if (fromTime == null || fromTime < 0L) {
            fromTime = 0L;
        }
        if (toTime < fromTime) {
            throw new IllegalArgumentException("params error:end cannot be less than start");
        }
        if (fromInclusive != null) {
            if (fromInclusive) {
                builder.where(ReceivedHomeworkDao.Properties.PublishTime.ge(fromTime));
            } else {
                builder.where(ReceivedHomeworkDao.Properties.PublishTime.gt(fromTime));
            }
        }
        if (toInclusive != null) {
            if (toInclusive) {
                builder.where(ReceivedHomeworkDao.Properties.PublishTime.le(toTime));
            } else {
                builder.where(ReceivedHomeworkDao.Properties.PublishTime.lt(toTime));
            }
        }
        limit = limit > 0 ? limit : 15;
        builder.limit(limit);
        return builder.build().list();
    }

    /**
     * insertOrReplace replaces a row with the same key rather than adding a second one.
     */
    public void add(ReceivedHomework receivedHomework) {
        dao.insertOrReplace(receivedHomework);
    }

    @Override
    public void add(String userId, List<ReceivedHomework> homeworkList) {
        for (ReceivedHomework receivedHomework : homeworkList) {
            receivedHomework.setUserId(userId);
            add(receivedHomework);
        }
    }

    @Override
    public Boolean remove(String recId) {
        // Returns true only when a row with this recId existed and was deleted.
        ReceivedHomework entity = search(recId);
        if (entity != null) {
            dao.delete(entity);
            return true;
        }
        return false;
    }

    @Override
    public boolean update(String recId, Boolean withdrawn, Boolean overdue, Boolean join) {
        ReceivedHomework entity = search(recId);
        if (entity != null) {
            if (withdrawn != null) {
                entity.setWithdrawn(withdrawn);
            }
            if (join != null) {
                entity.setJoin(join);
            }
            dao.update(entity);
            return true;
        }
        return false;
    }

    @Override
    public boolean update(String recId, Boolean withdrawn, Boolean overdue, Boolean join, Boolean read) {
        ReceivedHomework entity = search(recId);
        if (entity != null) {
            if (withdrawn != null) {
                entity.setWithdrawn(withdrawn);
            }
            if (join != null) {
                entity.setJoin(join);
            }
            if (read != null) {
                entity.setRead(read);
            }
            dao.update(entity);
            return true;
        }
        return false;
    }

    @Override
    public boolean read(String recId, Boolean read) {
        // Unlike update, read is assigned even when it is null.
        ReceivedHomework entity = search(recId);
        if (entity != null) {
            entity.setRead(read);
            dao.update(entity);
            return true;
        }
        return false;
    }

    @Override
    public void clear(String userId) {
        // Deletes the user's rows in the database without detaching entities already loaded into
        // the DAO's cache.
        dao.queryBuilder()
                .where(ReceivedHomeworkDao.Properties.UserId.eq(userId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    @Override
    public void clean() {
        // Removes rows of every user, unlike clear.
        dao.deleteAll();
    }

}
