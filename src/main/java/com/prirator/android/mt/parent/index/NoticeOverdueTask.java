package com.prirator.android.mt.parent.index;

import com.prirator.android.mt.parent.index.core.NoticeDataManager;

import java.util.TimerTask;

/**
 * 任务：通知逾期 
 * <p>
 * 1. 只给没有到达逾期时间的通知，设置任务。
 * </p>
 * 
 */
public class NoticeOverdueTask extends TimerTask {

	/**
	 * 通知唯一标示~
	 */
	private final String recId;
	
	/**
	 * 通知的id
	 */
	private final String noticeId;
	
	/**
	 * 距离通知 逾期的时间
	 */
	private final long delay;
	
	/**
	 * 构造
	 * 
	 * @param recId
	 * @param noticeId
	 * @param delay
	 */
	public NoticeOverdueTask(String recId, String noticeId, long delay) {
		this.recId    = recId;
		this.noticeId = noticeId;
		this.delay    = delay;
	}
	
	/**
	 * getter
	 * @return the recId
	 */
	public String getRecId() {
		return recId;
	}

	/**
	 * getter
	 * @return the delay
	 */
	public long getDelay() {
		return delay;
	}
	
	/**
	 * 重载run方法
	 */
	@Override
	public void run() {
		// Runs on the scheduling Timer's thread once delay milliseconds have passed, and marks the
		// notice overdue by both recId and noticeId.
		NoticeDataManager
			.getInstance()
				.setOverDueIfExist(recId, noticeId, true);
	}

}
