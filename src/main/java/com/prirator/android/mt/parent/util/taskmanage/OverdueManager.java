/*
 * Schedules one-shot overdue tasks per notice, keyed by recId, on a single shared Timer. register
 * skips a recId that already has a task in the set. Otherwise it records the task as REGISTER, and
 * start moves it to SCHEDULE and hands it to the Timer with its delay. Every change happens under
 * lock, and release cancels the Timer and forgets all tasks.
 */
package com.prirator.android.mt.parent.util.taskmanage;

import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

public class OverdueManager {

    /**
     * REGISTER is the state between adding a task and scheduling it; SCHEDULE marks it as handed
     * to the Timer.
     */
    enum OverdueTaskStatus {
        REGISTER,
        SCHEDULE
    }

    private final String TAG = "overdue";

    private final Object lock = new Object();

    private HashMap<String, OverdueTaskStatus> status = new HashMap<>();

    /**
     * Tasks stay in this set after they run, so a recId can be registered again only after
     * release.
     */
    private Set<NoticeOverdueTask> tasks = new HashSet<>();

    /**
     * One Timer thread runs every task. A cancelled Timer rejects new tasks with
     * IllegalStateException, so register must not be called after release.
     */
    private Timer timer = new Timer();

    /**
     * 注册通告过期任务，如果已经注册，则跳过
     * @param recId
     * @param noticeId
     * @param delay
     */
    public void register(String recId, String noticeId, long delay){
        synchronized (lock){
            if (!contains(recId)) {
                NoticeOverdueTask noticeOverdueTask = new NoticeOverdueTask(recId, noticeId, delay);
                register(noticeOverdueTask);
                Log.d(TAG, "register task("+recId+")");
                start(noticeOverdueTask);
            }
        }
    }

    /**
     * 启动任务
     * 会检查状态，如果已经启动，则不再启动
     * @param task
     */
    /**
     * 释放数据
     */
    public void release() {
        synchronized (lock) {
            timer.cancel();
            timer.purge();

            status.clear();
            tasks.clear();
        }
    }

    private void start(NoticeOverdueTask task){
        // Only a task still in REGISTER is scheduled, so a task is never handed to the Timer
        // twice.
        if (getStatus(task.getRecId()) == OverdueTaskStatus.REGISTER) {
            countdown(task);
        }
    }

    /**
     * 获取任务的状态
     * @param recId
     * @return
     */
    private OverdueTaskStatus getStatus(String recId){
        return status.get(recId);
    }

    /**
     * 注册任务，将任务存入集合
     * @param task
     */
    private void register(NoticeOverdueTask task){
        tasks.add(task);
        status.put(task.getRecId(), OverdueTaskStatus.REGISTER);
    }

    /**
     * 启动定时任务，同时设置成启动状态
     * @param task
     */
    private void countdown(NoticeOverdueTask task){
        status.put(task.getRecId(), OverdueTaskStatus.SCHEDULE);
        timer.schedule(task, task.getDelay());
        Log.d(TAG, "schedule task("+task.getRecId()+"), delay="+task.getDelay());
    }

    /**
     * 判断是否包含当前任务
     * @param recId
     * @return
     */
    private boolean contains(String recId){
        boolean isContains = false;
        // Linear search by recId over the set; status holds the same keys but is not used for this
        // check.
        for (NoticeOverdueTask task : tasks) {
            if (task.getRecId().equals(recId)) {
                isContains = true;
                break;
            }
        }
        return isContains;
    }

}
