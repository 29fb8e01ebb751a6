/*
 * Keeps an in-memory window of received homework in front of a disk cache, and reports every
 * change to at most one observer as a NotifyModel. Network-driven calls write the disk cache
 * first, then change the window under the write lock, release it, and notify. loadMore pages older
 * records from disk, using the window's tail as the reference point. replaceAll rewrites the disk
 * and stages the new list, which getData then swaps into the window. A read-write lock guards
 * displayData and newData.
 */
package com.prirator.android.mt.parent.index.core;

import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bridge.db.gen.ReceivedHomework;
import com.prirator.android.mt.parent.db.operation.HomeworkOperation;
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
 * 数据管理：作业
 * <p>
 * 1. 涉及到网络数据与数据库~
 * 2. 本班级的数据的生命周期：数据管理器被持有之后，将一直在内存。
 * <p/>
 */
public class HomeworkDataManager extends AbstractDataManager<ReceivedHomework> {

    private static final String TAG = HomeworkDataManager.class.getSimpleName();

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile HomeworkDataManager INSTANCE;

    /**
     * The list the observer shows, index 0 first; NotifyModel positions are indexes into it.
     */
    private final List<ReceivedHomework> displayData = new ArrayList<ReceivedHomework>();

    /**
     * Holds the list from replaceAll until the next getData; it is the caller's own list object
     * and is emptied after the swap.
     */
    private List<ReceivedHomework> newData = new ArrayList<ReceivedHomework>();

    private final ReentrantReadWriteLock mDataLock = new ReentrantReadWriteLock();

    private final DiskCacheOperation<ReceivedHomework> mDiskCache;

    private HomeworkDataManager(DiskCacheOperation<ReceivedHomework> worker) {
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

    public static HomeworkDataManager getInstance() {
        if (INSTANCE == null) {
            synchronized (HomeworkDataManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HomeworkDataManager(HomeworkOperation.getInstance());
                }
            }
        }
        return INSTANCE;
    }

    public void release() {
        // Only drops the singleton; the next getInstance builds a fresh manager with an empty
        // window, while the old observers and data stay with the old object.
        INSTANCE = null;
    }

    public ReceivedHomework getItem(int position) {
        try {
            readLock();
            // Throws IndexOutOfBoundsException for a position outside 0..size-1.
            return displayData.get(position);
        } finally {
            readUnlock();
        }
    }

    /**
     * 获得数据
     *
     * 返回前会先把replaceAll()留下的新数据替换进窗口
     *
     * @return
     */
    public List<ReceivedHomework> getData() {
        try {
            // Takes the write lock, not the read lock, because checkReplaceData may rewrite
            // displayData.
            writeLock();
            checkReplaceData();
            // Returns the window list itself, not a copy, so any later reads of it happen outside
            // the lock.
            return displayData;
        } finally {
            writeUnlock();
        }
    }

    /**
     * 获取窗口头部数据的时间戳
     *
     * @return 窗口为空时返回null
     */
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

    /**
     * 获取窗口尾部数据的时间戳
     *
     * @return 窗口为空时返回null
     */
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

