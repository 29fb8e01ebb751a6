/*
 * Keeps the in-memory list of received homework messages that the UI shows for the current user,
 * backed by the homework database service. Loads pull pages from the database and append them to
 * the list. Network changes (head or tail inserts, bulk replace, read, join, withdraw and delete
 * updates) are written to the database first and then applied to the matching in-memory row. After
 * most changes the lock is released and mDataChangeListener gets the operation, source, start
 * index and count, so the view can refresh only that range. One shared instance guards the list
 * with a single read-write lock. A bulk replace is only staged in newData and is swapped into the
 * shown list on the next getData call.
 */
package com.prirator.android.mt.parent.util.taskmanage;

import android.content.Context;

import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefUnreadcount;
import com.prirator.android.mt.parent.bridge.db.DBManager;
import com.prirator.android.mt.parent.bridge.db.gen.ReceivedHomework;
import com.prirator.android.mt.parent.bridge.db.interfaces.IHomeworkService;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.function.edge.EdgeFactory;
import com.prirator.android.mt.parent.function.statesync.OfflineLog;
import com.prirator.android.mt.parent.function.statesync.OfflineLogState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * @goal 作业消息管理，处理展示业务（加载更多，处理业务）
 */
public class WorkDataManager extends AbstractDataManager {

    private static final L log = new L(WorkDataManager.class.getSimpleName());
    // 保存本地数据--倒序，最小的在下面
    private final List<ReceivedHomework> displayData = new ArrayList<ReceivedHomework>();
    /**
     * Pending replacement set by replaceAll. It holds the caller's list itself, and
     * checkReplaceData copies it into displayData and then clears it, so an empty list here means
     * nothing is pending.
     */
    private List<ReceivedHomework> newData = new ArrayList<ReceivedHomework>();

    // 作业服务
    private IHomeworkService mHomeworkService;

    // 数据锁
    private final ReentrantReadWriteLock mDataLock = new ReentrantReadWriteLock();

    private static volatile WorkDataManager INSTANCE;

    private WorkDataManager(Context context) {
        super(context);
        // The DBManager is looked up once, and every database call below goes through this
        // homework service.
        mHomeworkService = ((DBManager) BridgeFactory.getBridge("com.prirator.android.mt.parent.DATABASE", context)).getHomeworkService();
    }

    /**
     * Each lock call in this class is paired with an unlock, either in a finally block or on every
     * branch before the listener call.
     */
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

