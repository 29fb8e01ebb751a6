/*
 * Runs queued upload tasks one at a time on a static executor and reports an overall queue status
 * to a listener. Each task's state lives in a map keyed by its string id. checkTaskQueueStatus
 * runs after every change: it starts the first WAITING task when none is PROCESSING and reports
 * COMPLETE when the queue is empty, WORKING while a task runs and FAIL when only failed tasks
 * remain. initialize must supply the executor before the first task is added.
 */
package com.prirator.android.mt.parent.upload;

import com.prirator.android.mt.parent.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * The manager of Task
 */
public class UploadTaskPoolManager {

    private final Object mQueueLock = new Object();

    /**
     * Shared by every manager; it stays null until initialize is called, and processHeadTask
     * depends on it.
     */
    private static ScheduledThreadPoolExecutor threads;

    /**
     * The queue order decides which WAITING task runs next; a failed task keeps its place.
     */
    private List<Task> taskQueue;

    private Map<String, TaskStatus> taskStatus;

    /**
     * The last status reported to the listener, which getCurrentQueueStatus returns.
     */
    private QueueStatus current;

    private QueueStatusChangeListener listener;

    /**
     * 设置线程池
     * @param threads
     */
    public static void initialize(ScheduledThreadPoolExecutor threads) {
        UploadTaskPoolManager.threads = threads;
    }

    public UploadTaskPoolManager(QueueStatusChangeListener listener) {
        this.taskQueue = new ArrayList<Task>();
        this.taskStatus = new HashMap<String, TaskStatus>();
        this.current = QueueStatus.PENDING;
        this.listener = listener;
    }

    public QueueStatus getCurrentQueueStatus() {
        return this.current;
    }

    public void addNewTask(Task task) {
        taskQueue.add(task);
        // On an empty queue the check that follows starts this task at once; while another task is
        // processing, it only waits.
        taskStatus.put(task.getTaskId(), TaskStatus.WAITING);
        checkTaskQueueStatus();
    }

    public void cancelTask(Task task) {
        // A task that is not in the queue is ignored. A running task is only asked to cancel; it
        // leaves the queue later, in processCanceledTask.
        if (taskQueue.contains(task)) {
            TaskStatus status = taskStatus.get(task.getTaskId());
            if (status == TaskStatus.WAITING || status == TaskStatus.FAILED) {
                safeDeleteTask(task);
                checkTaskQueueStatus();
            } else if (status == TaskStatus.PROCESSING) {
                task.cancel();
            }
        }
    }

    private void safeDeleteTask(Task task) {
        synchronized (mQueueLock) {
            if (taskStatus.get(task.getTaskId()) == TaskStatus.WAITING) {
                LogUtils.LOGD("safe remove WAITING Task(" + task.getTaskId() + ")");
            } else {
                LogUtils.LOGD("safe remove FAILED Task(" + task.getTaskId() + ")");
            }
            taskQueue.remove(task);
            taskStatus.remove(task.getTaskId());
        }
    }

    /**
     * A cancelled task is removed from the queue here.
     */
    public void processCanceledTask(String taskId) {
        synchronized (mQueueLock) {
            for (Task task : taskQueue) {
                if (task.getTaskId().equals(taskId)) {
                    // Breaking right after the removal keeps the for-each loop from going on over
                    // the changed list, which would throw ConcurrentModificationException.
                    taskQueue.remove(task);
                    break;
                }
            }
            taskStatus.remove(taskId);
        }
        checkTaskQueueStatus();
    }

    public void processSuccessfulTask(String taskId, Task task) {
        synchronized (mQueueLock) {
            // Removing the finished task lets the check that follows start the next WAITING task.
            taskQueue.remove(task);
            taskStatus.remove(taskId);
        }
        checkTaskQueueStatus();
    }

    public void processFailedTask(String taskId) {
        // The task stays in the queue as FAILED, so the queue cannot report COMPLETE until the
        // task is retried successfully or cancelled.
        taskStatus.put(taskId, TaskStatus.FAILED);
        checkTaskQueueStatus();
    }

    public void retryProcessFailedTask() {
        for (Map.Entry<String, TaskStatus> entry : taskStatus.entrySet()) {
            if (entry.getValue() == TaskStatus.FAILED) {
                String key = entry.getKey();
                LogUtils.LOGD("Retry failed task{" + key + "}");
                // put on an existing key is not a structural change to the HashMap, so changing
                // values while iterating is allowed.
                taskStatus.put(key, TaskStatus.WAITING);
            }
        }
        checkTaskQueueStatus();
    }

    private void checkTaskQueueStatus() {
        // Listener calls run while this lock is held. A non-empty queue first reports PENDING,
        // then WORKING or FAIL. For example, with A FAILED and B WAITING, processHeadTask skips A,
        // runs B and reports WORKING.
        synchronized (mQueueLock) {
            if (taskQueue.size() == 0) {
                // Task队列为空，工作完成，清零，返回
                current = QueueStatus.COMPLETE;
                listener.onQueueStatusChanged(current);
                taskQueue.clear();
                taskStatus.clear();
            } else {
                current = QueueStatus.PENDING;
                listener.onQueueStatusChanged(current);
                // 判断是否还有Task处于PROCESSING的状态
                if (!hasTaskWithStatus(TaskStatus.PROCESSING)) {
                    // 判断是否还有Task处于WAITING的状态
                    if (hasTaskWithStatus(TaskStatus.WAITING)) {
                        // 没有处于PROCESSING，有处于WAITING
                        processHeadTask();
                    } else {
                        // 没有处于PROCESSING，没有处于WAITING，只有处于FAILED
                        current = QueueStatus.FAIL;
                        listener.onQueueStatusChanged(current);
                    }
                } else {
                    // fall - 仍然有处于PROCESSING状态的Task
                    current = QueueStatus.WORKING;
                    listener.onQueueStatusChanged(current);
                }
            }
        }

    }

    private void processHeadTask() {
        // Ends as the index of the first WAITING task, or as the queue size when none is waiting.
        int waitOne = 0;
        // 之前有Task已经失败
        for (Task task : taskQueue) {
            String key = task.getTaskId();
            if (taskStatus.get(key) == TaskStatus.WAITING) {
                // 将队列中首个WaitingTask设置成ProcessingTask
                break;
            } else {
                waitOne++;
            }
        }
        if (waitOne == taskQueue.size()) {
            current = QueueStatus.FAIL;
            listener.onQueueStatusChanged(current);
        } else {
            current = QueueStatus.WORKING;
            listener.onQueueStatusChanged(current);

            // The task is handed to the executor and marked PROCESSING right after submission,
            // while it runs on a worker thread.
            threads.execute(taskQueue.get(waitOne));

            taskStatus.put(taskQueue.get(waitOne).getTaskId(), TaskStatus.PROCESSING);
        }
    }

    private boolean hasTaskWithStatus(TaskStatus status) {
        // A linear scan of the status map; it also sees ids whose task is no longer in the queue.
        for (Map.Entry<String, TaskStatus> entry : taskStatus.entrySet()) {
            if (entry.getValue() == status) {
                return true;
            }
        }
        return false;
    }

}
