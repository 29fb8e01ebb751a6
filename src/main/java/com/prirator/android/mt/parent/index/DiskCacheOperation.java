package com.prirator.android.mt.parent.index;

import com.prirator.android.mt.parent.util.taskmanage.Timestamp;

import java.util.List;

/**
 * 数据本地的存储操作
 * 
 * <p>
 * 该接口的操作会存在于本地数据库，本地文件等。提供持久化的缓存。
 * </p>
 * 
 * @param <T>
 */
public interface DiskCacheOperation<T> {
	
	/**
	 * 加载<header,end>区间的T，size最大值为row
	 * @param userId
	 * @param header 有序，升序
	 * @param end 有序，降序
	 * @param row 加载的最大长度
	 * @return T.size <= row
	 */
	public List<T> load(String userId, Timestamp header, Timestamp end, int row);

	/**
	 * T存在的话，加入，覆盖以前的T
	 * @param userId
	 * @param data
	 */
	public void add(String userId, List<T> data);
	
	/**
	 * 清空T集合
	 * @param userId
	 */
	public void clear(String userId);
	
	/**
	 * 删除id = recId的数据，如果存在，操作成功返回true，反之false。
	 * @param userId
	 * @param recId
	 * @return
	 */
	public boolean delete(String userId, String recId);
	
	/**
	 * 根据recId 加载指定id的T
	 * @param userId
	 * @param recId
	 * @return
	 */
	public T load(String userId, String recId);
	
	/**
	 * 设置指定id的T，join的状态，如果存在，操作成功返回true，反之false。
	 * @param userId
	 * @param recId
	 * @param join
	 * @return
	 */
	public boolean setJoin(String userId, String recId, boolean join);
	
	/**
	 * 设置指定id的T，read的状态，如果存在，操作成功返回true，反之false。
	 * @param userId
	 * @param recId
	 * @param read
	 * @return
	 */
	public boolean setRead(String userId, String recId, boolean read);
	
	/**
	 * 设置指定id的T，overdue的状态，如果存在，操作成功返回true，反之false。
	 * @param userId
	 * @param recId
	 * @return
	 */
	public boolean overDue(String userId, String recId);
	
	/**
	 * 根据id，撤销T。如果存在，操作成功返回true，反之false。
	 * @param userId
	 * @param recId
	 * @param read
	 * @return
	 */
	public boolean withdraw(String userId, String recId, boolean read);
	
}