    /**
     * Double-checked locking. The volatile field keeps other threads from seeing a partly built
     * instance. Only the application context of the first context passed in is used.
     */
    public static WorkDataManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (WorkDataManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new WorkDataManager(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 用户切换处理
     */
    public String[] getHeadAndTailId(String studentId) {
        // The array itself is always allocated, but its entries stay null when the student has no
        // stored rows or the query throws.
        String[] headAndTailId = null;
        try {
            headAndTailId = new String[2];
            readLock();

            // Reads the database, not displayData, so the ids are the first and last of all stored
            // rows in the order the service returns them.
            List<ReceivedHomework> result = mHomeworkService.searchAll(studentId);
            if (GeneralUtils.isNotNullOrZeroSize(result)) {
                headAndTailId[0] = result.get(0).getRecId();
                headAndTailId[1] = result.get(result.size() - 1).getRecId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            readUnlock();
        }
        return headAndTailId;
    }

    /**
     * 用户切换处理
     */
    public void reset() {//reset no need release thread-> readunlock, because writelock will wait until readunlock
        // Unlike clear, no event is sent and newData is left as it is, so a later getData can
        // still swap in a staged replacement.
        writeLock();
        displayData.clear();
        writeUnlock();
    }

    public ReceivedHomework getItem(int position) {
        try {
            readLock();
            // List.get throws IndexOutOfBoundsException for a position outside 0..size-1, and the
            // finally still releases the lock.
            return displayData.get(position);
        } finally {
            readUnlock();
        }
    }

    /**
     * 获取展示数据
     */
    public List<ReceivedHomework> getData() {
        try {
            // Takes the write lock rather than the read lock because applying a staged replacement
            // changes displayData.
            writeLock();
            checkReplaceData();
            // Returns the internal list itself, not a copy, so later changes made by this class
            // show up in it.
            return displayData;
        } finally {
            writeUnlock();
        }
    }

    /**
     * 获取头部时间标记
     */
    public Timestamp getHead() {
        try {
            readLock();
            // Returns null on an empty list instead of throwing; the head is row 0.
            if (displayData.size() == 0) {
                return null;
            }
            return new Timestamp(displayData.get(0).getRecId(), displayData.get(0).getPublishTime());
        } finally {
            readUnlock();
        }
    }

    /**
     * 获取尾部时间标记
     */
    public Timestamp getEnd() {
        try {
            readLock();
            // Same as getHead but uses row size-1, the tail that loadMore takes as its query
            // bound.
            if (displayData.size() == 0) {
                return null;
            }
            return new Timestamp(displayData.get(displayData.size() - 1).getRecId(), displayData.get(displayData.size() - 1)
                    .getPublishTime());
        } finally {
            readUnlock();
        }
    }

    /**
     * 获取展示数量
     */
    public int getDisplayCount() {
        try {
            readLock();
            return displayData.size();
        } finally {
            readUnlock();
        }
    }

    /**
     * 加载最新数据：第一次加载或者清空消息
     */
    public int loadLatest() {
        //加载最新数据标识获取方式---默认获取第一页作业列表
        return loadMore(APPConfiguration.getIndexDefaultRow());

    }

    /**
     * @goal 加载更多(只负责从本地加载数据)
     * 1. 需要显示更新展示
     * 2. 上拉：加载不处理插入操作，只负责加载更多
     * 3. 加载的数据追加在displayData集合末尾
     *  @param rows 加载数量
     */
    public int loadMore(int rows) {
        // Starts from a default Timestamp when nothing is shown, and is replaced below with the
        // tail row's id and publish time otherwise.
        Timestamp toTime = new Timestamp();
        // lastPos is the index of the old last row, or 0 when nothing is shown. It locates the
        // tail row used as the query bound.
        int lastPos = 0;
        // Only the tail is read under the read lock, and the lock is dropped before the database
        // query so the query does not block writers.
        readLock();
        if (displayData.size() > 0) {
            lastPos = displayData.size() - 1;
            ReceivedHomework workMessage = displayData.get(lastPos);
            toTime = new Timestamp(workMessage.getRecId(), workMessage.getPublishTime());
        }
        readUnlock();

        // The query is bounded by the tail's time and id and limited to rows. loadLatest comes
        // through here with the default page size, so it only starts from the top when nothing is
        // shown yet.
        List<ReceivedHomework> result = mHomeworkService.search(this.getUserId(), null, null, toTime.time, toTime.id, rows, true, false);
        log.i(String.format(Locale.getDefault(), "load toTime.id=%s, toTime.timestamp=%d, lastPos=%d, row=%d------resultSize=%d", toTime.id, toTime.time,
                lastPos, rows, result != null ? result.size() : -1));

        // A null or empty result changes nothing, sends no event and returns 0.
        if (result != null && result.size() > 0) {
            writeLock();
            // start is read again under the write lock so the event index matches where the rows
            // land. Example: with 20 rows shown and 10 found, rows go to 20..29, the event is ADD
            // from DATABASE at 20 with count 10, and the method returns 10.
            int start = displayData.size();
            displayData.addAll(result);
            writeUnlock();
            mDataChangeListener.onDataChange(Constants.DataOperation.ADD, Constants.DataSource.DATABASE, start, result.size());
            return result.size();
        } else {
            return 0;
        }
    }

    /**
     * 从首部插入，插入完毕后会发送插入事件
     */
    public void insertFromHead(List<ReceivedHomework> data) {
        // data must be non-null. An empty list returns before any database write or event.
        int count = data.size();
        if (count == 0) {
            return;
        }
        // 同步到数据库
        mHomeworkService.add(this.getUserId(), data);
        // 同步本地数据
        writeLock();
        // Prepends in the given order, so data's first item becomes row 0 and every old row shifts
        // down by data.size().
        displayData.addAll(0, data);
        writeUnlock();
        mDataChangeListener.onDataChange(Constants.DataOperation.ADD, Constants.DataSource.NETWORK, 0, data.size());// 发送增加消息
    }

    //由于是批量更新操作，故只记录更新数据块在本地展示数据的位置，只发起刷新UI事件
    //待二次展示一页数据的时候才会处理数据的替换
    public void replaceAll(List<ReceivedHomework> data) {
        int count = data.size();
        if (count == 0) {
            return;
        }
        writeLock();
        // The database rewrite and the staging of newData happen within one hold of the write
        // lock.
        mHomeworkService.clear(this.getUserId());
        mHomeworkService.add(this.getUserId(), data);
        // displayData is not touched here. The REPLACE event announces dis rows, and the swap
        // happens on the next getData.
        newData = data;
        int dis = newData.size();
        writeUnlock();
        mDataChangeListener.onDataChange(Constants.DataOperation.REPLACE, Constants.DataSource.NETWORK, 0, dis);
    }

    //检查是否需要替换数据
    private void checkReplaceData(){
        // Called with the write lock held by getData. A non-empty newData replaces displayData
        // wholesale and is then emptied, so the swap runs once; a null or empty newData leaves
        // displayData alone.
        if(newData != null && newData.size()>0){
            displayData.clear();
            displayData.addAll(newData);
            newData.clear();
        }
    }
    /**
     * 尾部插入数据(发送事件)
     *
     * @param data 插入的数据
     */
    public void insert(List<ReceivedHomework> data) {
        // Same flow as insertFromHead, but the rows are appended at the tail.
        int count = data.size();
        if (count == 0) {
            return;
        }
        // 同步到数据库
        mHomeworkService.add(this.getUserId(), data);
        // 同步本地数据
        writeLock();
        // Index where the new items start, the old size. For example, 5 items shown gives 5.
        int ds = displayData.size();
        displayData.addAll(data);
        writeUnlock();
        mDataChangeListener.onDataChange(Constants.DataOperation.ADD, Constants.DataSource.NETWORK, ds, data.size());// 发送增加消息
    }

    /**
     * 本地消息撤回
     */
    public void withdrawIfExist(String recId, String homeworkId, boolean isReceiver, boolean isRead) {
        // Read state is taken from the database before the update below changes it; null means no
        // stored row.
        Boolean isReadAleady = isReadIfExist(recId, homeworkId, isReceiver);
        //消息没读，减少未读数
        if (isReadAleady == null || !isReadAleady) {
            // The unread count drops by one when the row is unread or missing, so a missing row
            // still lowers the count.
            EdgeFactory.getInstance().updateEdgeUnreadNumByIncreatment(0, 0 - 1, FTSharedPrefUnreadcount.WORK_UNREAD_COUNT);
        }

        // Keyed by recId when isReceiver is true and by homeworkId otherwise; containsHomework
        // uses the same rule to pick the match.
        boolean success = mHomeworkService.update(isReceiver ? recId : homeworkId, true, null, null, isRead);
        log.i(String.format("withdraw recId=%s, homeworkId=%s, receiver=%b-->success=%b", recId, homeworkId, isReceiver, success));
        writeLock();
        int position = containsHomework(recId, homeworkId, isReceiver);
        if (position >= 0) {
            // The lock is released before notifying, so listener code does not run while the lock
            // is held.
            displayData.get(position).setWithdrawn(true);
            displayData.get(position).setRead(isRead);
            writeUnlock();
            mDataChangeListener.onDataChange(Constants.DataOperation.UPDATE, Constants.DataSource.NETWORK, position, 1);// 发送修改刷新事件
        } else {
            writeUnlock();
            // When the row is not shown, deleteIfExist also removes it from the database right
            // after the update above. Its own search normally finds nothing, so normally no event
            // is sent.
            deleteIfExist(recId, homeworkId, isReceiver);
        }
    }

    //offline
    private void withdrawIfExist_offline(String recId, String homeworkId, boolean isReceiver, boolean isRead) {

        // Same as withdrawIfExist except that the unread count is left alone; used for offline
        // BACK entries.
        boolean success = mHomeworkService.update(isReceiver ? recId : homeworkId, true, null, null, isRead);
        log.i(String.format("withdraw recId=%s, homeworkId=%s, receiver=%b-->success=%b", recId, homeworkId, isReceiver, success));
        writeLock();
        int position = containsHomework(recId, homeworkId, isReceiver);
        if (position >= 0) {
            displayData.get(position).setWithdrawn(true);
            displayData.get(position).setRead(isRead);
            writeUnlock();
            mDataChangeListener.onDataChange(Constants.DataOperation.UPDATE, Constants.DataSource.NETWORK, position, 1);// 发送修改刷新事件
        } else {
            writeUnlock();
            deleteIfExist(recId, homeworkId, isReceiver);
        }
    }

    /**
     * @Comments:本地消息删除
     */
    public void deleteIfExist(String recId, String homeworkId, boolean isReceiver) {
        // The database row is removed first whether or not it is shown, and success is only
        // logged.
        boolean success = mHomeworkService.remove(isReceiver ? recId : homeworkId);
        log.i(String.format("delete recId=%s, homeworkId=%s, receiver=%b-->success=%b", recId, homeworkId, isReceiver, success));
        writeLock();
        int position = containsHomework(recId, homeworkId, isReceiver);
        //本地存在该数据，则删除
        if (position >= 0) {
            // Rows after position shift up by one, and the DELETE event gives that position with
            // count 1.
            displayData.remove(position);
            writeUnlock();
            mDataChangeListener.onDataChange(Constants.DataOperation.DELETE, Constants.DataSource.NETWORK, position, 1);// 发送删除消息
        } else {
            writeUnlock();
        }
    }

    /**
     * 判断提交了作业
     *
     * @param recId 消息id
     * @param isJoin 是否提交了作业
     */
    public void setJoinIfExist(String recId, boolean isJoin) {
        // Matches by recId; the empty homeworkId is never compared because isReceiver is true.
        setJoinIfExist(recId, "", true, isJoin);
    }

    /**
     * @param recId      消息id
     * @param homeworkId 作业id
     * @param isReceiver false 传入的是作业id
     * @param isJoin     是否提交了作业
     */
    public void setJoinIfExist(String recId, String homeworkId, boolean isReceiver, boolean isJoin) {
        // Uses the four-argument update overload, unlike the withdraw path. Only a shown row gets
        // setJoin and an UPDATE event.
        boolean success = mHomeworkService.update(isReceiver ? recId : homeworkId, null, null, isJoin);
        log.i(String.format("setJoin recId=%s, homeworkId=%s, receiver=%b-->success=%b", recId, homeworkId, isReceiver, success));
        writeLock();
        int position = containsHomework(recId, homeworkId, isReceiver);
        if (position >= 0) {
            displayData.get(position).setJoin(isJoin);
            writeUnlock();
            mDataChangeListener.onDataChange(Constants.DataOperation.UPDATE, Constants.DataSource.NETWORK, position, 1);// 发送修改刷新事件
        } else {
            writeUnlock();
        }
    }

    public Boolean getWorkStatus(String recId) {
        // Looks up the database by recId, not displayData. Returns null when no row is stored,
        // otherwise the stored withdrawn flag.
        ReceivedHomework receivedHomework = mHomeworkService.search(recId);
        if (receivedHomework == null) {
            return null;
        }
        return receivedHomework.getWithdrawn();
    }

    /**
     * 设置本地消息已读
     *
     * @param recId 消息id
     * @param isRead 是否已读
     */
    public void setReadIfExist(String recId, String homeworkId, boolean isReceiver, boolean isRead) {
        // The read flag is written to the database even when the row is not shown. The list change
        // and the event follow only for a shown row.
        mHomeworkService.read(isReceiver ? recId : homeworkId, isRead);
        log.i(String.format("setRead recId=%s, homeworkId=%s, receiver=%b", recId, homeworkId, isReceiver));
        writeLock();
        int position = containsHomework(recId, homeworkId, isReceiver);
        if (position >= 0) {
            displayData.get(position).setRead(isRead);
            writeUnlock();
            mDataChangeListener.onDataChange(Constants.DataOperation.UPDATE, Constants.DataSource.NETWORK, position, 1);// 发送修改刷新事件
        } else {
            writeUnlock();
        }
    }

    /*
     * 判断消息是否读取过
     */
    public Boolean isReadIfExist(String recId, String homeworkId, boolean isReceiver) {
        // Has three results: null when no row exists, true only when the stored flag is TRUE, and
        // false when the flag is false or null.
        ReceivedHomework query_result = mHomeworkService.search(isReceiver ? recId : homeworkId);
        Boolean isRead = null;
        if (query_result != null) {
            isRead = query_result.getRead();
            if (isRead != null && isRead) {
                return true;
            } else {
                return false;
            }
        }
        return isRead;
    }

    /**
     * 清除消息
     */
    public void clear() {
        // The count is read under the read lock and the clear runs under a separate write-lock
        // hold, and the event uses that earlier count. Nothing happens on an empty list, and
        // newData is not touched.
        int count = getDisplayCount();
        if (count > 0) {
            writeLock();
            displayData.clear();
            writeUnlock();
            mDataChangeListener.onDataChange(Constants.DataOperation.CLEAR, Constants.DataSource.DATABASE, 0, count);
        }
    }
    public void updateStateByOffline(List<OfflineLog> data) {
        if (data == null) {
            return;
        }
        int stateValue = 0;
        OfflineLogState stateByValue;
        OfflineLog ms;
        for (int i = 0; i < data.size(); i++) {
            ms = data.get(i);
            // Each entry's getS() value picks a state, and its getB() value is passed as the
            // recId, so every match here is by recId.
            stateValue = ms.getS();
            stateByValue = OfflineLogState.getStateByValue(stateValue);

            // UN_FINISH marks the row read and not joined, FINISH marks it joined, HASREAD marks
            // it read only, and BACK withdraws it as read without touching the unread count. Other
            // states are skipped. Each call writes the database and may send its own event.
            switch (stateByValue) {
                case HASREAD:
                    this.setReadIfExist(ms.getB(),"", true, true); //获取不到消息，就不管了
                    break;
                case UN_FINISH://提交作业去掉&&设置已读
                    this.setReadIfExist(ms.getB(), "", true, true);
                    this.setJoinIfExist(ms.getB(), false);
                    break;
                case FINISH://设置提交了作业
                    this.setJoinIfExist(ms.getB(), true);
                    break;
                case BACK:
                    this.withdrawIfExist_offline(ms.getB(),"", true, true);
                    break;
                default:
                    break;
            }
        }
    }

    //检查是否存在某个作业本地数据
    private int containsHomework(String recId, String homeworkId, boolean isReceiver) {
        // Scans every row and keeps overwriting position, so with duplicates the last match wins;
        // -1 means no match.
        int position = -1;
        int index = 0;
        // Callers already hold the write lock. ReentrantReadWriteLock lets the writer also take
        // the read lock, so this call does not block.
        readLock();
        for (ReceivedHomework receivedHomework : displayData) {
            //这个地方要区分查询类型，根据查询类型去拿匹配字段
            if (isReceiver && receivedHomework.getRecId().equals(recId) || !isReceiver && receivedHomework.getHomeworkId().equals(homeworkId)) {
                position = index;
            }
            index++;
        }
        readUnlock();
        return position;
    }

}