    /**
     * 查看（本对象保存的数据）数量
     *
     * @return int, (>= 0)
     */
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
        // 最多只允许一个观察者
        if (observer != null) {
            // The check runs before super.addObserver, so adding a second observer throws, even
            // when it is the same one again. A null observer passes through to Observable, which
            // throws NullPointerException.
            if (countObservers() == 1) {
                throw new IllegalStateException("currently support at most one observer!");
            }
        }
        super.addObserver(observer);
    }

    /**
     * 加载最近的数据
     *
     * @return 加载了多少条数据
     */
    public int loadLatest() {
        return loadMore(APPConfiguration.getIndexDefaultRow());
    }

    /**
     * 加载更多
     *
     * @param row 加载多少行数据
     * @return 加载了多少条数据
     */
    public int loadMore(int row) {
        Timestamp toTime = new Timestamp();
        int lastPos = 0;
        // 以窗口尾部数据作为下一次读取的参照
        // 如果窗口中没有数据，就从最新的位置开始读取~
        readLock();
        if (displayData.size() > 0) {
            // The tail item (for example index 9 of 10) becomes the upper bound for the next disk
            // page; the header bound is passed as null.
            lastPos = displayData.size() - 1;
            ReceivedHomework homework = displayData.get(lastPos);
            toTime = new Timestamp(homework.getRecId(), Long.valueOf(homework.getPublishTime()));
        }
        readUnlock();
        // The disk query runs with no lock held, so writers are not blocked while it runs.
        List<ReceivedHomework> homeworks = mDiskCache.load(getUserId(), null, toTime, row);
        int loadSize = 0;

        LogUtils.LOGD(TAG, String.format("load toTime.id=%s, toTime.timestamp=%d, lastPos=%d, row=%d------resultSize=%d", toTime.id, toTime.time, lastPos, row, homeworks != null ? homeworks.size() : -1));
        // 没有数据时，不做任何事~
        if (homeworks != null && homeworks.size() > 0) {
            writeLock();
            // Start is the old size, the first new index. With 10 items and 5 loaded,
            // observers get start=10, count=5; an empty window gives start=0.
            int startPos = displayData.size();
            displayData.addAll(homeworks);
            writeUnlock();
            // The notice is sent after unlocking, so the observer callback runs with no lock held.
            notifyMyObserver(new NotifyModel(DataOperation.ADD, startPos, homeworks.size(), DataSource.DATABASE));
            loadSize = homeworks.size();
        }
        return loadSize;
    }

    /**
     * 从窗口头部插入数据
     *
     * @param homeworks
     */
    public void insertFromHead(List<ReceivedHomework> homeworks) {
        // An empty list returns before touching the disk or notifying; a null list throws
        // NullPointerException.
        if (homeworks.size() == 0) {
            return;
        }
        // 提供窗口外的本地缓存
        mDiskCache.add(getUserId(), homeworks);
        // 放入当前的窗口
        writeLock();
        // New items go in before index 0, so with 3 items added, observers get start=0, count=3,
        // and every old item shifts down by 3.
        displayData.addAll(0, homeworks);
        writeUnlock();
        // 通知
        notifyMyObserver(new NotifyModel(DataOperation.ADD, 0, homeworks.size(), DataSource.NETWORK));
    }

    /**
     * 替换数据
     *
     * @param homeworks
     */
    public void replaceAll(List<ReceivedHomework> homeworks) {
        int count;
        if (homeworks.size() == 0) {
            return;
        }

        writeLock();
        // 1. 将表中的所有数据删除
        mDiskCache.clear(getUserId());
        // 2. 将网络数据加到表中
        mDiskCache.add(getUserId(), homeworks);
        // 新数据在下次getData()时替换到窗口中
        newData = homeworks;
        count = homeworks.size();
        // The window itself is untouched here. getItem and getDisplayCount keep reporting the old
        // items until getData swaps newData in, after the REPLACE notice below, which carries
        // start 0 and the new size.
        writeUnlock();

        // 3. 通知界面，所有数据须替换
        notifyMyObserver(new NotifyModel(DataOperation.REPLACE, 0, count, DataSource.NETWORK));
    }

    private void checkReplaceData() {
        // Does nothing when nothing is staged, so repeated getData calls keep the current window.
        if (newData != null && newData.size() > 0) {
            // 用replaceAll()留下的新数据替换窗口数据
            displayData.clear();
            displayData.addAll(newData);
            // Clearing marks the staged list as applied; because newData is the list passed to
            // replaceAll, that caller's list ends up empty.
            newData.clear();
        }
    }

    /**
     * 插入，封装一个List&lt;T&gt;对象
     *
     * @param homeworks
     */
    public void insert(List<ReceivedHomework> homeworks) {
        if (homeworks.size() == 0) {
            return;
        }
        // 提供窗口外的本地缓存
        mDiskCache.add(getUserId(), homeworks);
        // 放入当前的窗口
        writeLock();
        // Start is the old size. With 4 items and 2 inserted, observers get start=4, count=2.
        int startIndex = displayData.size();
        displayData.addAll(homeworks);
        int insertCount = homeworks.size();
        writeUnlock();
        // 通知
        notifyMyObserver(new NotifyModel(DataOperation.ADD, startIndex, insertCount, DataSource.NETWORK));
    }

    /**
     * 撤销，recId可能出现在已加载或者未加载的数据中
     *
     * <p>
     * 1. 当本地数据库与网络数据已同步时，此处才算保持数据同步~
     * </p>
     *
     * @param recId     唯一标识
     * @param isReceive true id为recId; false id为homeworkId
     */
    public void withdrawIfExist(String recId, String homeworkId, boolean isReceive, boolean read) {
        // 数据更改，update disk
        boolean isExist = mDiskCache.withdraw(getUserId(), isReceive ? recId : homeworkId, read);
        LogUtils.LOGD(TAG, String.format("withdraw recId=%s, homeworkId=%s, receiver=%b-->success=%b", recId, homeworkId, isReceive, isExist));
        // cache existed data, if exist.
        writeLock();
        // containsHomework takes the read lock inside this write lock, which
        // ReentrantReadWriteLock permits for the thread holding the write lock.
        int posi = containsHomework(recId, homeworkId, isReceive);
        if (posi >= 0) {
            displayData.get(posi).setWithdrawn(true);
            displayData.get(posi).setRead(read);
            // Each branch releases the write lock itself, so the UPDATE notice goes out with no
            // lock held.
            writeUnlock();
            // 通知
            notifyMyObserver(new NotifyModel(DataOperation.UPDATE, posi, DataSource.NETWORK));
        } else {
            writeUnlock();
            // When the item is not in the window, deleteIfExist then deletes the same id from
            // disk, so a withdrawn record outside the window is removed rather than kept as
            // withdrawn.
            deleteIfExist(recId, homeworkId, isReceive);
        }
    }

    /**
     * 删除
     *
     * @param recId     唯一标识
     * @param isReceive true id为recId; false id为homeworkId
     */
    public void deleteIfExist(String recId, String homeworkId, boolean isReceive) {
        // 数据更改，update disk
        boolean isExist = mDiskCache.delete(getUserId(), isReceive ? recId : homeworkId);
        LogUtils.LOGD(TAG, String.format("delete recId=%s, homeworkId=%s, receiver=%b-->success=%b", recId, homeworkId, isReceive, isExist));
        // cache existed data, if exist.
        writeLock();
        int posi = containsHomework(recId, homeworkId, isReceive);
        if (posi >= 0) {
            displayData.remove(posi);
        }
        writeUnlock();
        // posi is tested again after unlocking, so the DELETE notice with the removed index goes
        // out without the lock. No notice is sent when the item was not in the window, even if the
        // disk delete succeeded.
        if (posi >= 0) {
            // 通知
            notifyMyObserver(new NotifyModel(DataOperation.DELETE, posi, DataSource.NETWORK));
        }
    }

    /**
     * Set join if exist.
     *
     * @param recID
     * @param isJoin
     */
    public void setJoinIfExist(String recID, boolean isJoin) {
        // Matches by recId. The empty homeworkId is never compared because isReceive is true.
        setJoinIfExist(recID, "", true, isJoin);
    }

    /**
     * 设置join，指定id的status
     */
    public void setJoinIfExist(String recId, String homeworkId, boolean isReceive, boolean join) {
        // The disk update uses recId when isReceive is true and homeworkId otherwise, the same
        // choice containsHomework makes for the window.
        boolean isExist = mDiskCache.setJoin(getUserId(), isReceive ? recId : homeworkId, join);
        LogUtils.LOGD(TAG, String.format("setJoin recId=%s, homeworkId=%s, receiver=%b-->success=%b", recId, homeworkId, isReceive, isExist));
        writeLock();
        int posi = containsHomework(recId, homeworkId, isReceive);
        if (posi >= 0) {
            displayData.get(posi).setJoin(join);
            writeUnlock();
            // 通知
            notifyMyObserver(new NotifyModel(DataOperation.UPDATE, posi, DataSource.NETWORK));
        } else {
            writeUnlock();
        }

    }

    /**
     * 设置read，指定id的status
     */
    public void setReadIfExist(String recId, String homeworkId, boolean isReceive, boolean read) {
        // The disk result is ignored here; the window change and the notice depend only on whether
        // the item is in the window.
        mDiskCache.setRead(getUserId(), isReceive ? recId : homeworkId, read);
        LogUtils.LOGD(TAG, String.format("setRead recId=%s, homeworkId=%s, receiver=%b", recId, homeworkId,
                isReceive));
        writeLock();
        int posi = containsHomework(recId, homeworkId, isReceive);
        if (posi >= 0) {
            displayData.get(posi).setRead(read);
            writeUnlock();
            // 通知
            notifyMyObserver(new NotifyModel(DataOperation.UPDATE, posi, DataSource.NETWORK));
        } else {
            writeUnlock();
        }
    }

    /**
     * 指定编号的信息是否已经读取
     *
     * @param recId     唯一标识
     * @param isReceive true id为recId; false id为noticeId
     * @return true已读，不存在时为null
     */
    public Boolean isReadIfExist(String recId, String noticeId, boolean isReceive) {
        // Reads from disk, not from the window, so it also answers for records that are not loaded
        // yet.
        ReceivedHomework homework = mDiskCache.load(getUserId(), !isReceive ? noticeId : recId);
        Boolean isRead = null;
        if (homework != null) {
            Boolean read = homework.getRead();
            // A null read flag counts as unread: null gives false, true gives true, and a missing
            // record leaves the result null.
            isRead = read != null && read ? true : false;
        }
        return isRead;
    }

    public void clear() {
        // The count is taken before clearing, so the CLEAR notice carries the number of removed
        // items, for example start 0, count 12; an empty window sends nothing.
        int count = getDisplayCount();
        if (count > 0) {
            writeLock();
            displayData.clear();
            writeUnlock();
            notifyMyObserver(new NotifyModel(DataOperation.CLEAR, 0, count, DataSource.DATABASE));
        }
    }

    /**
     * 判断当前的list是否含有指定id的item
     */
    private int containsHomework(String recId, String homeworkId, boolean isReceive) {
        readLock();
        int index = 0;
        int posi = -1;
        for (ReceivedHomework homework : displayData) {
            // There is no break, so with duplicates the last match wins: ids [a, b, a] searched
            // for a give 2, and no match gives -1.
            if (isReceive && homework.getRecId().equals(recId)) {
                posi = index;
            } else if (!isReceive && homework.getHomeworkId().equals(homeworkId)) {
                posi = index;
            }
            index++;
        }
        readUnlock();
        return posi;
    }
}
