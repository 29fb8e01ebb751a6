/*
 * Uploads one ReplyFile as a Runnable. run compresses an image file into a bitmap and uploads
 * that, and uploads any other file from its path. Either way the upload goes through a
 * RangeUploadTask started by TaskUtil, which reports back through the TaskCallback methods here.
 * Those methods turn the numeric id into the string id and pass results to the UploadTaskCallback;
 * a success yields a ResourceFile pairing the local path with the server file id. equals and
 * hashCode use only the task id, so the queue treats two Task objects for one ReplyFile as the
 * same task.
 */
package com.prirator.android.mt.parent.upload;

import android.content.Context;
import android.graphics.Bitmap;

import com.prirator.android.components.mt.sdk.KeyValue;
import com.prirator.android.components.mt.sdk.support.http.range.RangeUploadTask;
import com.prirator.android.components.mt.sdk.support.task.TaskCallback;
import com.prirator.android.components.mt.sdk.util.TaskUtil;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.model.ReplyFile;
import com.prirator.android.mt.parent.bean.main.ResourceFile;
import com.prirator.android.mt.parent.util.LogUtils;
import com.prirator.android.mt.parent.util.TempFileIdToLoclPathUtil;
import com.prirator.android.mt.parent.util.UploadImgUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Task implements TaskCallback, Runnable {

    private Context context;
    private UploadTaskCallback callback;
    /**
     * Stays null until run has built the range upload, so any earlier cancel has no effect.
     */
    private RangeUploadTask task;
    private ReplyFile replyFile;

    public Task(Context context, ReplyFile replyFile, UploadTaskCallback callback) {
        this.context = context;
        this.callback = callback;
        this.replyFile = replyFile;
    }

    public String getTaskId() {
        return String.valueOf(replyFile.getTaskId());
    }

    public void cancel() {
        if (task != null)
            task.cancel();
    }

    @Override
    public void run() {
        if (isImageFile()) {
            Bitmap bp = UploadImgUtil.getCompressBitmap(replyFile.getFilePath());
            // A null or recycled bitmap is reported through the callback as a failure and no
            // upload is started, so run itself never throws for this case.
            if (bp == null || bp.isRecycled()) {
                callback.onFailure(getTaskId(), new Throwable("unknown error occur when compressing image file"));
                return;
            }
            initUploadTask(bp);
        } else {
            initUploadTask(replyFile);
        }
    }

    private boolean isImageFile() {
        return replyFile.getFileType() == ReplyFile.TYPE_IMG;
    }

    /**
     * On IOException the trace is printed and the failure is reported to the callback.
     */
    private void initUploadTask(ReplyFile ff) {
        try {
            long taskId = ff.getTaskId();
            // The file is sent from its path under the form field "upload", and the range task
            // reports its progress and results to this object.
            task = new RangeUploadTask(taskId, APPConfiguration.getUploadfileURL(), ff.getFilePath(), "upload",
                    getFormData(), this);
            TaskUtil.execute(task);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(getTaskId(), e);
        }
    }

    private void initUploadTask(Bitmap bp) {
        try {
            long taskId = replyFile.getTaskId();
            // The bitmap variant passes both the compressed bitmap and the original path.
            task = new RangeUploadTask(taskId, APPConfiguration.getUploadfileURL(), bp, replyFile.getFilePath(),
                    "upload", getFormData(), this);
            TaskUtil.execute(task);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            callback.onFailure(getTaskId(), ioe);
        }
    }

    private List<KeyValue> getFormData() {
        // The token is read on each upload, so a changed token applies to the next upload; type is
        // always sent as "3".
        List<KeyValue> formData = new ArrayList<KeyValue>();
        KeyValue kv1 = new KeyValue("token", MTApplication.getModel().getEduToken());
        formData.add(kv1);
        KeyValue kv2 = new KeyValue("type", "3");
        formData.add(kv2);
        return formData;
    }

    @Override
    public void onSuccessful(long taskId, String fileId) {
        // Results carrying any other id are ignored. The callback is told first, and only then is
        // the file id to local path mapping recorded.
        if (replyFile.getTaskId() == taskId) {
            LogUtils.LOGD("Task(" + taskId + ") upload onSuccessful: " + fileId);
            ResourceFile fil = new ResourceFile();
            fil.setPath(replyFile.getFilePath());
            fil.setFileType(replyFile.getFileType());
            fil.setTaskId(replyFile.getTaskId());
            fil.setFileId(fileId);
            callback.onSuccessful(getTaskId(), this, fil);
            // remember the local path of the uploaded file id
            TempFileIdToLoclPathUtil.addFile(fileId, replyFile.getFilePath());
        }
    }

    @Override
    public void onFailure(long taskId, Throwable throwable) {
        LogUtils.LOGD("Task(" + taskId + ") upload onFailure ");
        // Unlike success, failure is forwarded without checking the id.
        callback.onFailure(getTaskId(), throwable);
    }

    @Override
    public void onProcess(long taskId, long complete, long size) {
        // The byte counts are dropped, and the callback always gets 0 and 0.
        callback.onProcess(getTaskId(), 0, 0);
    }

    @Override
    public void onCanceled(long taskId) {
        LogUtils.LOGD("Task(" + taskId + ") cancel when uploading");
        callback.onCanceled(getTaskId());
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (!(o instanceof Task))
            return false;
        if (this == o)
            return true;
        Task t = (Task) o;
        // Two different Task objects are equal when their string ids match; for example, two tasks
        // built for a ReplyFile with task id 42 both compare on "42".
        return this.getTaskId().equals(t.getTaskId());
    }

    @Override
    public int hashCode() {
        // This hashes the same id string that equals compares, so equal tasks land in the same
        // hash bucket.
        return this.getTaskId().hashCode();
    }

}
