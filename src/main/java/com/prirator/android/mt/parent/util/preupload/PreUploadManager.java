/*
 * Turns a list of files into one prepared-or-failed answer, using one PreUploadQueue per manager.
 * preUpload records a file in backUp and as waiting (2) in status, then enqueues it. The queue
 * reports each file state back through onFileStateChanged, which updates status and, on success,
 * moves the file out of backUp into successBackUps as a ResourceFile. bundle sizes a
 * CountDownLatch to its list and starts a thread that waits on it, then posts onPrepared or
 * onFailed through handler. A queue failure (3) during a bundle ends that wait early with
 * onFailed.
 */
package com.prirator.android.mt.parent.util.preupload;

import android.os.Handler;

import com.prirator.android.lib.capability.log.L;
import com.prirator.android.mt.parent.bean.main.ResourceFile;
import com.prirator.android.mt.parent.bean.workreply.ReplyFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Tracks pre-uploads by taskId and bundles a list of files into one callback once all are uploaded
 * or the timeout ends. File status codes: 1 uploading, 2 waiting, 3 success, 4 failed, 5 removed
 * from queue. Files are added, bundled and reported on different threads, so those three take
 * the queue's lock, which the queue's own methods hold too: a file that finishes while a bundle
 * starts is counted once.
 */
