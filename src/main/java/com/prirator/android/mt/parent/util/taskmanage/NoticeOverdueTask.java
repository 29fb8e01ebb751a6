package com.prirator.android.mt.parent.util.taskmanage;

import com.prirator.android.mt.parent.MTApplication;

import java.util.TimerTask;

/**
 * 通告逾期任务：到达截止时间时把通告标为逾期。只给尚未逾期的通告登记（见 {@link OverdueManager}）。
 */
public class NoticeOverdueTask extends TimerTask {

    /**
     * 接收记录id
     */
    private final String recId;

    /**
     * 通告id
     */
    private final String noticeId;

    /**
     * 距离逾期的毫秒数
     */
    private final long delay;

    public NoticeOverdueTask(String recId, String noticeId, long delay) {
        this.recId = recId;
        this.noticeId = noticeId;
        this.delay = delay;
    }

    public String getRecId() {
        return recId;
    }

    public long getDelay() {
        return delay;
    }

    /**
     * 在计时线程上运行：按 recId 把通告标为逾期，显示中的列表随之刷新
     */
    @Override
    public void run() {
        NoticeDataManager.getInstance(MTApplication.getContext()).setOverDueIfExist(recId, noticeId, true);
    }
}
