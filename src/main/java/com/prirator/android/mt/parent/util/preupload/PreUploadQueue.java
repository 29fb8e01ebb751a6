/*
 * Runs uploads one at a time: add appends to waitingQueue and starts the head when nothing is
 * uploading, and each result from the UploadMethod clears currentUpload and starts the next file.
 * File states go to OnFileStateChangedListener (1 uploading, 3 success, 4 failed, 5 removed), and
 * queue states go to OnQueueStateChangedListener (-1 idle, 2 sending, 3 failed). The public
 * methods synchronize on the queue. An upload method that reports its result on the calling thread
 * therefore re-enters the queue and starts the next file inside that call.
 */
package com.prirator.android.mt.parent.util.preupload;

import com.prirator.android.lib.capability.log.L;
import com.prirator.android.mt.parent.bean.workreply.ReplyFile;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

public class PreUploadQueue implements UploadMethod.UploadResultCallback {

    private final L log = new L(PreUploadQueue.class.getSimpleName());

    private Queue<ReplyFile> waitingQueue = null;
    /**
     * Set by upload and cleared by the result callbacks; while it is set, add only queues the
     * file.
     */
    private ReplyFile currentUpload = null;
    // -1：队列空闲
    private int currentQueueState = -1;
    private UploadMethod uploadMethod = null;
    private OnQueueStateChangedListener onQueueStateChangedListener = null;
    private OnFileStateChangedListener onFileStateChangedListener = null;

    public interface OnQueueStateChangedListener {
        void onQueueStateChanged(int state);
    }

    public interface OnFileStateChangedListener {
        void onFileStateChanged(long id, String serverId, int state);
    }

    /**
     * 上传图片方式的构造器
     * @param uploadMethod
     */
    protected PreUploadQueue(UploadMethod uploadMethod) {
        // Registers the queue as the upload method's result callback, replacing any earlier one.
        waitingQueue = new LinkedList<ReplyFile>();
        this.uploadMethod = uploadMethod;
        this.uploadMethod.setUploadResultCallback(this);
    }

    public void setOnQueueStateChangedListener(OnQueueStateChangedListener onQueueStateChangedListener) {
        this.onQueueStateChangedListener = onQueueStateChangedListener;
    }

    public void setOnFileStateChangedListener(OnFileStateChangedListener onFileStateChangedListener) {
        this.onFileStateChangedListener = onFileStateChangedListener;
    }


    /**
     * After a failure the state stays 3 while later files upload, until the queue drains to -1.
     * Example: B fails, C starts with the state still 3, and when C finishes with nothing waiting
     * the state becomes -1. While a file is uploading the state is set to 2, which also leaves 3.
     */
    private void checkQueueState() {
        log.i(new StringBuilder().append("checkQueueState currentUpload=").append((currentUpload == null ? "null" : currentUpload.toString())).toString());
        if (currentUpload == null) {
            //从队列取出最开始的元素
            ReplyFile current;
            current = waitingQueue.poll();

            log.i(new StringBuilder().append("checkQueueState get new task from queue current=").append((current == null ? "null" : current.toString())).toString());
            if (current == null) {
                setQueueState(-1);
            } else {
                //调用上传进行网络请求
                log.i(new StringBuilder().append("checkQueueState ").append("currentQueueState:").append(currentQueueState).toString());

                // 3：队列失败, 2：队列发送中
                if (currentQueueState == 3) {
                    upload(current);
                } else {
                    setQueueState(2);
                    upload(current);
                }
            }
        } else {
            setQueueState(2);
        }
    }

    /**
     * The file is queued before the check, so an idle queue starts it at once and may report state
     * 1 before add returns.
     */
    public synchronized void add(ReplyFile replyFile) {
        //加入当前工作队列
        waitingQueue.offer(replyFile);
        log.i(String.format(Locale.getDefault(), "add %s into waitingQueue successful, size=%d", replyFile.toString(), waitingQueue.size()));
        checkQueueState();
    }

