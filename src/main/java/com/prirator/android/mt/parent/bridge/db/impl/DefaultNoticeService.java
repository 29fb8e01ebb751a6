/*
 * Stores received notices per user in greenDAO and pages them by publish time descending, then Id
 * ascending, leaving out rows whose Withdrawn flag is true. The paging search stitches together
 * rows at the exact upper time, trimmed at toId; rows strictly inside the range; and rows at the
 * exact lower time, trimmed at fromId. It hands off to rawSearch when neither id is given. remove,
 * update and read first look the entity up by recId and do nothing when it is absent. The single
 * instance gets its DAO from DBManager at class load.
 */
package com.prirator.android.mt.parent.bridge.db.impl;

import com.prirator.android.mt.parent.bridge.db.DBManager;
import com.prirator.android.mt.parent.bridge.db.gen.ReceivedNotice;
import com.prirator.android.mt.parent.bridge.db.gen.ReceivedNoticeDao;
import com.prirator.android.mt.parent.bridge.db.interfaces.INoticeService;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Iterator;
import java.util.List;

public class DefaultNoticeService implements INoticeService {

    private static DefaultNoticeService instance = new DefaultNoticeService();
    private ReceivedNoticeDao dao = DBManager.getInstance().getReceivedNoticeDao();

    public static DefaultNoticeService getInstance() {
        return instance;
    }

    @Override
    public ReceivedNotice search(String msgId) {
        // Yields null when no notice has this recId, which the callers below test for.
        return dao.queryBuilder()
                .where(ReceivedNoticeDao.Properties.RecId.eq(msgId))
                .unique();
    }

    /* (non-Javadoc)
     * @see com.prirator.android.mt.parent.bridge.db.interfaces.INoticeService#searchAll(java.lang.String)
     */
    @Override
    public List<ReceivedNotice> searchAll(String userId) {
        // A null Withdrawn counts as not withdrawn; the whereOr group is ANDed with the user
        // condition.
        return dao.queryBuilder()
                .whereOr(ReceivedNoticeDao.Properties.Withdrawn.isNull(), ReceivedNoticeDao.Properties.Withdrawn.eq(false))
                .where(ReceivedNoticeDao.Properties.UserId.eq(userId))
                .orderDesc(ReceivedNoticeDao.Properties.PublishTime)
                .orderAsc(ReceivedNoticeDao.Properties.Id)
                .build()
                .list();
    }

    // Entries of the user published exactly at the given time
    protected List<ReceivedNotice> search(String userId, Long publishTime) {
        return dao.queryBuilder()
                .whereOr(ReceivedNoticeDao.Properties.Withdrawn.isNull(), ReceivedNoticeDao.Properties.Withdrawn.eq(false))
                .where(ReceivedNoticeDao.Properties.UserId.eq(userId))
                .where(ReceivedNoticeDao.Properties.PublishTime.eq(publishTime))
                .orderAsc(ReceivedNoticeDao.Properties.Id)
                .build()
                .list();
    }

