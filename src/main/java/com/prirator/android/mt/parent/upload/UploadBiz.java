/*
 * Coordinates uploading the reply files for a WorkReplyActivity commit. Files are queued on an
 * UploadTaskPoolManager as soon as upload is called, and commitClick later gathers their results.
 * A CountDownLatch sized to the selection counts down for files already done, for each later
 * success and for each failure during a commit. A timer thread waits on that latch, and the commit
 * flag, cleared through synchronized endCommit, lets only one of the timer and the FAIL-status
 * path report. Results go back through the activity's commitPreparedInterface, so the context must
 * be a WorkReplyActivity.
 */
package com.prirator.android.mt.parent.upload;

import android.content.Context;
import android.view.View;

import com.prirator.android.mt.parent.activity.main.work.WorkReplyActivity;
import com.prirator.android.mt.parent.model.ReplyFile;
import com.prirator.android.mt.parent.bean.main.ResourceFile;
import com.prirator.android.mt.parent.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class UploadBiz implements QueueStatusChangeListener{
    
    private Context context;
    private UploadTaskPoolManager manager;
    /**
     * Ids of tasks queued and not cancelled; a file whose id is listed here is never queued again.
     */
    private List<Long> registerList;
    /**
     * Results of successful uploads, in arrival order; cancel removes the entry for a file.
     */
    private List<ResourceFile> uploadedfiles;
    
    /**
     * Replaced on every commitClick; the success, failure and FAIL-status paths count down
     * whichever latch is current.
     */
    private CountDownLatch countDownLatch;
    /**
     * True from commitClick until the first report for that commit.
     */
    private boolean commit = false;
    
    /**
     * Maps each id to its Task so that cancel can hand the same Task object back to the manager.
     */
    private Map<Long, Task> taskBackUps;

    public UploadBiz(Context context) {
        this.context = context;
        this.manager = new UploadTaskPoolManager(this);
        this.registerList = new ArrayList<Long>();
        this.uploadedfiles = new ArrayList<ResourceFile>();
        this.taskBackUps = new HashMap<Long, Task>();
    }
    
    public void commitClick(View v,List<ReplyFile> files) {
        
        commit = true;
        
        LogUtils.LOGD("commitClick files.size = "+files.size()+"QueueStatus = "+manager.getCurrentQueueStatus().getTag());
        
        // The count equals the selection size. For example, with 3 files of which 1 already has a
        // result, checkNeedFiles counts down once and 2 counts remain for pending results.
        countDownLatch = new CountDownLatch(files.size());

        
        //首先检查上传的是否上传成功的文件已达所选文件数
        //若达，直接回掉
        //若不达，重新上传
        int completeCount = checkNeedFiles(files);
        
        
        //所选文件数未达
        if(!(manager.getCurrentQueueStatus() == QueueStatus.COMPLETE && completeCount == files.size())) {
            // Unless the queue is COMPLETE and every selected file has a result, failed tasks are
            // set back to WAITING so they run again, and the timer waits for the rest.
            manager.retryProcessFailedTask();

            timeout(files);
        }else {
            // Every selected file already has a result, so the results are gathered in selection
            // order and reported at once on the caller's thread.
            List<ResourceFile> dealFiles = new ArrayList<ResourceFile>();
            for (ReplyFile replyFile : files) {
                for (int j = 0; j < uploadedfiles.size(); j++) {
                    if(replyFile.getTaskId() == uploadedfiles.get(j).getTaskId()) {
                        dealFiles.add(uploadedfiles.get(j));
                    }
                }
            }
            // commit is cleared here because no timer was started for this commit, so a later FAIL
            // status will not report again.
            commit = false;
            notifyFilePrepared(dealFiles);
        }
        
    }
    
    /**
     * Waits off the caller's thread until the latch reaches zero or 120 seconds pass, then reports
     * from that thread unless a failure was already reported. Success needs uploadedfiles to be exactly as large as files and non-empty,
     * so an empty selection always reports failure.
     */
    private void timeout(final List<ReplyFile> files) {
        new Thread("upload-timer") {
            @Override
            public void run() {
                try {
                    // The await result is ignored, so expiry after 120 seconds goes on the same
                    // way as a full count.
                    countDownLatch.await(120, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                
                //commit时间到
                if(!endCommit()) {
                    return;
                }
                
                //committed
                if(files.size() == uploadedfiles.size() && files.size() >0) {
                    List<ResourceFile> dealFiles = new ArrayList<ResourceFile>();
                    for (ReplyFile replyFile : files) {
                        for (int j = 0; j < uploadedfiles.size(); j++) {
                            if(replyFile.getTaskId() == uploadedfiles.get(j).getTaskId()) {
                                dealFiles.add(uploadedfiles.get(j));
                            }
                        }
                    }
                    notifyFilePrepared(dealFiles);
                }else {
                    notifyUploadFailed();
                }
            }
        }.start();

    }

    private int checkNeedFiles(List<ReplyFile> files) {
        int count = 0;
        for (ReplyFile replyFile : files) {
            //判断是否为上传过的文件
            if(!registerList.contains(replyFile.getTaskId())) {
                //未上传过的文件，传入上传队列
                upload(replyFile);
            }
            // A file that has two stored results counts twice toward both the return value and the
            // latch.
            for (ResourceFile resFile : uploadedfiles) {
                if(resFile.getTaskId() == replyFile.getTaskId()) {
                    countDownLatch.countDown();
                    count ++;
                }
            }
            
        }
        
        return count;
    }

    @Override
    public void onQueueStatusChanged(QueueStatus status) {
        if(status == QueueStatus.COMPLETE) {
        }
        // Failure is reported at once only while a commit is pending; reporting ends the commit and
        // releases the timer.
        if(status == QueueStatus.FAIL && endCommit()) {
            // Draining the latch wakes the timer, which then finds commit cleared and returns
            // without reporting.
            while (countDownLatch.getCount() > 0) {
                countDownLatch.countDown();
            }
            //回调提交失败
            notifyUploadFailed();
        }
    }

    /**
     * synchronized makes the test and clear atomic between the timer thread and status callbacks,
     * so for each commit only the first caller gets true.
     */
    private synchronized boolean endCommit() {
        if(!commit) {
            return false;
        }
        commit = false;
        return true;
    }
    
    public void cancel(ReplyFile replyFile) {
        // A WAITING or FAILED task leaves the queue at once, but a running one is only asked to
        // stop. Unregistering lets a later upload queue the same file again.
        if(exist(replyFile)) {
            manager.cancelTask(taskBackUps.get(replyFile.getTaskId()));
            unregister(replyFile);
        }
        
        Iterator<ResourceFile> it = uploadedfiles.iterator();
        while (it.hasNext()) {
            ResourceFile file = it.next();
            if(file.getTaskId() == replyFile.getTaskId()) {
                LogUtils.LOGD("UploadBiz","remove uploaded successfully file:taskId = "+file.getTaskId());
                it.remove();
                break;
            }
        }
    }
    
    public void upload(final ReplyFile replyFile) {
        // Files already registered are skipped. Each new Task gets its own callback, wired to this
        // manager and this object.
        if (!exist(replyFile)) {
            LogUtils.LOGD("UploadBiz","upload new file TaskId("+replyFile.getTaskId()+")");
            Task task = new Task(context, replyFile, new DefaultUploadTaskCallback().initialize(manager, this));
            register(replyFile, task);
            manager.addNewTask(task);
        }
    }
    
    public void processSuccessfulFile(Object obj) {
        // Results that are null or not ResourceFile are ignored. The latch counts down on every
        // success once any commit has created one, even if no commit is pending.
        if(obj != null && obj instanceof ResourceFile) {
            uploadedfiles.add((ResourceFile) obj);
            
            if(countDownLatch!=null) {
                countDownLatch.countDown();
            }
        }
    }
    
    public void processFailedTask(String taskId) {
        // Only failures during a commit count down, and a file that fails again after a retry
        // counts down once more.
        if(taskId != null && commit) {
            countDownLatch.countDown();
        }
    }

    private void register(final ReplyFile replyFile,Task task) {
        registerList.add(replyFile.getTaskId());
        taskBackUps.put(replyFile.getTaskId(), task);
    }

    private void unregister(final ReplyFile replyFile) {
        try {
            // The cast selects remove(Object) rather than remove(int index). Any exception from
            // either removal is swallowed.
            registerList.remove((Long)replyFile.getTaskId());
            taskBackUps.remove(replyFile.getTaskId());
        } catch (Exception e) {
        }
    }

    private boolean exist(final ReplyFile replyFile) {
        // An empty list returns false without searching.
        return registerList.size() == 0 ? false : registerList.contains(replyFile.getTaskId());
    }
    
    
    /**
     * The result is delivered on whatever thread calls this: the caller's thread for the immediate
     * path, the timer thread otherwise.
     */
    private void notifyFilePrepared(List<ResourceFile> files) {
        LogUtils.LOGD("UploadBiz", "uploaded successfully files size = "+files.size());
        ((WorkReplyActivity)context).commitPreparedInterface.onPrepared(files);
    }
    
    private void notifyUploadFailed() {
        ((WorkReplyActivity)context).commitPreparedInterface.commitFail();
    }

}
