package com.prirator.android.mt.parent.index.core;

import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bridge.db.gen.ReceivedNotice;
import com.prirator.android.mt.parent.db.operation.NoticeOperation;
import com.prirator.android.mt.parent.index.DataOperation;
import com.prirator.android.mt.parent.index.DataSource;
import com.prirator.android.mt.parent.index.DiskCacheOperation;
import com.prirator.android.mt.parent.index.NotifyModel;
import com.prirator.android.mt.parent.util.taskmanage.Timestamp;
import com.prirator.android.mt.parent.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 通知列表的数据：显示窗口中的通知和本地数据库，变化时通知观察者（至多一个）
 */
public class NoticeDataManager extends AbstractDataManager<ReceivedNotice> {

    private static final String TAG = NoticeDataManager.class.getSimpleName();

        private static volatile NoticeDataManager INSTANCE;

    private final List<ReceivedNotice> displayData = new ArrayList<ReceivedNotice>();

    private List<ReceivedNotice> newData = new ArrayList<ReceivedNotice>();

        private final ReentrantReadWriteLock mDataLock = new ReentrantReadWriteLock();

    private final DiskCacheOperation<ReceivedNotice> mDiskCache;

    private NoticeDataManager(DiskCacheOperation<ReceivedNotice> worker) {
        mDiskCache = worker;
    }

    private void readLock() {
        mDataLock.readLock().lock();
    }

    private void readUnlock() {
        mDataLock.readLock().unlock();
    }

    private void writeLock() {
        mDataLock.writeLock().lock();
    }

    private void writeUnlock() {
        mDataLock.writeLock().unlock();
    }