public class PreUploadManager implements PreUploadQueue.OnFileStateChangedListener,
        PreUploadQueue.OnQueueStateChangedListener {

    private final L log = new L(PreUploadManager.class.getSimpleName());
    
    /*上传缓存<taskId, replyFile>*/
    private Map<Long, ReplyFile> backUp = null;
    /*上传成功编辑<taskId, resourceFile>*/
    private Map<Long, ResourceFile> successBackUps = null;
    /*上传状态编辑<taskId, status>*/
    private Map<Long, Integer> status = null;
    /*上传调度队列*/
    private PreUploadQueue preUploadQueue = null;
    /*上传失败队列*/
    private Queue<ReplyFile> failedQueue = null;
    /*返回上传成功后的文件集合*/
    private List<ResourceFile> returnFiles = null;
    /*当前需要的文件集合*/
    private List<ReplyFile> bundledFiles = null;
    
    /**
     * Replaced by each non-empty bundle with a count equal to the list size. Each bundled file
     * releases one count: at bundle time if it already succeeded, or in afterUploadSuccess when it
     * succeeds later.
     */
    private CountDownLatch latch = null;
    /**
     * The thread waiting on the current latch; a new bundle or a queue failure interrupts it, and
     * an interrupted wait posts nothing.
     */
    private Thread mTimeOut = null;
    
    /**回调的处理*/
    private OnBundledUploadCallback onBundledUploadCallback = null;
    /** 单个文件上传状态的回调（在上传线程上调用）*/
    private OnUploadStatusCallback onUploadStatusCallback = null;
    
    /** 执行回调的handler*/
    final Handler handler = new Handler();

    /**
     * Both methods run on the thread that built the manager, since new Handler() uses that
     * thread's Looper. onPrepared receives the shared returnFiles list, which the next bundle or
     * purge empties.
     */
    public interface OnBundledUploadCallback{
        void onPrepared(List<ResourceFile> files);
        void onFailed();
    }

    /**
     * Called synchronously on the reporting thread while the queue lock is held; serverId is empty
     * except for success (3).
     */
    public interface OnUploadStatusCallback {
        void onUploadStatus(long localId, String serverId, int status);
    }
    
    /**
     * The queue becomes uploadMethod's result callback, so upload results reach this manager only
     * through the queue.
     */
    public PreUploadManager(UploadMethod uploadMethod) {
        backUp = new HashMap<Long, ReplyFile>();
        status = new HashMap<Long, Integer>();
        successBackUps = new HashMap<Long, ResourceFile>();
        
        preUploadQueue = new PreUploadQueue(uploadMethod);
        failedQueue = new LinkedList<ReplyFile>();
        
        preUploadQueue.setOnQueueStateChangedListener(this);
        preUploadQueue.setOnFileStateChangedListener(this);
    }

    public void setOnBundledUploadCallback(OnBundledUploadCallback onBundledUploadCallback){
    
        this.onBundledUploadCallback = onBundledUploadCallback;
    }

    public void setOnUploadStatusCallback(OnUploadStatusCallback onUploadStatusCallback) {
        this.onUploadStatusCallback = onUploadStatusCallback;
    }
    
    /**
     * 预上传文件
     * @param replyFile
     */
    public long preUpload(ReplyFile replyFile) {
        // Returns the taskId once the file is recorded and enqueued, or -1 when retrieveBackUp
        // finds the taskId pending or already uploaded; for example, a second call for a waiting
        // taskId returns -1 and enqueues nothing.
        synchronized (preUploadQueue) {
            long taskId = -1;

            //上传文件是否已经存在
            if (retrieveBackUp(replyFile)) {
                log.i(String.format(Locale.getDefault(), "preUpload %s failed", replyFile.toString()));
            } else {
                taskId = localPreUpload(replyFile);
            }
            return taskId;
        }
    }

    /**
     * status is set to 2 before add because an idle queue starts the file inside add and reports 1
     * at once; the other order would overwrite 1 with 2. No duplicate check is made here.
     */
    private long localPreUpload(ReplyFile replyFile) {
        long taskId = replyFile.taskId();
        backUp.put(taskId, replyFile);
        // 2：等待上传
        status.put(taskId, 2);
        preUploadQueue.add(replyFile);
        log.i(String.format(Locale.getDefault(), "localPreUpload >> add new %s in preUploadQueue, id=%d", replyFile.toString(), taskId));
        return taskId;
    }


    /**
     * The backUp entry goes first, so a success that still arrives for this taskId is ignored by
     * afterUploadSuccess. The result is the queue's: true only if the file left the waiting list
     * or the upload method accepted the cancel.
     */
    public boolean cancel(ReplyFile replyFile){
        backUp.remove(replyFile.taskId());
        return preUploadQueue.cancel(replyFile);
    }
    
    /**
     * 清除上传队列信息
     * @return
     */
    public boolean purge(){
        // Waiting files are signalled as removed (5), but a file already uploading is left
        // running, and with backUp cleared its success is not recorded. With the callback null, a
        // still-waiting bundle's thread finds no callback and posts nothing.
        preUploadQueue.cancel();
        successBackUps.clear();
        backUp.clear();
        failedQueue.clear();
        if(returnFiles != null){
            returnFiles.clear();
        }
        if(bundledFiles != null){
            bundledFiles.clear();
        }
        
        status.clear();
        onBundledUploadCallback = null;
        
        return true;
    }
    
    /**
     * 批量上传
     * @param replyFiles
     * @param timeout
     * @param unit
     */
    public boolean bundle(List<ReplyFile> replyFiles, final long timeout, final TimeUnit unit){
        // Returns true only for an empty list, after posting onPrepared with an empty list;
        // otherwise it returns false and the answer arrives later.
        synchronized (preUploadQueue) {
            //初始化
            checkReturnFiles();
            // bundledFiles is a copy, so later changes to the caller's list do not change which
            // successes count down the latch.
            setNeedFiles(replyFiles);

            final int totalFiles = replyFiles.size();
        
            if (totalFiles == 0){
                if(onBundledUploadCallback != null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onBundledUploadCallback.onPrepared(returnFiles);
                        }
                    });
                }
                return true;
            }
        
            // Each file takes one path. Succeeded with a stored ResourceFile counts down now;
            // failed (4) is re-queued; uploading (1) counts down when it succeeds; anything else,
            // including 3 with no stored ResourceFile, is pre-uploaded. Example: A done, B
            // uploading, C new gives a latch of 3; A brings it to 2, and B's and C's successes
            // bring it to 0.
            latch = new CountDownLatch(totalFiles);
            for (ReplyFile replyFile : replyFiles) {
                log.i("bundleUpload size="+replyFiles.size()+", current="+replyFile.toString());
                long id = replyFile.taskId();
                log.i("bundleUpload id ="+id);
                if(status.get(id) != null){
                    //判断上传状态 3：成功, 4:失败, 1：正在上传, 其他：正在排队或者初始化
                    int state = status.get(id);
                    log.i("bundleUpload state="+state );
                    if(state == 3){
                        if(checkSuccessFiles(id)){
                            log.i("bundleUpload checkSuccessFiles="+state );
                            latch.countDown();
                            continue;
                        }
                    } else if(state == 4){
                        retryUpload(id);
                        continue;
                    }else if(state == 1) {
                        continue;
                    }
                }
                // preUpload gives -1 when the taskId is still in backUp, as for a waiting (2)
                // file, and localPreUpload then records and enqueues it again.
                if(preUpload(replyFile) == -1){
                    localPreUpload(replyFile);
                }
            }
        
            // If every file had already succeeded the latch is already at 0, so await returns at
            // once and onPrepared is posted.
            timeout(timeout, unit);
            return false;
        }
    }
    
    
   /**
    * getCount is checked instead of await's return value, so a count that reaches zero just after
    * the timeout still counts as prepared. On zero, returnFiles is filled in bundledFiles order
    * from successBackUps, and a missing entry throws a RuntimeException on this thread; otherwise
    * onFailed is posted.
    */
   private void timeout(final long timeout, final TimeUnit timeUnit){
       // A previous bundle's thread that is still waiting is interrupted and ends without posting.
       interruptTimeoutThread();
       mTimeOut = new Thread() {
            @Override
           public void run() {
                try {
                    latch.await(timeout, timeUnit);
                    //判断latch是否已经为0 是否错过时间点
                    if(latch.getCount() == 0 ){
                        for (ReplyFile replyFileInner : bundledFiles) {
                            long id = replyFileInner.taskId();
                            ResourceFile resourceFile = successBackUps.get(id);
                            if(resourceFile != null){
                                returnFiles.add(resourceFile);
                            }else {
                                throw new RuntimeException("where is success resource file?");
                            }
                        }
                        if (onBundledUploadCallback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onBundledUploadCallback.onPrepared(returnFiles);
                                }
                            });
                        }
                    }else {
                        if (onBundledUploadCallback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onBundledUploadCallback.onFailed();
                                }
                            });
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        mTimeOut.start();
    }
    
    private void interruptTimeoutThread(){
        if(mTimeOut != null){
            mTimeOut.interrupt();
            mTimeOut = null;
        }
    }
    
   private boolean checkSuccessFiles(long id){
        return successBackUps.get(id) != null ? true : false;
    }
    
    /**
     * 初始化需要的文件集合
     * @param replyFiles
     */
    private void setNeedFiles(List<ReplyFile> replyFiles){
        if (bundledFiles != null) {
            bundledFiles.clear();
            bundledFiles = null;
        }
        bundledFiles = new ArrayList<ReplyFile>();
        bundledFiles.addAll(replyFiles);
    }

    /**
     * 检查返回上传成功文件集合
     */
    private void checkReturnFiles() {
        // The list keeps its identity across bundles, so the list an earlier onPrepared received
        // is emptied here.
        if (returnFiles == null) {
            returnFiles = new ArrayList<ResourceFile>();
        } else {
            returnFiles.clear();
        }
    }
    

    /**
     * Re-queues only a file whose status is still 4 and whose ReplyFile is still in backUp,
     * setting 2 first for the same reason as in localPreUpload. Otherwise nothing is queued and
     * that file keeps the latch above zero.
     */
    private void retryUpload(Long id) {
        log.i("bundleUpload retryUpload localId="+id );
        if (status.get(id) != null) {
            if (status.get(id) == 4) {
                if (backUp.containsKey(id)) {
                    status.put(id, 2);
                    ReplyFile replyFile = backUp.get(id);
                    if(replyFile != null){
                        //重新上传
                        preUploadQueue.add(replyFile);
                    }
                }
            }
        }
    }

    /**
     * 检查是否进入上传
     * @param replyFile
     * @return
     */
     boolean retrieveBackUp(ReplyFile replyFile){
        if (replyFile != null) {
            long taskId = replyFile.taskId();
            if (backUp.containsKey(taskId) == true) {
                log.i("preUploadFile, path="+replyFile.getFilePath()+" has been in preUploadQueue.");
                return true;
            }
            if (successBackUps.containsKey(taskId)) {
                log.i("preUploadFile, path="+replyFile.getFilePath()+" has uploaded successful.");
                return true;
            }
        }
        return false;
    }

     /********************************************事件*************************************************/
     /**
      * 队列状态变化事件
      */
    @Override
    public void onQueueStateChanged(int state) {
        // 错误检测机制 , 队列失败(3)
        if (bundledFiles != null && bundledFiles.size() > 0) {
            // Acts only on the failed state and only while bundledFiles is non-empty, which stays
            // true after a bundle finishes until the next bundle or purge. The queue reports 3
            // only when it changes into it, so failures while it is already failed do not arrive
            // here.
            if (state == 3) {
                log.i("PreUploadQueueState->QUEUE_FAIL.");
                interruptTimeoutThread();
                //全部失败
                if (onBundledUploadCallback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onBundledUploadCallback.onFailed();
                        }
                    });
                }
            }
        }
    }
    
    
    /**
     * 文件状态变化事件
     */
    @Override
    public void onFileStateChanged(long id, String serverId, int state) {
        synchronized (preUploadQueue) {
            status.put(id, state);
            switch (state) {
                // 正在上传
                case 1:
                    break;

                // 上传成功
                case 3:
                    afterUploadSuccess(id, serverId);
                    break;

                // 上传失败
                case 4:
                    afterUploadFailed(id);
                    break;

                case 5:
                    //移除队列
                    afterRemoveFromQueue(id);
                    break;

                default:
                    break;
            }
            if (onUploadStatusCallback != null) {
                onUploadStatusCallback.onUploadStatus(id, serverId, state);
            }
        }
    }
    
    private void afterRemoveFromQueue(long id){
        if(backUp.containsKey(id)){
            backUp.remove(id);
        }
    }
    
    private void afterUploadFailed(long id) {
        ReplyFile srcReplyFile = backUp.get(id);
        if (srcReplyFile != null) {
            log.i("afterUploadFailed >>ReplyFile("+srcReplyFile.getFilePath()+") failed uploading.");
            failedQueue.offer(srcReplyFile);
        }
    }
    
    
    /**
     * A success for a taskId no longer in backUp, as after cancel or purge, is ignored. Otherwise
     * the ResourceFile takes the local path, type, taskId and getSecond value plus the server id.
     * The latch counts down only if contains, using ReplyFile.equals, finds the file in the
     * current bundle.
     */
    private void afterUploadSuccess(long id, String servId) {
        ReplyFile srcReplyFile = backUp.get(id);
        if (srcReplyFile != null) {
            log.i("afterUploadSuccess >>ReplyFile("+srcReplyFile.getFilePath()+") upload successfully, srvId="+servId);
            //加入队列
            ResourceFile resourceFile = new ResourceFile();
            resourceFile.setFileType(srcReplyFile.getFileType());
            resourceFile.setPath(srcReplyFile.getFilePath());
            resourceFile.setFileType(srcReplyFile.getFileType());
            resourceFile.setTaskId(srcReplyFile.taskId());
            resourceFile.setSecond(srcReplyFile.getSecond());
            //service
            resourceFile.setFileId(servId);
            
            // Stored before backUp is cleared, so retrieveBackUp keeps refusing this taskId
            // throughout.
            successBackUps.put(id, resourceFile);

            if(bundledFiles != null && bundledFiles.contains(srcReplyFile)){
                latch.countDown();
            }
            
            //clear
            backUp.remove(id);
        }
    }
    
    /********************************************************public method*******************************************************************/
    public ResourceFile retrieveSuccessedFile(Long taskId){
        // Null until the upload succeeds; entries stay until purge.
        return  successBackUps.get(taskId);
    }
}