    /**
     * The 1 signal goes out before the upload method is called, as its result (3 or 4) may come
     * back on another thread before it returns; 4 follows if it did not start. An unknown type
     * throws with currentUpload already set.
     */
    synchronized void upload(ReplyFile replyFile) {
        //更新当前文件
        currentUpload = replyFile;

        //根据文件 类型 调用对应的接口,发送文件; 1：正在上传, 4：上传失败
        boolean start;
        if (replyFile.getFileType() == ReplyFile.TYPE_IMG) {
            signalFileStateChanged(replyFile.taskId(), "", 1);//上传
            start = uploadMethod.uploadImage(replyFile.taskId(), replyFile.getFilePath());
        } else if (replyFile.getFileType() == ReplyFile.TYPE_VOICE) {
            signalFileStateChanged(replyFile.taskId(), "", 1);//上传
            start = uploadMethod.uploadAudio(replyFile.taskId(), replyFile.getFilePath());
        } else if (replyFile.getFileType() == ReplyFile.TYPE_LOG_ZIP) {
            signalFileStateChanged(replyFile.taskId(), "", 1);//上传
            start = uploadMethod.uploadZip(replyFile.taskId(), replyFile.getFilePath());
        } else {
            throw new RuntimeException("unknown type for reply file.");
        }
        if (!start) {
            signalFileStateChanged(replyFile.taskId(), "", 4);
        }
    }

    /**
     * Listeners hear only changes, so repeated calls with the same state are silent.
     */
    private void setQueueState(int state) {
        if (currentQueueState != state) {
            currentQueueState = state;
            if (onQueueStateChangedListener != null) {
                onQueueStateChangedListener.onQueueStateChanged(currentQueueState);
            }
        }
    }

    private void signalFileStateChanged(long id, String servId, int state) {
        if (onFileStateChangedListener != null) {
            onFileStateChangedListener.onFileStateChanged(id, servId, state);
        }
    }

    /*文件上传状态*/
    @Override
    public synchronized void onSuccessful(long id, String serverId) {
        // The success is signalled before currentUpload is cleared and the next file starts, so
        // listeners record it first.
        log.i(new StringBuilder().append("ReplyFile(").append(id).append(") onSuccessful. serverId=").append(serverId).toString());
        //finish
        signalFileStateChanged(id, serverId, 3);

        currentUpload = null;
        checkQueueState();
    }

    /*文件上传状态*/
    @Override
    public synchronized void onFailure(long id) {
        // The state moves to 3 before polling, so checkQueueState uploads the next file without
        // switching back to 2.
        log.i(new StringBuilder().append("ReplyFile(").append(id).append(") onFailure.").toString());
        //finish
        signalFileStateChanged(id, "", 4);

        currentUpload = null;
        setQueueState(3);
        checkQueueState();
    }

    /**
     * Only waiting files are removed, each signalled as 5; the file in currentUpload keeps
     * uploading.
     */
    public synchronized void cancel() {
        ReplyFile replyFile = null;
        // 5：移出队列
        while ((replyFile = waitingQueue.poll()) != null) {
            signalFileStateChanged(replyFile.taskId(), "", 5);
        }
    }

    /**
     * If the taskId matches currentUpload, the cancel goes to UploadMethod.cancel; otherwise the
     * file is removed from waitingQueue by equals. No state 5 is signalled on either path.
     */
    public synchronized boolean cancel(ReplyFile replyFile) {
        log.i("cancel ReplyFile path="+replyFile.getFilePath()+".");
        // 正在上传.
        if (currentUpload != null && replyFile.taskId() == currentUpload.taskId()) {
            return uploadMethod.cancel(replyFile.taskId());
        } else {
            if (waitingQueue.contains(replyFile)) {
                boolean success = waitingQueue.remove(replyFile);
                log.i(new StringBuilder().append("remove ReplyFile(").append(replyFile.getFilePath()).append(")from waitingQueue success? ").append(success).toString());
                return success;
            } else {
                return false;
            }
        }
    }
}
