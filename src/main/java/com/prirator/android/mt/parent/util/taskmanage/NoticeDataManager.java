/*
 * Keeps the current user's received notices in two places, a database service and an in-memory
 * display list, and keeps them in step. Most changes are written through mNoticeService, then
 * applied to displayData under a read-write lock, then reported to mDataChangeListener with the
 * operation, source, start index and item count. Paging appends older rows from the database to
 * the end of the list. Network inserts go to the head or the tail. A full replace is stored in the
 * database at once but only swapped into the display list on the next getData call. Status changes
 * find the shown item by recId or noticeId, chosen by the receiver flag, and the listener is
 * called only after the lock is released.
 */
package com.prirator.android.mt.parent.util.taskmanage;

import android.content.Context;

import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefUnreadcount;
import com.prirator.android.mt.parent.bridge.db.DBManager;
import com.prirator.android.mt.parent.bridge.db.gen.ReceivedNotice;
import com.prirator.android.mt.parent.bridge.db.interfaces.INoticeService;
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
 * 家校通告的数据操作类
 *
 */
public class NoticeDataManager extends AbstractDataManager {
	
	/**
	 * Set once by getInstance; volatile so the double-checked read in getInstance sees a fully
	 * built object.
	 */
	private static volatile NoticeDataManager INSTANCE; //单例对象
    private final static L log = new L(NoticeDataManager.class.getSimpleName());//日志对象
    /**
     * Full-replace list waiting to be swapped into displayData by checkReplaceData. It is the same
     * list object passed to replaceAll, so clearing it after the swap also empties the caller's
     * list.
     */
    private List<ReceivedNotice> newData;//全量更新家校通告时，新数据存储对象
	/**
	 * Ordered list the UI indexes into; every position sent to the listener is an index into this
	 * list.
	 */
	private final List<ReceivedNotice> displayData = new ArrayList<ReceivedNotice>();//显示的所有家校通告对象列表
	/**
	 * Guards displayData and newData. Database calls run outside it except in replaceAll and
	 * getHeadAndTailId.
	 */
	private final ReentrantReadWriteLock mDataLock = new ReentrantReadWriteLock();//读写锁
	private INoticeService mNoticeService;//数据库对象


	/** 增量状态更新*/
	public void updateStateByOffline(List<OfflineLog> data){
		// Each log entry's getB() value is treated as a recId (receiver true) with an empty
		// noticeId. FINISH marks the notice joined, BACK withdraws it without touching the unread
		// count, HASREAD marks it read, and other states are ignored.
		if (data == null)return;
		for(OfflineLog d : data){
			switch (OfflineLogState.getStateByValue(d.getS())){
				case FINISH:
					setJoinIfExist(d.getB(), "", true, true);
					break;
				case BACK:
					withdrawIfExist_offline(d.getB(), "", true, true);
					break;
				case HASREAD:
					setReadIfExist(d.getB(), "", true, true);
					break;
			}
		}
	}

	//读锁定
	private void readLock(){
		mDataLock.readLock().lock();
	}
	//读取锁解锁
	private void readUnlock(){
		mDataLock.readLock().unlock();
	}
	//写锁定
	private void writeLock(){
		mDataLock.writeLock().lock();
	}
	//写锁解锁
	private void writeUnlock(){
		mDataLock.writeLock().unlock();
	}

	/**
	 * 构造方法
	 * @param context 上下文对象
	 */
	private NoticeDataManager(Context context) {
		super(context);
		// The bridge lookup must return a DBManager, or the cast fails and no instance is built.
		DBManager dbManager = (DBManager) BridgeFactory.getBridge("com.prirator.android.mt.parent.DATABASE",context);
		this.mNoticeService = dbManager.getNoticeService();
	}
	
	/**
	 * 获取NoticeDataManager实例
	 * @param context
	 * @return
	 */
	public static NoticeDataManager getInstance(Context context){
		// Only the first call's context is used; later calls return the same instance whatever
		// context they pass.
		if(INSTANCE == null) {
			synchronized(NoticeDataManager.class) {
				if(INSTANCE == null) {
					INSTANCE = new NoticeDataManager(context);
				}
			}
		}
		return INSTANCE;
	}
	
