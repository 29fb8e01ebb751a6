/*
 * Schedules one overdue task per notice record on a single Timer. Inside lock, register skips any
 * recId already in tasks; otherwise it records the task with REGISTER status, and start then marks
 * it SCHEDULE and hands it to the timer. Entries are removed only by release, which empties both
 * collections.
 */
package com.prirator.android.mt.parent.index;

import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

/**
 * 管理逾期
 * 
 * <p>
 * 将给未逾期的通知设置逾期任务
 * </p>
 * 
 */
public class OverdueManager {

	private final String TAG = "overdue";
	
	private final Object lock                           = new Object();
	private HashMap<String, OverdueTaskStatus> status   = new HashMap<String, OverdueTaskStatus>();
	/**
	 * NoticeOverdueTask keeps Object equality, so this set does not keep out duplicate recIds by
	 * itself; the contains scan does that.
	 */
	private Set<NoticeOverdueTask> tasks                = new HashSet<NoticeOverdueTask>();
	private Timer timer                                 = new Timer();
	
	/**
	 * 任务状态
	 */
	enum OverdueTaskStatus {
		/**
		 * 任务状态：注册中
		 */
		REGISTER,
		
		/**
		 * 任务状态：倒计时中
		 */
		SCHEDULE
	}
	
	/**
	 * 构造
	 */
	public OverdueManager() {}
	
	/**
	 * 注册任务：逾期
	 * 
	 * @param recId
	 * @param noticeId
	 * @param delay
	 */
	public void register(String recId, String noticeId, long delay) {
		synchronized(lock) {
			if (! contains(recId)) {
				NoticeOverdueTask task = new NoticeOverdueTask(recId, noticeId, delay);
					register(task);
					Log.d(TAG, "register task(" + recId + ")");
					start(task);
			}
		}
	}
	
	/**
	 * 开始任务
	 * 
	 * @param task
	 */
	private void start(NoticeOverdueTask task) {
		String key = task.getRecId();
		// Just after register(task) the status is REGISTER, so this path always schedules the
		// task.
		if (getStatus(key) == OverdueTaskStatus.REGISTER) {
			countdown(task);
		}
	}
	
	/**
	 * 释放数据
	 */
	public void release() {
		synchronized(lock) {
			// A cancelled Timer rejects further schedule calls with IllegalStateException, so no
			// register of a new recId may follow release.
			timer.cancel();
			timer.purge();
			
			status.clear();
			tasks.clear();
		}
	}
	
	// ---- private operation ---- //
	
	private OverdueTaskStatus getStatus(String key) {
		return status.get(key);
	}
	
	/**
	 * 注册任务（记录 无返回值）
	 */
	private void register(NoticeOverdueTask task) {
			tasks.add(task);
			status.put(task.getRecId(), OverdueTaskStatus.REGISTER);
	}
	
	/**
	 * 设置任务为倒计时状态，并交给定时器执行
	 * @param task
	 */
	private void countdown(NoticeOverdueTask task) {
			status.put(task.getRecId(), OverdueTaskStatus.SCHEDULE);
			// delay is in milliseconds; a negative value makes schedule throw
			// IllegalArgumentException, and run executes on the timer's own thread.
			timer.schedule(task, task.getDelay());
			Log.d(TAG, "schedule task(" + task.getRecId() + "), delay=" + task.getDelay());
	}
	
	/**
	 * 是否包含该任务
	 * @param recId
	 * @return
	 */
	private boolean contains(String recId) {
		boolean r = false;
		for (NoticeOverdueTask task : tasks) {
			if (task.getRecId().equals(recId)) {
				r = true;
				break;
			}
		}
		return r;
	}
}