    /**
     * 分页加载离线数据 返回的数据根据publishTime排序
     */
    @Override
    public List<ReceivedNotice> search(String userId, Long fromTime, String fromId, Long toTime, String toId, int limit, Boolean fromInclusive, Boolean toInclusive) {
        if (userId == null || userId.isEmpty()) {
            throw new IllegalArgumentException("userId is empty");
        }
        // 校验时间戳参数
        Long end;
        // A positive toTime must come with toId, zero throws, and null or a negative value means
        // now.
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
        // fromTime of 0 or more, including exactly 0, demands fromId; otherwise the lower bound is
        // 0.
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

        // without boundary ids a plain range query is enough
        if ((fromId == null || fromId.isEmpty()) && (toId == null || toId.isEmpty())) {
            // Reached only when toTime and fromTime were both null or negative, so the range is
            // always 0 to now.
            return rawSearch(userId, start, end, limit, fromInclusive, toInclusive);
        }
        // get same timestamp's data
        List<ReceivedNotice> list = search(userId, end);
        // Scans the rows at end in Id order: everything before toId is removed, toId is removed
        // unless toInclusive, and the scan stops there. If toId never appears, for example when it
        // is null, the list ends up empty.
        Iterator<ReceivedNotice> iterator1 = list.iterator();
        while (iterator1.hasNext()) {
            ReceivedNotice next = iterator1.next();
            if (!next.getRecId().equals(toId)) {
                iterator1.remove();
            } else if (!toInclusive) {
                iterator1.remove();
                break;
            } else break;
        }
        int total = list.size();
        // Cuts from the end of the list; with total 7 and limit 5, indexes 6 and 5 are removed.
        if (total >= limit) {
            for (int i = total; i > limit; i--) {
                list.remove(i - 1);
            }
            return list;
        }
        // Strict bounds exclude both boundary times, which are handled by the exact-time reads;
        // the limit asks only for the limit - total rows still needed.
        List<ReceivedNotice> tempList = dao.queryBuilder()
                .whereOr(ReceivedNoticeDao.Properties.Withdrawn.isNull(), ReceivedNoticeDao.Properties.Withdrawn.eq(false))
                .where(ReceivedNoticeDao.Properties.UserId.eq(userId))
                .where(ReceivedNoticeDao.Properties.PublishTime.gt(start), ReceivedNoticeDao.Properties.PublishTime.lt(end))
                .orderDesc(ReceivedNoticeDao.Properties.PublishTime)
                .orderAsc(ReceivedNoticeDao.Properties.Id)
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
        tempList.clear();

        // With start equal to end, the boundary rows are already in list, so the fromId trim is
        // applied to list directly.
        tempList = start.equals(end) ? list : search(userId, start);
        boolean shouldRemove = false;
        // Walks the rows at start. From the row equal to fromId on,
        // shouldRemove stays true. fromInclusive must be non-null if fromId is met.
        Iterator<ReceivedNotice> iterator2 = tempList.iterator();
        while (iterator2.hasNext()) {
            ReceivedNotice next = iterator2.next();
            if (next.getRecId().equals(fromId)) {
                if (!fromInclusive) {
                    iterator2.remove();
                }
                shouldRemove = true;
            } else if (shouldRemove) {
                iterator2.remove();
            }

        }
        // Skips the append when the scan ran over list itself. Example: limit 6, 1 row at end and
        // 2 in between make 3; rows p, q, r at start with fromId q and fromInclusive true keep p
        // and q, giving 5.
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
     * Runs a single range query. A null inclusive flag leaves that bound out of the query; toTime
     * null or non-positive becomes now, fromTime null or negative becomes 0, and limit 0 or below
     * becomes 15.
     */
    public List<ReceivedNotice> rawSearch(String userId, Long fromTime, Long toTime, int limit, Boolean fromInclusive, Boolean toInclusive) {
        if (userId == null || userId.isEmpty()) {
            throw new IllegalArgumentException("userId is empty");
        }
        QueryBuilder<ReceivedNotice> builder = dao.queryBuilder()
                .whereOr(ReceivedNoticeDao.Properties.Withdrawn.isNull(), ReceivedNoticeDao.Properties.Withdrawn.eq(Boolean.FALSE))
                .where(ReceivedNoticeDao.Properties.UserId.eq(userId))
                .orderDesc(ReceivedNoticeDao.Properties.PublishTime)
                .orderAsc(ReceivedNoticeDao.Properties.Id);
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
                builder.where(ReceivedNoticeDao.Properties.PublishTime.ge(fromTime));
            } else {
                builder.where(ReceivedNoticeDao.Properties.PublishTime.gt(fromTime));
            }
        }
        if (toInclusive != null) {
            if (toInclusive) {
                builder.where(ReceivedNoticeDao.Properties.PublishTime.le(toTime));
            } else {
                builder.where(ReceivedNoticeDao.Properties.PublishTime.lt(toTime));
            }
        }
        limit = limit > 0 ? limit : 15;
        builder.limit(limit);
        return builder.build().list();
    }

    public void add(ReceivedNotice receivedNotice) {
        // insertOrReplace keeps one row per key, replacing an existing one.
        dao.insertOrReplace(receivedNotice);
    }

    @Override
    public void add(String userId, List<ReceivedNotice> noticeList) {
        for (ReceivedNotice receivedNotice : noticeList) {
            receivedNotice.setUserId(userId);
            add(receivedNotice);
        }
    }

    @Override
    public Boolean remove(String recId) {
        // Returns true only if a notice with this recId existed and was deleted.
        ReceivedNotice entity = search(recId);
        if (entity != null) {
            dao.delete(entity);
            return true;
        }
        return false;
    }

    @Override
    public boolean update(String recId, Boolean withdrawn, Boolean overdue, Boolean join) {
        ReceivedNotice entity = search(recId);
        if (entity != null) {
            if (withdrawn != null) {
                entity.setWithdrawn(withdrawn);
            }
            if (overdue != null) {
                entity.setOverDue(overdue);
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
        ReceivedNotice entity = search(recId);
        if (entity != null) {
            if (withdrawn != null) {
                entity.setWithdrawn(withdrawn);
            }
            if (overdue != null) {
                entity.setOverDue(overdue);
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
        // read is assigned as given, null included.
        ReceivedNotice entity = search(recId);
        if (entity != null) {
            entity.setRead(read);
            dao.update(entity);
            return true;
        }
        return false;
    }

    @Override
    public void clear(String userId) {
        // Bulk delete in the database; entities already loaded stay attached to the DAO's cache.
        dao.queryBuilder()
                .where(ReceivedNoticeDao.Properties.UserId.eq(userId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }
}