	/**
	 * 查找指定用户下所有通告的最大（Head）与最小（End）的id
	 * @return
	 */
	public String[] getHeadAndTailId(String userId) {
		String[] res = null;
		try {
			// The array has two slots and both stay null when the user has no stored notices, so
			// callers must check the entries, not just the array.
			res = new String[2];
			readLock();
			List<ReceivedNotice> dbData = mNoticeService.searchAll(userId);
			if (GeneralUtils.isNotNullOrZeroSize(dbData)) {
				// The first and last rows of searchAll are taken as head and tail, so the result
				// depends on the order searchAll returns.
				res[0] = dbData.get(0).getRecId();
				res[1] = dbData.get(dbData.size() - 1).getRecId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			readUnlock();
		}
		return res;
	}
	
	/**
	 * 清空显示数据
	 */
	@Override
	public void reset() {
		// Clears without notifying the listener or touching the database, unlike clear.
		writeLock();
		displayData.clear();
		writeUnlock();
	}
	
	/**
	 * 获取指定位置的家校通告数据对象
	 * @param position
	 * @return
	 */
	@Override
	public ReceivedNotice getItem(int position) {
		try {
			readLock();
			return displayData.get(position);
		} finally{
	        readUnlock();
		}
	}

	/**
	 * 获取所有的显示数据
	 * @return
	 */
	@Override
	public List<ReceivedNotice> getData() {
		try {
			// A write lock rather than a read lock, because checkReplaceData may rewrite
			// displayData. The returned list is the live list, not a copy.
			writeLock();
			checkReplaceData();
			return displayData;
		} finally {
			writeUnlock();
		}
	}

	/**
	 * 获取第一条数据
	 * @return
	 */
	public Timestamp getHead() {
		try {
			readLock();
			// An empty list gives null rather than a Timestamp.
			if(displayData.size() == 0) {
				return null;
			} else {
				return new Timestamp(displayData.get(0).getRecId(), displayData.get(0).getPublishTime());
			}
		} finally {
			readUnlock();
		}
	}

	/**
	 * 获取最后一条数据
	 * @return
	 */
	public Timestamp getEnd() {
		try {
			readLock();
			if(displayData.size() == 0) {
				return null;
			} else {
				return new Timestamp(displayData.get(displayData.size() - 1).getRecId(), displayData.get(displayData.size() - 1).getPublishTime());
			}
		} finally {
			readUnlock();
		}
	}

	/**
	 * 获取当前待展示的所有数据
	 * @return
	 */
	@Override
	public int getDisplayCount() {
		try {
			readLock();
			return displayData.size();
		} finally {
			readUnlock();
		}
	}

	/**
	 * 加载最新消息
	 * @return
	 */
	@Override
	public int loadLatest() {
		return loadMore(APPConfiguration.getIndexDefaultRow());
	}

	/**
	 * 加载更多消息
	 * @param row
	 * @return
	 */
	@Override
	public int loadMore(int row) {
		// With no items shown, the default Timestamp is used as the query bound.
		Timestamp toTime = new Timestamp();
		int lastPos = 0;
		
		readLock();
		if(displayData.size() > 0) {
			// lastPos is the index of the current last item, which locates the tail row used as
			// the query bound.
			lastPos = displayData.size()-1;
			ReceivedNotice lastData = displayData.get(lastPos);
			toTime = new Timestamp(lastData.getRecId(), lastData.getPublishTime());
		}
		// The lock is dropped before the database query, so the start index for the append is read
		// again from the current size under the write lock.
		readUnlock();
		
		// Asks for up to row notices of the current user, bounded by the tail item's time and id.
		List<ReceivedNotice> dbData = mNoticeService.search(getUserId(), null, null, toTime.time, toTime.id, row, true, false);
		
		log.i(String.format(Locale.getDefault(),"load toTime.id=%s, toTime.timestamp=%d, lastPos=%d, row=%d------resultSize=%d", toTime.id, toTime.time, lastPos, row, dbData!=null?dbData.size():-1));
		
		// Example: with 20 items shown and 10 rows returned, the ADD notification carries start 20
		// and count 10. A null or empty result returns 0 with no notification.
		if (dbData!=null && dbData.size()>0) {
			writeLock();
			int start = displayData.size();
			displayData.addAll(dbData);
			writeUnlock();
			
			mDataChangeListener.onDataChange(Constants.DataOperation.ADD, Constants.DataSource.DATABASE, start, dbData.size());
			return dbData.size();
		} 
		return 0;
	}
	
	/**
	 * 将数据加到列表的头部
	 */
	public void insertFromHead(List<ReceivedNotice> data) {
		// An empty list does nothing.
		if(data.size() == 0) return;
		
		// Saved to the database before the display change, outside the lock.
		mNoticeService.add(getUserId(), data);

		writeLock();
		// New items go to index 0 in the given order and push the existing ones down; the listener
		// receives start 0 and the list size.
		displayData.addAll(0, data);
		writeUnlock();
		
		mDataChangeListener.onDataChange(Constants.DataOperation.ADD,Constants.DataSource.NETWORK, 0, data.size());
	}
	
	/**
	 * 全量更新家校通告
	 * @param data 全量更新的数据
	 */
	public void replaceAll(List<ReceivedNotice> data) {
		// Clearing and refilling the user's stored notices happens inside the write lock, so
		// display readers wait for the whole database swap.
		if(data.size() == 0) return;
		writeLock();
		mNoticeService.clear(getUserId());
		mNoticeService.add(getUserId(),data);
		// displayData is not changed here. The new list replaces it on the next getData call, and
		// until then getItem and getDisplayCount still see the old items.
		newData = data;
		int size = data.size();
		writeUnlock();
		
		mDataChangeListener.onDataChange(Constants.DataOperation.REPLACE, Constants.DataSource.NETWORK, 0,size );
	}

	/**
	 * 检查是否需要替换已经缓存的数据，
	 * 对全量更新的数据需要符合缓存的数据规则
	 */
	private void checkReplaceData(){
		// Runs only with the write lock held, from getData. After the swap newData is emptied, so
		// a second call does nothing.
		if (newData != null && newData.size() > 0) {
			displayData.clear();
			displayData.addAll(newData);
			newData.clear();
		}
	}
	
	/**
	 * 将数据直接放到列表尾部
	 */
	public void insert(List<ReceivedNotice> data) {
		if(data.size() == 0) return;
		
		mNoticeService.add(getUserId(), data);
		
		writeLock();
		// Index where the new items start, the old size. For example, 5 items shown gives 5.
		int lastPos = displayData.size();
		displayData.addAll(data);
		int size = data.size();
		writeUnlock();
		
		mDataChangeListener.onDataChange(Constants.DataOperation.ADD,Constants.DataSource.NETWORK, lastPos, size);
	}
	
	/**
	 * 撤回家校通告
	 * @param recId  接收人的id
	 * @param noticeId 消息id
	 * @param receiver 是否api本地标识，true:本地，false：非本地，详见Constants.OfflineOperation的定义
	 * @param read 操作跟随的已读状态
	 */
	public void withdrawIfExist(String recId, String noticeId, boolean receiver, boolean read){
		// The read state is taken from the database before the update, so the unread count follows
		// the stored state, not the display list.
		Boolean isread = isReadIfExist(recId,noticeId,receiver);
		//原来的状态不是已读（或无记录）时，更新通告未读数量
		if(isread==null || !isread){
			// A notice that was unread, or had no stored record, lowers the notice unread count by
			// one when withdrawn. One already read leaves the count unchanged.
			EdgeFactory.getInstance().updateEdgeUnreadNumByIncreatment(1, -1, FTSharedPrefUnreadcount.NOTICE_UNREAD_COUNT);
		}
		
		// The receiver flag picks the key for the database row: recId when true, noticeId when
		// false. containsNotice uses the same choice.
		boolean success = mNoticeService.update(receiver?recId:noticeId, true, null, null, read);
		log.i(String.format("withdraw recId=%s, noticeId=%s, receiver=%b-->success=%b", recId,noticeId, receiver, success));
		
		writeLock();
		int pos = containsNotice(recId,noticeId,receiver);
		if(pos >= 0) {
			displayData.get(pos).setWithdrawn(true);
			displayData.get(pos).setRead(read);
			writeUnlock();
			
			mDataChangeListener.onDataChange(Constants.DataOperation.UPDATE,Constants.DataSource.NETWORK, pos, 1);
		} else {
			writeUnlock();
			// When the notice is not in the display list, the stored row is removed instead, right
			// after the update above was written.
			deleteIfExist(recId,noticeId,receiver);
		}
	}

	/***
	 * 离线撤回家校通告
	 * @param recId
	 * @param noticeId
	 * @param receiver
	 * @param read
     */
	private void withdrawIfExist_offline(String recId, String noticeId, boolean receiver, boolean read){

		// Same steps as withdrawIfExist except that the unread count is left alone; reached only
		// from offline log BACK entries.
		boolean success = mNoticeService.update(receiver?recId:noticeId, true, null, null, read);
		log.i(String.format("withdraw recId=%s, noticeId=%s, receiver=%b-->success=%b", recId,noticeId, receiver, success));

		writeLock();
		int pos = containsNotice(recId,noticeId,receiver);
		if(pos >= 0) {
			displayData.get(pos).setWithdrawn(true);
			displayData.get(pos).setRead(read);
			writeUnlock();

			mDataChangeListener.onDataChange(Constants.DataOperation.UPDATE,Constants.DataSource.NETWORK, pos, 1);
		} else {
			writeUnlock();
			deleteIfExist(recId,noticeId,receiver);
		}
	}

	/**
	 * 删除指定家校通告，是否存在根据
	 * @param recId  接收人的id
	 * @param noticeId 消息id
	 * @param receiver 是否api本地标识，true:本地，false：非本地，详见Constants.OfflineOperation的定义
	 */
	public void deleteIfExist(String recId, String noticeId, boolean receiver){
		// The database row is removed whether or not the notice is shown; the log records whether
		// the removal succeeded.
		boolean success = mNoticeService.remove(receiver?recId:noticeId);
		log.i(String.format("delete recId=%s, noticeId=%s, receiver=%b-->success=%b", recId,noticeId, receiver, success));
		
		writeLock();
		int pos = containsNotice(recId,noticeId,receiver);
		if(pos >= 0) {
			// Removal is by index, so the listener gets the position the item had before it was
			// removed.
			displayData.remove(pos);
			writeUnlock();
			
			mDataChangeListener.onDataChange(Constants.DataOperation.DELETE,Constants.DataSource.NETWORK, pos, 1);
		} else {
			writeUnlock();
		}
	}
	
	/**
     * 设置指定家校通告的已加入状态，是否存在根据
     * @param recId  接收人的id
	 * @param noticeId 消息id
	 * @param receiver 是否api本地标识，true:本地，false：非本地，详见Constants.OfflineOperation的定义
	 * @param isJoin 加入后将相应的状态置为true
	 */
	public void setJoinIfExist(String recId, String noticeId, boolean receiver, boolean isJoin) {
		// The database is updated even when the notice is not shown; only a shown item triggers a
		// notification.
		boolean success = mNoticeService.update(receiver?recId:noticeId, null, null, isJoin);
		log.i(String.format("setJoin recId=%s, noticeId=%s, receiver=%b-->success=%b", recId,noticeId, receiver, success));
		
		writeLock();
		int pos = containsNotice(recId, noticeId, receiver);
		if(pos >= 0) {
			displayData.get(pos).setJoin(isJoin);
			writeUnlock();
			
			mDataChangeListener.onDataChange(Constants.DataOperation.UPDATE,Constants.DataSource.NETWORK,  pos, 1);
		} else {
			writeUnlock();
		}
	}

	/**
     * 设置指定家校通告的已读状态，是否存在根据
     * @param recId  接收人的id
	 * @param noticeId 消息id
	 * @param receiver 是否api本地标识，true:本地，false：非本地，详见Constants.OfflineOperation的定义
	 * @param isRead 是否已读 
	 */
	public void setReadIfExist(String recId, String noticeId, boolean receiver, boolean isRead) {
		// The result of read is not checked, so this log line has no success value.
		mNoticeService.read(receiver?recId:noticeId, isRead);
		log.i(String.format("setRead recId=%s, noticeId=%s, receiver=%b", recId,noticeId, receiver));
		
		writeLock();
		int pos = containsNotice(recId, noticeId, receiver);
		if(pos >= 0) {
			displayData.get(pos).setRead(isRead);
			writeUnlock();
			
			mDataChangeListener.onDataChange(Constants.DataOperation.UPDATE,Constants.DataSource.NETWORK, pos, 1);
		} else {
			writeUnlock();
		}
	}

	/**
	 * 判断消息是否已读，是否存在判断，不判断是否是自己发的
	 * @param recId
	 * @param noticeId
	 * @param receiver
	 * @return 无记录，返回 null;读取数据库，返回true/false
	 */
	public Boolean isReadIfExist(String recId, String noticeId, boolean receiver) {
		ReceivedNotice receivedNotice;
		receivedNotice = mNoticeService.search(receiver?recId:noticeId);
		if(receivedNotice != null){
			// A stored row with no read value counts as unread (false). No row gives null, which
			// withdrawIfExist also treats as unread.
			return receivedNotice.getRead()!=null?receivedNotice.getRead():false;
		}else{
			return null;
		}

	}
	

    /**
     * 设置指定家校通告的过期状态，是否存在根据
     * @param recId  接收人的id
	 * @param noticeId 消息id
	 * @param receiver 是否api本地标识，true:本地，false：非本地，详见Constants.OfflineOperation的定义
     */
    public void setOverDueIfExist(String recId, String noticeId, boolean receiver) {
    	boolean success = mNoticeService.update(receiver?recId:noticeId, null, true, null);
    	log.i(String.format("overDue recId=%s, noticeId=%s, receiver=%b-->success=%b", recId,noticeId, receiver, success));
		
		writeLock();
		int pos = containsNotice(recId, noticeId, receiver);
		if(pos >= 0) {
			displayData.get(pos).setOverDue(true);
			writeUnlock();
			
			// Reported with DataSource.TIMER instead of NETWORK, unlike the other status updates.
			mDataChangeListener.onDataChange(Constants.DataOperation.UPDATE,Constants.DataSource.TIMER, pos, 1);
		} else {
			writeUnlock();
		}
	}
	
    /**
     * 清空通告的数据，主要目的是方便辅助线程逻辑的编写
     */
	@Override
	public void clear() {
		// The count is read under its own read lock before the write lock is taken, so the CLEAR
		// notification reports the size seen then. An empty list sends nothing.
		int displayCount = getDisplayCount();
		if(displayCount > 0) {
			writeLock();
			displayData.clear();
			writeUnlock();
			
			mDataChangeListener.onDataChange(Constants.DataOperation.CLEAR,Constants.DataSource.DATABASE, 0, displayCount);
		}
	}

    /**
     * 判断是否包含消息，receiver的true/false无论为true还是false都要判断
     * 因为这个方法仅仅用来判断显示数据中是否包含指定的recId或者noticeId所对应的通告
     * @param recId  接收人的id
	 * @param noticeId 消息id
	 * @param receiver 是否api本地标识，true:本地，false：非本地，详见Constants.OfflineOperation的定义
     */
	private int containsNotice(String recId, String noticeId, boolean receiver){
		// Scans the whole list and keeps the last match, so with duplicate ids the highest index
		// wins; -1 means not found.
		int i = -1, pos = 0;

		// Callers already hold the write lock. ReentrantReadWriteLock lets the write-lock holder
		// also take the read lock, so this does not block.
		readLock();
		for(ReceivedNotice rn : displayData){
			// Only one id is compared per call, chosen by receiver.
			if((receiver && rn.getRecId().equals(recId)) || (!receiver && rn.getNoticeId().equals(noticeId))) {
				i = pos;
			}
			pos++;
		}
		readUnlock();
		
		return i;
	}
}