    public static NoticeDataManager getInstance() {
        if (INSTANCE == null) {
            synchronized (NoticeDataManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NoticeDataManager(NoticeOperation.getInstance());
                }
            }
        }
        return INSTANCE;
    }

    public void release() {
        INSTANCE = null;
    }

    public ReceivedNotice getItem(int position) {
        try {
            readLock();
            return displayData.get(position);
        } finally {
            readUnlock();
        }
    }

        public List<ReceivedNotice> getData() {
        try {
            writeLock();
            checkReplaceData();
            return displayData;
        } finally {
            writeUnlock();
        }
    }

        public Timestamp getHead() {
        try {
            readLock();
            if (displayData.size() == 0) {
                return null;
            }
            return new Timestamp(displayData.get(0).getRecId(), Long.valueOf(displayData.get(0).getPublishTime()));
        } finally {
            readUnlock();
        }
    }

        public Timestamp getEnd() {
        try {
            readLock();
            if (displayData.size() == 0) {
                return null;
            }
            return new Timestamp(displayData.get(displayData.size() - 1).getRecId(), Long.valueOf(displayData.get(displayData.size() - 1).getPublishTime()));
        } finally {
            readUnlock();
        }
    }

        public int getDisplayCount() {
        try {
            readLock();
            return displayData.size();
        } finally {
            readUnlock();
        }
    }

    @Override
    public void addObserver(Observer observer) {
        if (observer != null) {
            if (countObservers() == 1) {
                throw new IllegalStateException("currently support at most one observer!");
            }
        }
        super.addObserver(observer);
    }

        public int loadLatest() {
        return loadMore(APPConfiguration.getIndexDefaultRow());
    }

        public int loadMore(int row) {
        Timestamp toTime = new Timestamp();
        int lastPos = 0;
        readLock();
        if (displayData.size() > 0) {
            lastPos = displayData.size() - 1;
            ReceivedNotice notice = displayData.get(lastPos);
            toTime = new Timestamp(notice.getRecId(), Long.valueOf(notice.getPublishTime()));
        }
        readUnlock();
        List<ReceivedNotice> notices = mDiskCache.load(getUserId(), null, toTime, row);
        int loadSize = 0;

        LogUtils.LOGD(TAG, String.format("load toTime.id=%s, toTime.timestamp=%d, lastPos=%d, row=%d------resultSize=%d", toTime.id, toTime.time, lastPos, row, notices != null ? notices.size() : -1));
        if (notices != null && notices.size() > 0) {
            writeLock();
            int startPos = displayData.size();
            displayData.addAll(notices);
            writeUnlock();
            notifyMyObserver(new NotifyModel(DataOperation.ADD, startPos, notices.size(), DataSource.DATABASE));
            loadSize = notices.size();
        }
        return loadSize;
    }

        public void insertFromHead(List<ReceivedNotice> notices) {
        if (notices.size() == 0) {
            return;
        }
        mDiskCache.add(getUserId(), notices);
        writeLock();
        displayData.addAll(0, notices);
        writeUnlock();
        notifyMyObserver(new NotifyModel(DataOperation.ADD, 0, notices.size(), DataSource.NETWORK));
    }

        public void replaceAll(List<ReceivedNotice> notices) {
        int count;
        if (notices.size() == 0) {
            return;
        }
        writeLock();
        mDiskCache.clear(getUserId());
        mDiskCache.add(getUserId(), notices);
        newData = notices;
        count = notices.size();
        writeUnlock();
        notifyMyObserver(new NotifyModel(DataOperation.REPLACE, 0, count, DataSource.NETWORK));
    }

    private void checkReplaceData() {
        if (newData != null && newData.size() > 0) {
            displayData.clear();
            displayData.addAll(newData);
            newData.clear();
        }
    }

        public void insert(List<ReceivedNotice> notices) {
        if (notices.size() == 0) {
            return;
        }
        mDiskCache.add(getUserId(), notices);
        writeLock();
        int startIndex = displayData.size();
        displayData.addAll(notices);
        int insertCount = notices.size();
        writeUnlock();
        notifyMyObserver(new NotifyModel(DataOperation.ADD, startIndex, insertCount, DataSource.NETWORK));
    }

        public void withdrawIfExist(String recId, String noticeId, boolean isReceive, boolean read) {
        boolean isExist = mDiskCache.withdraw(getUserId(), isReceive ? recId : noticeId, read);
        LogUtils.LOGD(TAG, String.format("withdraw recId=%s, noticeId=%s, receiver=%b-->success=%b", recId, noticeId, isReceive, isExist));
        writeLock();
        int posi = containsNotice(recId, noticeId, isReceive);
        if (posi >= 0) {
            displayData.get(posi).setWithdrawn(true);
            displayData.get(posi).setRead(read);
            writeUnlock();
            notifyMyObserver(new NotifyModel(DataOperation.UPDATE, posi, DataSource.NETWORK));
        } else {
            writeUnlock();
            deleteIfExist(recId, noticeId, isReceive);
        }
    }

        public void deleteIfExist(String recId, String noticeId, boolean isReceive) {
        boolean isExist = mDiskCache.delete(getUserId(), isReceive ? recId : noticeId);
        LogUtils.LOGD(TAG, String.format("delete recId=%s, noticeId=%s, receiver=%b-->success=%b", recId, noticeId, isReceive, isExist));
        writeLock();
        int posi = containsNotice(recId, noticeId, isReceive);
        if (posi >= 0) {
            displayData.remove(posi);
        }
        writeUnlock();
        if (posi >= 0) {
            notifyMyObserver(new NotifyModel(DataOperation.DELETE, posi, DataSource.NETWORK));
        }
    }

        public void setJoinIfExist(String recID, boolean isJoin) {
        setJoinIfExist(recID, "", true, isJoin);
    }

        public void setJoinIfExist(String recId, String noticeId, boolean isReceive, boolean join) {
        boolean isExist = mDiskCache.setJoin(getUserId(), isReceive ? recId : noticeId, join);
        LogUtils.LOGD(TAG, String.format("setJoin recId=%s, noticeId=%s, receiver=%b-->success=%b", recId, noticeId, isReceive, isExist));
        writeLock();
        int posi = containsNotice(recId, noticeId, isReceive);
        if (posi >= 0) {
            displayData.get(posi).setJoin(join);
            writeUnlock();
            notifyMyObserver(new NotifyModel(DataOperation.UPDATE, posi, DataSource.NETWORK));
        } else {
            writeUnlock();
        }

    }

        public void setReadIfExist(String recId, String noticeId, boolean isReceive, boolean read) {
        mDiskCache.setRead(getUserId(), isReceive ? recId : noticeId, read);
        LogUtils.LOGD(TAG, String.format("setRead recId=%s, noticeId=%s, receiver=%b", recId, noticeId,
                isReceive));
        writeLock();
        int posi = containsNotice(recId, noticeId, isReceive);
        if (posi >= 0) {
            displayData.get(posi).setRead(read);
            writeUnlock();
            notifyMyObserver(new NotifyModel(DataOperation.UPDATE, posi, DataSource.NETWORK));
        } else {
            writeUnlock();
        }
    }

        public void setOverDueIfExist(String recId, String noticeId, boolean isReceive) {
        boolean isExist = mDiskCache.overDue(getUserId(), isReceive ? recId : noticeId);
        LogUtils.LOGD(TAG, String.format("overDue recId=%s, noticeId=%s, receiver=%b-->success=%b", recId, noticeId, isReceive, isExist));
        writeLock();
        int posi = containsNotice(recId, noticeId, isReceive);
        if (posi >= 0) {
            displayData.get(posi).setOverDue(true);
            writeUnlock();
            notifyMyObserver(new NotifyModel(DataOperation.UPDATE, posi, DataSource.TIMER));
        } else {
            writeUnlock();
        }
    }

    public Boolean isReadIfExist(String recId, String noticeId, boolean isReceive) {
        ReceivedNotice notice = mDiskCache.load(getUserId(), !isReceive ? noticeId : recId);
        Boolean isRead = null;
        if (notice != null) {
            Boolean read = notice.getRead();
            isRead = read != null && read ? true : false;
        }
        return isRead;
    }

        public void clear() {
        int count = getDisplayCount();
        if (count > 0) {
            writeLock();
            displayData.clear();
            writeUnlock();
            notifyMyObserver(new NotifyModel(DataOperation.CLEAR, 0, count, DataSource.DATABASE));
        }
    }

        private int containsNotice(String recId, String noticeId, boolean isReceive) {
        readLock();
        int index = 0;
        int posi = -1;
        for (ReceivedNotice notice : displayData) {
            if (isReceive && notice.getRecId().equals(recId)) {
                posi = index;
            } else if (!isReceive && notice.getNoticeId().equals(noticeId)) {
                posi = index;
            }
            index++;
        }
        readUnlock();
        return posi;
    }
}
